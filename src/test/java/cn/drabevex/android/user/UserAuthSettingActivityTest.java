/*
 * Signs up a user and turns on the policy agreement and the WeChat option in preferences. It then
 * opens the linked-accounts screen and checks that no link is shown and that the Sina row is
 * hidden. Tapping the WeChat row must only show a toast, because the WeChat app is absent.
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

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubserver.StubServer;

/** Linked accounts: the server lists none, and linking WeChat needs the WeChat app. */
@RunWith(RobolectricTestRunner.class)
public class UserAuthSettingActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signUp(server, "13400134004");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsNoLinkAndWantsTheWeixinApp() {
        // Both settings are written before the activity is opened, so it sees them when it is
        // created.
        PolicyAgreementUtils.setPolicyAgreementAllow(context(), 1);
        PreferencesUtils.set(context(), "user_auth_setting_weixin_enable", "1");
        UserAuthSettingActivity activity = open(UserAuthSettingActivity.class, new Intent()).get();
        // The row text comes from the server's reply, so the test polls until it reads
        // user_auth_setting_hint_auth.
        await(() -> text(activity, R.id.user_auth_setting_weixin).equals(context().getString(R.string.user_auth_setting_hint_auth)));
        assertEquals(View.GONE, activity.findViewById(R.id.user_auth_setting_sina_layout).getVisibility());
        // The row is not selected, which matches the empty link list.
        assertFalse(activity.findViewById(R.id.user_auth_setting_weixin_layout).isSelected());

        tap(activity, R.id.user_auth_setting_weixin_layout);
        // No WeChat app is installed under Robolectric, so the tap yields this toast and the
        // screen stays open.
        assertToast(R.string.social_weixin_not_install);
        assertFalse(activity.isFinishing());
    }
}
