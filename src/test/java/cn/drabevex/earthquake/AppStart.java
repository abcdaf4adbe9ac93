/*
 * Runs the app under Robolectric with native graphics, the way a launch would. It points the app
 * at a StubServer, gives the package a signature, and starts the manifest's launcher activity. It
 * then starts MainActivity with each bottom tab selected, then every screen opened from the tools
 * tab's grid. Each step builds its activity from the Intent the previous screen started, read with
 * getNextStartedActivity, so the path follows the app's own navigation. settle drains the main
 * looper for about two seconds, and draw writes the window to a PNG under target/screens while the
 * run prints what opened.
 */
package cn.drabevex.earthquake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.drabevex.earthquake.ui.tool.ToolFragment;
import cn.drabevex.easyandroid.view.bottomnavbar.BottomNavBar;
import stubserver.StubServer;

/**
 * Starts the program in its host (README, "Start the app"): the manifest's launcher as the system
 * starts it, with the server stand-in, then the main screen that it would open with each of its
 * tabs and the screen of each item of its tools tab, each screen drawn to target/screens/. Run it alone: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A relative path, resolved against the directory the test runs in.
     */
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        StubServer server = QuakeTesting.startServer(context);
        // The signature is installed before the launcher is built, so any signature check at
        // startup finds one.
        QuakeTesting.installSigned(context);
        screens.mkdirs();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only create is run, not setup, because the launcher may finish itself in onCreate; the
        // idle then runs what it posted.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        draw(splash, "1-splash");
        // isFinishing is true when the activity finished itself during onCreate.
        System.out.println("opened " + splash.getClass().getName() + (splash.isFinishing() ? ", which finished in onCreate (its signature check)" : ""));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println(next == null ? "nothing follows it: the app stops there" : "it opened " + next.getComponent().getClassName());

        // Behind the check: the main screen as the launcher opens it.
        Intent main = next != null ? next : new Intent(context, MainActivity.class).putExtra("needPreload", false);
        // When the launcher started nothing, MainActivity is built directly with "needPreload" set
        // to false.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        System.out.println("behind the check: opened " + activity.getClass().getName());
        BottomNavBar bar = activity.findViewById(cn.drabevex.android.R.id.main_bottomnavbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Tabs are selected by index from 0 up to the bar's child count. settle then gives
            // each tab's requests time to finish before it is drawn.
            bar.selected(i);
            settle();
            draw(activity, "2-main-tab" + i);
        }
        // The tools tab: each item's screen, as its tap opens it.
        RecyclerView grid = null;
        // The grid comes from whichever of the activity's fragments is a ToolFragment.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ToolFragment) {
                grid = fragment.getView().findViewById(R.id.swipe_target);
            }
        }
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each row's click records a started intent, and getNextStartedActivity takes it, so
            // every tool screen is built from its own intent.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent tool = shadowOf(activity).getNextStartedActivity();
            // The screen's class comes from the intent's component name, and setup runs its full
            // lifecycle before it is drawn.
            Activity screen = Robolectric.buildActivity(Class.forName(tool.getComponent().getClassName()).asSubclass(Activity.class), tool).setup().get();
            settle();
            System.out.println("tool " + i + " opened " + screen.getClass().getName());
            draw(screen, "3-tool" + i);
        }
        System.out.println("the main screen " + (activity.isFinishing() ? "finished on its first resume (its signature check)" : "runs"));
        server.stop();
    }

    private static void settle() throws InterruptedException {
        // 20 rounds of a 100 ms sleep and an idle, about two seconds, whether or not the work has
        // finished.
        for (int wait = 0; wait < 20; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void draw(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 2160;
        // The decor view is measured and laid out at exactly 1080 by 2160, so every drawing has
        // the same fixed size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first because a new ARGB_8888 bitmap starts transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  drew " + file);
    }
}
