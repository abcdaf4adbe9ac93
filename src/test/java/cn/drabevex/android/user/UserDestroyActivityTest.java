/*
 * Deletes a freshly signed-up account through UserDestroyActivity, then tries to log in with the
 * same phone and the shared PASSWORD, which the server must refuse. The steps depend on order: the
 * login attempt only runs after the deletion has finished and cleared the current user.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** Deleting the account: it is gone on the server, so its login then fails. */
@RunWith(RobolectricTestRunner.class)
public class UserDestroyActivityTest {
    private static final String PHONE = "13200132000";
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
    public void deletesTheAccount() {
        // The id is read before deletion because the current user is cleared afterwards; the tips
        // text must contain it.
        String userId = UserBaseUtils.getCurUser(context(), false).getUserId();
        UserDestroyActivity activity = open(UserDestroyActivity.class, new Intent()).get();
        assertTrue(text(activity, R.id.user_destory_tips).contains(userId));
        tap(activity, R.id.user_destory_submit);
        // Deletion proceeds only after the confirmation dialog is accepted.
        confirmDialog(activity);
        await(activity::isFinishing);
        assertNull(UserBaseUtils.getCurUser(context(), false));

        UserLoginActivity login = open(UserLoginActivity.class, new Intent()).get();
        // The agreement row is tapped first, as every login in these tests does.
        tap(login, R.id.user_login_policy_agreement_layout);
        type(login, R.id.login_input_account, PHONE);
        type(login, R.id.login_input_lpwd, PASSWORD);
        tap(login, R.id.user_login_btn);
        // The server's refusal reaches the user as a toast, and its text is compared directly.
        await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserBaseUtils.getCurUser(context(), false));
    }
}
