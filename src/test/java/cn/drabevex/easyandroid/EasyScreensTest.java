/*
 * Opens the base library's screens and dialogs in Robolectric, with real intents and layouts, and
 * checks what each shows and returns. Every screen goes through open, which builds the intent from
 * the given extras, runs setup and idles the main looper, so posted work is done before the
 * checks. Results are read back from the activity's shadow: the result intent and code for the
 * input and choose screens, and the next started intent for the about screen.
 */
package cn.drabevex.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.ui.EasyAboutActivity;
import cn.drabevex.easyandroid.ui.EasyChooseActivity;
import cn.drabevex.easyandroid.ui.EasyInputActivity;
import cn.drabevex.easyandroid.ui.EasyTipsActivity;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

/** The base library's own screens, opened with their real layouts. */
@RunWith(RobolectricTestRunner.class)
public class EasyScreensTest {

    /**
     * Copies the extras onto an explicit intent for type. The looper idle then runs any work the
     * screen posted during setup.
     */
    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void inputReturnsTheTypedValueUnderItsName() {
        EasyInputActivity activity = open(EasyInputActivity.class,
                new Intent().putExtra("title", "昵称").putExtra("name", "nickName").putExtra("value", "old"));
        EditText value = activity.findViewById(R.id.input_value);
        assertEquals("old", value.getText().toString());

        // An empty value must keep the screen open and set no result.
        value.setText("");
        activity.findViewById(R.id.input_submit).performClick();
        assertTrue("an empty value is not submitted", !activity.isFinishing());

        value.setText("new name");
        activity.findViewById(R.id.input_submit).performClick();
        // The result hands back the name from the start intent together with the new value, so the
        // caller can tell which field changed.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("nickName", result.getStringExtra("name"));
        assertEquals("new name", result.getStringExtra("value"));
    }

    @Test
    public void inputWithoutANameClosesAtOnce() {
        // Without a name extra the screen finishes during setup.
        EasyInputActivity activity = open(EasyInputActivity.class, new Intent().putExtra("title", "x"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooseListsTheNamesAndReturnsTheTappedValue() {
        // names and values are parallel JSON arrays, so index 1 pairs the second name with amap.
        EasyChooseActivity activity = open(EasyChooseActivity.class, new Intent()
                .putExtra("title", "地图").putExtra("chooseType", "map_type")
                .putExtra("names", "[\"天地图\",\"高德地图\"]").putExtra("values", "[\"tianmap\",\"amap\"]"));
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // The list is measured and laid out by hand at 480 by 800 so that row view holders exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertNotNull(second);
        assertEquals("高德地图", ((TextView) second.itemView.findViewById(R.id.easy_choose_item_name)).getText().toString());

        // Tapping a row returns the chooseType together with that row's name and value.
        second.itemView.performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("map_type", result.getStringExtra("chooseType"));
        assertEquals("高德地图", result.getStringExtra("chooseName"));
        assertEquals("amap", result.getStringExtra("chooseValue"));
    }

    @Test
    public void aDarkThemeColourGivesAWhiteTitle() {
        // With a dark theme colour such as #D32F2F, the title text turns white.
        EasyChooseActivity activity = open(EasyChooseActivity.class, new Intent().putExtra("themeColor", "#D32F2F")
                .putExtra("title", "地图").putExtra("chooseType", "map_type")
                .putExtra("names", "[\"天地图\"]").putExtra("values", "[\"tianmap\"]"));
        TitleBar titleBar = activity.findViewById(R.id.titlebar);
        assertEquals(Color.WHITE, titleBar.getTitleView().getCurrentTextColor());
    }

    @Test
    public void tipsShowTheMessage() {
        EasyTipsActivity activity = open(EasyTipsActivity.class, new Intent().putExtra("message", "已提交"));
        assertEquals("已提交", ((TextView) activity.findViewById(R.id.tips_message)).getText().toString());
        activity.findViewById(R.id.tips_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webLoadsTheGivenUrl() {
        EasyWebActivity activity = open(EasyWebActivity.class,
                new Intent().putExtra("title", "帮助").putExtra("url", "https://example.org/help"));
        // The WebView is found by walking the decor view, not by id.
        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertNotNull(webView);
        // The shadow records the URL that was loaded, unchanged.
        assertEquals("https://example.org/help", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() {
        // The agreement's address comes with the server's preload list.
        cn.drabevex.easyandroid.util.PreferencesUtils.set(RuntimeEnvironment.getApplication(), "url_agreement", "https://example.org/agreement");
        EasyAboutActivity activity = open(EasyAboutActivity.class, new Intent());
        String version = ((TextView) activity.findViewById(R.id.about_app_version)).getText().toString();
        // Only the version's prefix is checked.
        assertTrue(version, version.startsWith("V 1.0_"));

        // A tap later than ClickUtils' guard against double taps (an earlier test's tap may be recent).
        cn.drabevex.easyandroid.util.ClickUtils.lastClickTime = 0;
        activity.findViewById(R.id.about_agreement).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.getString(R.string.about_agreement), started.getStringExtra("title"));
        String url = started.getStringExtra("url");
        // The agreement URL gets a query that names the app package. The test checks only the
        // prefix and the pkgname pair.
        assertTrue(url, url.startsWith("https://example.org/agreement?") && url.contains("pkgname=cn.drabevex.earthquake"));
    }

    @Test
    public void alertDialogShowsItsTextAndCallsThePositiveListener() {
        // A plain EasyActivity hosts the dialog; show takes both the activity and its fragment
        // manager.
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        AtomicInteger clicks = new AtomicInteger();
        EasyAlertDialogFragment dialog = EasyAlertDialogFragment.newInstance().title("提示").content("确定删除？")
                .positiveButton("确定", (d, which) -> clicks.incrementAndGet());
        dialog.show(activity, activity.getSupportFragmentManager());
        // Idling the looper commits the show transaction, so getDialog below is not null.
        shadowOf(Looper.getMainLooper()).idle();

        View content = dialog.getDialog().getWindow().getDecorView();
        assertEquals("确定删除？", ((TextView) content.findViewById(R.id.easy_dialog_content)).getText().toString());
        content.findViewById(R.id.easy_dialog_button_positive).performClick();
        // The positive button ran the listener exactly once.
        assertEquals(1, clicks.get());
    }

    /**
     * Searches the view tree depth first and returns the first WebView it meets, or null if there
     * is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
