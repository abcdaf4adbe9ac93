/*
 * Tests sending feedback from the screen as the settings screen opens it, against the server stub.
 * A logged-in user picks a tag and submits, then finds the entry in the screen's own list of past
 * feedback. The title bar's right button submits, and its third button opens that list.
 */
package cn.drabevex.android.feedback;

import static cn.drabevex.android.SharedTestSupport.await;
import static cn.drabevex.android.SharedTestSupport.login;
import static cn.drabevex.android.SharedTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.R;
import cn.drabevex.android.SharedTestSupport;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.ClickUtils;
import stubserver.StubServer;

/** The feedback screen as the settings screen opens it ("custom=from_setting_activity"). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SharedTestSupport.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SharedTestSupport.stopServer(server);
    }

    private static FeedbackActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("custom", "from_setting_activity");
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private static void click(FeedbackActivity activity, int layoutId) {
        // Zeroing lastClickTime keeps a click that comes soon after the last one from being
        // ignored.
        ClickUtils.lastClickTime = 0;
        ((ViewGroup) activity.findViewById(layoutId)).getChildAt(0).performClick();
    }

    @Test
    public void feedbackIsSentAndThenListed() {
        // The login needs an activity, so a plain one is built; the screen opened afterwards finds
        // the stored user.
        login(Robolectric.buildActivity(EasyActivity.class).setup().get(), server, "13800000031");
        FeedbackActivity activity = open();
        RadioGroup tags = activity.findViewById(R.id.feedback_add_tag);
        EditText content = activity.findViewById(R.id.feedback_add_content);

        ((RadioButton) tags.getChildAt(1)).setChecked(true);
        click(activity, R.id.titlebar_right_layout);
        // A tag alone is refused: without content the screen shows a toast and stays open.
        assertEquals("请描述您遇到的问题或建议", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        content.setText("地图偶尔加载不出来");
        click(activity, R.id.titlebar_right_layout);
        await(activity::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        // A fresh screen is opened because the first one finished after sending.
        FeedbackActivity again = open();
        click(again, R.id.titlebar_third_layout);
        // The list view may not exist until the list is shown, so it is null-checked before its
        // adapter is read.
        await(() -> again.findViewById(R.id.swipe_target) != null
                && ((RecyclerView) again.findViewById(R.id.swipe_target)).getAdapter().getItemCount() > 0);
        RecyclerView list = again.findViewById(R.id.swipe_target);
        assertEquals("[内容错误]", rowTexts(list, R.id.feedback_user_list_item_tag).toString());
        assertEquals("[地图偶尔加载不出来]", rowTexts(list, R.id.feedback_user_list_item_content).toString());
    }
}
