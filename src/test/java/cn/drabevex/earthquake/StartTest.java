/*
 * Starts the launcher activity and the main activity under Robolectric, with a stub server running
 * and QuakeTesting.installSigned run before each test, then checks what each screen builds and
 * where it leads. startMain builds MainActivity with preloading turned off and waits until the
 * given number of fragments are attached. tapEachTool lays out the tools grid, reads each item's
 * title and taps it, recording the class of each activity started. The map type stored through
 * EarthquakeUtils decides which tools appear and which home fragment is shown, so each startMain
 * call follows a setMapTypeValue.
 */
package cn.drabevex.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.android.user.UserMineFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapHomeFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapStatisticsFragment;
import cn.drabevex.earthquake.map.tmap.TMapHomeFragment;
import cn.drabevex.android.help.HelpListActivity;
import cn.drabevex.earthquake.ui.EarthquakeMapActivity;
import cn.drabevex.earthquake.ui.tool.ToolFragment;
import cn.drabevex.earthquake.ui.tool.ToolGPSActivity;
import cn.drabevex.earthquake.ui.tool.ToolRefugeActivity;
import cn.drabevex.earthquake.ui.tool.ToolReportListActivity;
import cn.drabevex.earthquake.ui.tool.ToolSoundActivity;
import cn.drabevex.earthquake.ui.tool.ToolVibratorFragment;
import cn.drabevex.earthquake.ui.tool.ToolWeiboShareListActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.view.bottomnavbar.BottomNavBar;
import stubserver.StubServer;

/** The start: the launcher as the system starts it, and the main screen behind the signature check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, and tearDown stops the server, so each test gets its own.
        server = QuakeTesting.startServer(context);
        QuakeTesting.installSigned(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLauncherShowsTheSplashAndFinishesAtTheSignatureCheck() {
        // The launcher entry is resolved from the manifest, so this fails if another activity
        // becomes the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();
        assertNotNull(splash.findViewById(cn.drabevex.android.R.id.splash_image));
        // After create alone, the splash has inflated its layout, is already finishing and has
        // started no activity, so nothing later in its lifecycle is needed for it to stop.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSplashBroughtToFrontOnlyCloses() {
        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT the splash finishes without inflating its layout,
        // which is why the image lookup must return null.
        Intent launch = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();
        assertTrue(splash.isFinishing());
        assertNull(splash.findViewById(cn.drabevex.android.R.id.splash_image));
    }

    /**
     * Builds MainActivity through setup (create, start, resume) with needPreload false, then polls
     * until exactly tabs fragments are attached. Every call here passes 5.
     */
    private MainActivity startMain(int tabs) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("needPreload", false)).setup().get();
        QuakeTesting.await(() -> main.getSupportFragmentManager().getFragments().size() == tabs);
        return main;
    }

    @Test
    public void theMainScreenBuildsItsTabsWithTheirFragments() {
        MainActivity main = startMain(5);
        BottomNavBar bar = main.findViewById(cn.drabevex.android.R.id.main_bottomnavbar);

        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            tabs.add(((RadioButton) bar.getChildAt(i)).getText().toString());
        }
        // The bar's RadioButton children must carry the five tab strings in order, item 0 through
        // item 4.
        assertEquals(List.of(context.getString(R.string.main_radio_item_0), context.getString(R.string.main_radio_item_1), context.getString(R.string.main_radio_item_2),
                context.getString(R.string.main_radio_item_3), context.getString(R.string.main_radio_item_4)), tabs);
        List<Class<?>> fragments = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            fragments.add(fragment.getClass());
        }
        // The fragment manager's order follows the tab order, so index 0 is the home map and index
        // 1 is the tools fragment that tapEachTool reads.
        assertEquals(List.of(TianMapHomeFragment.class, ToolFragment.class, TianMapStatisticsFragment.class, ToolVibratorFragment.class, UserMineFragment.class), fragments);
        // the signature check of the main screen (on its first resume) stops it, as the launcher's does
        assertTrue(main.isFinishing());
    }

    /** The tools tab: each item's title and the screen that its tap starts. */
    private List<String> tapEachTool(MainActivity main, List<String> started) {
        // Fragment 1 is the tools tab, and swipe_target is its RecyclerView of tool items.
        RecyclerView grid = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.swipe_target);
        // The grid needs a layout pass before view holders can be found by adapter position below.
        QuakeTesting.layout(grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder item = grid.findViewHolderForAdapterPosition(i);
            titles.add(((TextView) item.itemView.findViewById(R.id.tool_item_title)).getText().toString());
            item.itemView.performClick();
            // getNextStartedActivity consumes the intent it returns, so each tap's started screen
            // is read on its own. A tap that started nothing would fail here with a null intent.
            started.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        return titles;
    }

    @Test
    public void theToolsTabStartsEachToolOfTheMapType() {
        // Under gmap all seven tools show, and the screens list built below gives, in the same
        // order, the activities they start.
        EarthquakeUtils.setMapTypeValue(context, "gmap");
        List<String> started = new ArrayList<>();
        assertEquals(List.of("地震地图", "避难场所", "上报震感", "微博分享", "GPS定位", "求救声音", "帮助中心"), tapEachTool(startMain(5), started));
        List<String> screens = new ArrayList<>();
        for (Class<?> screen : List.of(EarthquakeMapActivity.class, ToolRefugeActivity.class, ToolReportListActivity.class, ToolWeiboShareListActivity.class,
                ToolGPSActivity.class, ToolSoundActivity.class, HelpListActivity.class)) {
            screens.add(screen.getName());
        }
        assertEquals(screens, started);

        // tianmap has no quake map and no shelters
        EarthquakeUtils.setMapTypeValue(context, "tianmap");
        // started is reused across map types, so it is cleared before each run.
        started.clear();
        assertEquals(List.of("上报震感", "微博分享", "GPS定位", "求救声音", "帮助中心"), tapEachTool(startMain(5), started));
        // Without the first two tools, the five remaining taps match screens 2 to 6 of the gmap
        // list (the end index 7 of subList is exclusive).
        assertEquals(screens.subList(2, 7), started);

        // tmap has no Weibo share list
        EarthquakeUtils.setMapTypeValue(context, "tmap");
        started.clear();
        MainActivity main = startMain(5);
        // Under tmap the home tab holds TMapHomeFragment instead of the Tian map home.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof TMapHomeFragment);
        assertEquals(List.of("地震地图", "避难场所", "上报震感", "GPS定位", "求救声音", "帮助中心"), tapEachTool(main, started));
        // Drops the Weibo share screen at index 3, leaving six screens for the six titles.
        screens.remove(3);
        assertEquals(screens, started);

        // lkmap (the default here) has no felt reports list either
        EarthquakeUtils.setMapTypeValue(context, "lkmap");
        started.clear();
        assertEquals(List.of("地震地图", "避难场所", "GPS定位", "求救声音", "帮助中心"), tapEachTool(startMain(5), started));
        // After the earlier removal, index 2 is the report list screen. Removing it leaves the
        // five screens that lkmap's five tools start.
        screens.remove(2);
        assertEquals(screens, started);
    }
}
