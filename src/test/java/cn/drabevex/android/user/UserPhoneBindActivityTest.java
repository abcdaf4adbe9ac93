/*
 * Binds a second phone to a signed-up account. The PIN is requested for the new number and
 * submitted without a password, and the stored current user must then carry the new phone.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** Binding another phone to the account with the PIN sent to it. */
@RunWith(RobolectricTestRunner.class)
public class UserPhoneBindActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signUp(server, "13500135000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindsTheNewPhone() {
        ActivityController<UserPhoneBindActivity> controller = open(UserPhoneBindActivity.class, new Intent());
        UserPhoneBindActivity activity = controller.get();
        // The account has a password already, so none is asked for.
        assertEquals(View.GONE, activity.findViewById(R.id.user_pin_get_pwd).getVisibility());
        // The PIN is asked for the new number, not for the one the account signed up with.
        type(activity, R.id.user_pin_get_code, requestPin(server, activity, "13500135001"));
        tap(activity, R.id.user_pin_get_submit);
        await(activity::isFinishing);
        // Tears the finished screen down before the stored user is read.
        controller.pause().stop().destroy();
        // The logged-in user stored on the device now reports the new phone.
        assertEquals("13500135001", UserBaseUtils.getCurUser(context(), false).getPhone());
    }
}
