/*
 * Signs a user up, logs them out, then resets the password on the reset screen with a PIN the
 * server sends. It then checks that the login screen rejects the sign-up password and accepts the
 * new one. setUp leaves a registered account but no current user, so the reset runs as a guest.
 * Each test gets its own server, which tearDown stops.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** A forgotten password reset with a PIN; afterwards only the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginPwdResetActivityTest {
    private static final String PHONE = "13700137000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signUp(server, PHONE);
        // Sign-up leaves the new user logged in, so clearing the user here makes the reset start
        // logged out, as a forgotten password would.
        UserBaseUtils.clearCurUser(context());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resetsThePasswordAndLogsIn() {
        ActivityController<UserLoginPwdResetActivity> controller = open(UserLoginPwdResetActivity.class, new Intent());
        UserLoginPwdResetActivity activity = controller.get();
        type(activity, R.id.user_pin_get_code, requestPin(server, activity, PHONE));
        type(activity, R.id.user_pin_get_pwd, "newsecret456");
        tap(activity, R.id.user_pin_get_submit);
        await(activity::isFinishing);
        // Runs the rest of the lifecycle so the finished screen is torn down before the stored
        // user is read and the next screen opens.
        controller.pause().stop().destroy();
        // A successful reset also logs the user in, so the stored current user carries the phone.
        // It is cleared next so the login screen starts as a guest.
        assertEquals(PHONE, UserBaseUtils.getCurUser(context(), false).getPhone());
        UserBaseUtils.clearCurUser(context());

        UserLoginActivity login = open(UserLoginActivity.class, new Intent()).get();
        // Taps the policy agreement row before logging in, as a user would.
        tap(login, R.id.user_login_policy_agreement_layout);
        type(login, R.id.login_input_account, PHONE);
        type(login, R.id.login_input_lpwd, PASSWORD);
        tap(login, R.id.user_login_btn);
        // The sign-up password must now fail with the server's error toast. The same login screen
        // is reused for the second try.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.login_input_lpwd, "newsecret456");
        tap(login, R.id.user_login_btn);
        await(login::isFinishing);
        // Logging in with the new password stores a current user whose token is not empty.
        assertTrue(UserBaseUtils.getCurUser(context(), false) != null);
        assertFalse(UserBaseUtils.getCurUser(context(), false).getToken().isEmpty());
    }
}
