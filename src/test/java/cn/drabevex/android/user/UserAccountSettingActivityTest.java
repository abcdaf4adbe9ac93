/*
 * Signs up a user on a StubServer before each test, then opens the account screen and checks the
 * phone and password rows. It taps logout and confirms the dialog, after which the activity must
 * finish with RESULT_OK and leave no current user. All screen helpers come from UserScreens.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** The account screen shows the phone and logs out after confirming. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountSettingActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The signed-up phone becomes the current user, which the screen shows and which logout
        // must later clear.
        signUp(server, "13300133000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logsOut() {
        UserAccountSettingActivity activity = open(UserAccountSettingActivity.class, new Intent()).get();
        assertEquals("13300133000", text(activity, R.id.user_account_setting_phone));
        // The password row shows the user_info_hint_non_empty string rather than any password
        // text.
        assertEquals(context().getString(R.string.user_info_hint_non_empty), text(activity, R.id.user_account_setting_lpwd));

        tap(activity, R.id.user_account_setting_logout);
        assertEquals(context().getString(R.string.user_account_setting_logout_tips), dialogText(activity));
        // Logout happens only after the confirmation dialog is accepted.
        confirmDialog(activity);
        // Logout completes asynchronously, so the result code and stored user are read only after
        // the activity finishes.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(UserBaseUtils.getCurUser(context(), false));
    }
}
