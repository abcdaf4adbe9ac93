/*
 * Checks that ShareUtils.shareTo and the share board from SocialUtils both end in a system chooser
 * that wraps an ACTION_SEND intent. setUp builds a host activity and registers another app's
 * activity that accepts text/plain sends. chosen polls the main looper until the host starts an
 * activity, checks that it is the chooser, and returns the wrapped send intent for the test to
 * inspect.
 */
package cn.drabevex.easyandroid.util.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;

/** Sharing goes to the system chooser, straight or through the share board. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    private EasyActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // Another app on the device that takes shared text.
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName notes = new ComponentName("org.example.notes", "Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(notes, sends);
    }

    private Intent chosen() throws InterruptedException {
        Intent started = null;
        // Up to 100 rounds of 20 ms; if nothing is started, started stays null and the getAction
        // call fails.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser holds the real send intent in EXTRA_INTENT.
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void aShareOpensTheChooserWithTheTextAndLink() throws Exception {
        ShareUtils.shareTo(activity, "四川 4.5 级地震", "https://example.org/q/42", (String) null, null);
        // The text and the link are joined by a space and a newline, and the result is checked
        // exactly.
        assertEquals("四川 4.5 级地震 \nhttps://example.org/q/42", chosen().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theShareBoardsMoreEntryOpensTheChooser() throws Exception {
        PolicyAgreementUtils.setPolicyAgreementAllow(activity, 1);
        SocialUtils.shareDisplayList(activity, "四川 4.5 级地震", "震源深度 10 公里", "https://example.org/q/42", (String) null, null, null, null);
        // Idling lets the board dialog that was posted to the main looper appear, so
        // getLatestAlertDialog can find it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(board);
        // The last entry is "more": the system chooser.
        shadowOf(board).clickOnItem(board.getListView().getAdapter().getCount() - 1);
        String text = chosen().getStringExtra(Intent.EXTRA_TEXT);
        // Only checks that the title and the link appear somewhere in the text; the text itself is
        // the failure message.
        assertTrue(text, text.contains("四川 4.5 级地震") && text.contains("https://example.org/q/42"));
    }
}
