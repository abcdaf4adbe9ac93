/*
 * Fills in the inviter on the single-value input screen, opened with the name extra set to
 * masterId. An unknown ID is refused with a toast and leaves the screen open; an existing user's
 * ID closes it. Two users are signed up so that the second one, still logged in, names the first
 * as inviter. Last, the mine screen, with its partner section switched on by a preference, is
 * refreshed and must show the authorisation label on its partner button.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubserver.StubServer;

/** Naming the inviter: only an existing user is taken; it makes the user a partner to authorise. */
@RunWith(RobolectricTestRunner.class)
public class UserMasterAddActivityTest {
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
    public void takesAnExistingInviterOnly() {
        String masterId = signUp(server, "13400134002").getUserId();
        // The last sign-up stays logged in, so this user is the one who names the inviter.
        signUp(server, "13400134003");
        UserMasterAddActivity activity = open(UserMasterAddActivity.class, new Intent().putExtra("name", "masterId")).get();
        // The field starts empty for a user with no inviter.
        assertEquals("", text(activity, R.id.input_value));
        type(activity, R.id.input_value, "99999999");
        tap(activity, R.id.input_submit);
        await(() -> "邀请人不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused inviter leaves the screen open so the value can be corrected in place.
        assertFalse(activity.isFinishing());

        type(activity, R.id.input_value, masterId);
        tap(activity, R.id.input_submit);
        await(activity::isFinishing);
        assertEquals("邀请人已填写", ShadowToast.getTextOfLatestToast());

        // With an inviter and no Taobao relation the user is partner state 20: the mine screen asks for the authorisation.
        PreferencesUtils.set(context(), "showDaogouPartner", "1");
        // The fragment is refreshed by hand so it fetches the user again and sees the inviter just
        // set.
        UserMineActivity mine = open(UserMineActivity.class, new Intent()).get();
        ((UserMineFragment) mine.getSupportFragmentManager().findFragmentById(R.id.user_mine_frameLayout)).onRefresh();
        // The label comes from a server reply, so the test polls for it.
        await(() -> "淘宝授权".equals(text(mine, R.id.user_mine_daogou_partner_join_partner)));
    }
}
