/*
 * Checks the mine screen twice. As a guest it shows the guest label and sends a tap on the profile
 * row to the login screen. Once signed up it shows the masked phone, the user ID and the user
 * type, and its rows open the profile and VIP screens. Last, the server grants VIP, and a manual
 * refresh must update the VIP tip and the user type.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** The mine screen: login for a guest; the user's profile, the profile and VIP screens, a VIP picked up on refresh. */
@RunWith(RobolectricTestRunner.class)
public class UserMineActivityTest {
    private static final String PHONE = "13300133001";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next intent the screen started off the shadow and returns its target class name.
     * Each call consumes one entry, so calls must follow the taps in the same order.
     */
    private static String next(UserMineActivity mine) {
        return shadowOf(mine).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheProfileAndOpensTheOtherScreens() {
        // startServer cleared the current user, so this first screen opens as a guest.
        UserMineActivity guest = open(UserMineActivity.class, new Intent()).get();
        assertEquals(context().getString(R.string.user_type_0), text(guest, R.id.user_mine_nick_name));
        tap(guest, R.id.user_mine_user_info);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        UserBase user = signUp(server, PHONE);
        UserMineActivity mine = open(UserMineActivity.class, new Intent()).get();
        // The nick name keeps the first three and last four digits of the phone and masks the
        // middle four.
        assertEquals("133****3001", text(mine, R.id.user_mine_nick_name));
        assertEquals("ID: " + user.getUserId(), text(mine, R.id.user_mine_user_id));
        // A freshly signed-up user shows the user_type_10 text; after the VIP grant below it must
        // show user_type_20.
        assertEquals(context().getString(R.string.user_type_10), text(mine, R.id.user_mine_user_type));

        tap(mine, R.id.user_mine_user_info);
        assertEquals(UserBaseInfoActivity.class.getName(), next(mine));
        tap(mine, R.id.user_mine_vip_get_tip);
        assertEquals(UserVipInfoActivity.class.getName(), next(mine));

        // The server makes the user VIP; pulling to refresh logs in with the token again.
        server.setVip(PHONE, 20, "2099-12-31 00:00:00");
        ((UserMineFragment) mine.getSupportFragmentManager().findFragmentById(R.id.user_mine_frameLayout)).onRefresh();
        // The refresh replies off the main thread, and await keeps idling the looper until the VIP
        // tip swaps to the VIP title.
        await(() -> text(mine, R.id.user_mine_vip_get_tip).equals(context().getString(R.string.user_vip_title)));
        assertEquals(context().getString(R.string.user_type_20), text(mine, R.id.user_mine_user_type));
    }
}
