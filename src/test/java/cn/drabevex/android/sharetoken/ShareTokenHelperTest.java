/*
 * Puts share text on the clipboard, lets ShareTokenHelper read it, and follows the result. It
 * checks the dialog that is raised, the activity the confirm button starts, and that the same code
 * raises no second dialog. setUp starts a StubServer, builds an EasyActivity and allows clipboard
 * use before any test runs. The dialog() helper finds the dialog among the activity's fragments,
 * and a second test calls findCode directly.
 */
package cn.drabevex.android.sharetoken;

import static cn.drabevex.android.SharedTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.R;
import cn.drabevex.android.SharedTestSupport;
import cn.drabevex.android.circle.CirclePostListActivity;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTokenHelperTest {

    private StubServer server;
    private EasyActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SharedTestSupport.startServer(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // The clipboard flag is set to 1 before any test, because checkShareToken reads the
        // clipboard.
        ClipboardUtils.allowUseClipboard(activity, 1);
    }

    @After
    public void tearDown() {
        SharedTestSupport.stopServer(server);
    }

    /**
     * Returns the first EasyAlertDialogFragment the fragment manager holds, or null when none is
     * attached; tests call it repeatedly because the dialog appears asynchronously.
     */
    private EasyAlertDialogFragment dialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EasyAlertDialogFragment) {
                return (EasyAlertDialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void aCopiedTokenIsOfferedOnceAndOpensWhatItPointsTo() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The code sits between two ￥ marks; it resolves to circle 10001, as the started intent
        // checks below.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "复制这段话￥QZ10001￥打开地震速报"));
        ShareTokenHelper.checkShareToken(activity);
        // The fragment can be attached before its Dialog exists, so both must be non-null before
        // the window is read.
        await(() -> dialog() != null && dialog().getDialog() != null);
        View content = dialog().getDialog().getWindow().getDecorView();
        assertEquals("邀请你加入圈子「地震交流」", ((android.widget.TextView) content.findViewById(R.id.easy_dialog_content)).getText().toString());
        // Confirming starts the circle screen, which is captured as an intent rather than
        // launched.
        content.findViewById(R.id.easy_dialog_button_positive).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CirclePostListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("circleId"));

        // Idling the main looper lets the dismissal and any pending work finish before the second
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // The clipboard still holds the same text, so the helper must recognise the code it has
        // already offered.
        ShareTokenHelper.checkShareToken(activity);
        // Idles again so that any dialog that was posted would be attached before dialog() looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the same code is not asked about again", null, dialog());
    }

    @Test
    public void findsTheCodeBetweenTheMarks() {
        // findCode returns the text between the two ￥ marks, and an empty string, not null, when
        // there is no pair of marks or the input is null.
        assertEquals("QZ10001", ShareTokenHelper.findCode("打开￥QZ10001￥看看"));
        assertEquals("", ShareTokenHelper.findCode("没有口令"));
        assertEquals("", ShareTokenHelper.findCode(null));
    }
}
