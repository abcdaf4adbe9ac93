/*
 * Tests the phone sign-up screen. The happy path runs through the signUp helper and checks the
 * user it stores. A second test drives the form's own checks, which answer with toasts at once and
 * need no await.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** Phone sign-up with the PIN the server sends, and the form's own checks. */
@RunWith(RobolectricTestRunner.class)
public class UserPhoneSignUpActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signsUpWithTheServersPinAndIsLoggedIn() {
        UserBase user = signUp(server, "13900139000");
        assertEquals("13900139000", user.getPhone());
        // After a sign-up with a password, the stored user's getLpwd value is "1".
        assertEquals("1", user.getLpwd());
        // A new account is not VIP.
        assertFalse(UserBaseUtils.isVip(user));
    }

    @Test
    public void anEmptyPhoneOrAShortPasswordIsRefusedOnTheForm() {
        UserPhoneSignUpActivity activity = open(UserPhoneSignUpActivity.class, new Intent()).get();
        // Asking for a PIN with the phone field empty must toast the phone hint.
        tap(activity, R.id.user_pin_get_btn);
        assertToast(R.string.user_pin_get_phone_hint);

        type(activity, R.id.user_pin_get_code, requestPin(server, activity, "13900139001"));
        // A five-character password is too short for the form, so the submit is refused with the
        // length toast. The screen stays open and nobody is logged in.
        type(activity, R.id.user_pin_get_pwd, "12345");
        tap(activity, R.id.user_pin_get_submit);
        assertToast(R.string.user_login_input_lpwd_length_error);
        assertFalse(activity.isFinishing());
        assertNull(UserBaseUtils.getCurUser(context(), false));
    }
}
