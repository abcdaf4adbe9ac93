/*
 * Drives the VIP code screen through Robolectric against a stub server started fresh for each
 * test, with a user signed up on it. One test walks an empty code, an unknown code and a known
 * one, checking the toast, whether the screen finishes and the user's VIP state after each. The
 * other points the app at a server address that is not a URL, so the request fails, and checks
 * that the loading dialog comes and then goes while the user stays non-VIP.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubserver.StubServer;

/** A VIP code the server knows makes the user VIP; an unknown one is refused; an error takes the dialog down. */
@RunWith(RobolectricTestRunner.class)
public class UserVipCodeUseActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Both tests need an account on the server. The phone number is fixed, so each test signs
        // the same number up on its own fresh server.
        signUp(server, "13100131000");
    }

    @After
    public void tearDown() {
        // Stops this test's server; setUp starts a new one before the next test.
        server.stop();
    }

    @Test
    public void redeemsAKnownCodeOnly() {
        UserVipCodeUseActivity activity = open(UserVipCodeUseActivity.class, new Intent()).get();
        // An empty field is refused with the exchange tip toast, which is asserted at once without
        // waiting.
        tap(activity, R.id.user_vip_code_use_submit);
        assertToast(R.string.user_vip_code_exchange_tips);

        type(activity, R.id.user_vip_code_use_content, "NOSUCHCODE");
        tap(activity, R.id.user_vip_code_use_submit);
        // The refusal of an unknown code comes back from the server asynchronously, so the test
        // waits for that toast text. The screen stays open and the user is not made VIP.
        await(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(UserBaseUtils.isVip(context()));

        // A code of stubs/stubserver/vip.json: 30 days of VIP (type 20).
        type(activity, R.id.user_vip_code_use_content, "VIP30A7K2M");
        tap(activity, R.id.user_vip_code_use_submit);
        // A redeemed code closes the screen. Only after that are the stored user's VIP state and
        // type (20) checked.
        await(activity::isFinishing);
        assertTrue(UserBaseUtils.isVip(context()));
        assertEquals(20, UserBaseUtils.getCurUser(context(), false).getVipType());
    }

    @Test
    public void aRequestThatErrorsOutTakesTheSubmittingDialogDown() {
        UserVipCodeUseActivity activity = open(UserVipCodeUseActivity.class, new Intent()).get();
        // A server address that is no URL: the request is never built.
        PreferencesUtils.set(context(), "server_url", "http://server example");
        type(activity, R.id.user_vip_code_use_content, "VIP30A7K2M");
        tap(activity, R.id.user_vip_code_use_submit);
        // The loading dialog is up right after the tap, while the request is still pending. Its
        // removal once the request errors out is what the next wait checks.
        assertTrue(submitting(activity));
        await(() -> !submitting(activity));
        assertFalse(activity.isFinishing());
        assertFalse(UserBaseUtils.isVip(context()));
    }

    /**
     * Reports whether a LoadingDialogFragment is among the screen's fragments; that is the dialog
     * the submit puts up.
     */
    private static boolean submitting(UserVipCodeUseActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoadingDialogFragment) {
                return true;
            }
        }
        return false;
    }
}
