/*
 * Checks the change-password screen for a logged-in user. A wrong old password is refused with a
 * toast and keeps the screen open, while the right one closes it. Afterwards the sign-up password
 * no longer logs in. setUp signs a user up and keeps them logged in, and the test expects the
 * old-password field to be visible for such a user.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** Changing the password needs the old one; the server then refuses the old one. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginPwdUpdateActivityTest {
    private static final String PHONE = "13600136000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signUp(server, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void changesThePasswordWithTheOldOne() {
        UserLoginPwdUpdateActivity activity = open(UserLoginPwdUpdateActivity.class, new Intent()).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_login_pwd_update_oldpwd).getVisibility());
        type(activity, R.id.user_login_pwd_update_oldpwd, "not-my-password");
        type(activity, R.id.user_login_pwd_update_newpwd, "changed789");
        tap(activity, R.id.user_login_pwd_update_submit);
        // The screen waits for the server's answer, so the test polls for the error toast instead
        // of reading it right after the tap.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Only the old-password field is retyped. The new password typed before is still in its
        // field.
        type(activity, R.id.user_login_pwd_update_oldpwd, PASSWORD);
        tap(activity, R.id.user_login_pwd_update_submit);
        await(activity::isFinishing);
        // The success toast is read after the screen has finished, so it is the last toast shown.
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());

        // Logged out, the login screen must refuse the sign-up password, since the server now
        // holds the changed one.
        UserBaseUtils.clearCurUser(context());
        UserLoginActivity login = open(UserLoginActivity.class, new Intent()).get();
        tap(login, R.id.user_login_policy_agreement_layout);
        type(login, R.id.login_input_account, PHONE);
        type(login, R.id.login_input_lpwd, PASSWORD);
        tap(login, R.id.user_login_btn);
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
