/*
 * Logs in on the login screen against a StubServer where PHONE was signed up with the shared
 * PASSWORD; setUp clears the current user so each test starts logged out. The login helper accepts
 * the agreement, fills both fields and taps the button. The tests cover a successful login, a
 * server refusal and the screen's own input checks.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** Login with phone and password on the login screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    private static final String PHONE = "13800138000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signUp(server, PHONE);
        // signUp leaves the user logged in; clearing it lets the null checks below prove that a
        // failed login stores nothing.
        UserBaseUtils.clearCurUser(context());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens a new login screen on every call, so each attempt starts with empty fields.
     */
    private UserLoginActivity login(String account, String password) {
        UserLoginActivity activity = open(UserLoginActivity.class, new Intent()).get();
        tap(activity, R.id.user_login_policy_agreement_layout);
        type(activity, R.id.login_input_account, account);
        type(activity, R.id.login_input_lpwd, password);
        tap(activity, R.id.user_login_btn);
        return activity;
    }

    @Test
    public void logsInWithPhoneAndPasswordAndKeepsTheUser() {
        UserLoginActivity activity = login(PHONE, PASSWORD);
        // A successful login finishes the activity, so the result code and user are read only
        // after that.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserBase user = UserBaseUtils.getCurUser(context(), false);
        assertEquals(PHONE, user.getPhone());
        // A non-empty token shows that the server's login reply was stored with the user.
        assertFalse(user.getToken().isEmpty());
        assertFalse(UserBaseUtils.isVip(context()));
        // The phone just used is stored at index 0 of inputIdList.
        assertEquals(PHONE, UserBaseUtils.inputIdList(context()).get(0));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        UserLoginActivity activity = login(PHONE, "wrong-password");
        // The toast carries the message the server returned, not a local string.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(UserBaseUtils.getCurUser(context(), false));
    }

    @Test
    public void emptyAccountAndShortPasswordShowTheScreensOwnMessages() {
        UserLoginActivity activity = login("", PASSWORD);
        // An empty account is caught on the screen before any request, so the dialog text is read
        // at once without waiting.
        assertEquals(context().getString(R.string.user_login_input_account_hint), dialogText(activity));

        activity = login(PHONE, "short");
        // The second attempt runs in a newly opened screen; "short" fails the local length check.
        assertEquals(context().getString(R.string.user_login_input_lpwd_length_error), dialogText(activity));
        assertFalse(activity.isFinishing());
    }
}
