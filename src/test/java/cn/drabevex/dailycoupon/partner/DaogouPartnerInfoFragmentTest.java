/*
 * Checks the partner block of UserMineActivity with the "showDaogouPartner" preference set to "1".
 * For a signed-in user who is not yet a partner, the commission figures load as 0 and partnerState
 * reports 10, and the invite tile and the browsing history entry start their activities. Without a
 * user, the invite tile starts the login activity instead. Each test gets a new StubServer in
 * setUp, and tearDown stops it.
 */
package cn.drabevex.dailycoupon.partner;

import static cn.drabevex.dailycoupon.GoodsScreens.await;
import static cn.drabevex.dailycoupon.GoodsScreens.context;
import static cn.drabevex.dailycoupon.GoodsScreens.open;
import static cn.drabevex.dailycoupon.GoodsScreens.signIn;
import static cn.drabevex.dailycoupon.GoodsScreens.startServer;
import static cn.drabevex.dailycoupon.GoodsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserMineActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubserver.StubServer;

/** The partner block of the mine screen: its figures, the invite screen, the browsing history. */
@RunWith(RobolectricTestRunner.class)
public class DaogouPartnerInfoFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Stored in setUp, so every test opens the mine screen with the preference already
        // present.
        PreferencesUtils.set(context(), "showDaogouPartner", "1");
    }

    @After
    public void tearDown() {
        // Stopped after every test, so the next test's startServer works against a server with no
        // earlier sign-ups.
        server.stop();
    }

    @Test
    public void aSignedInUserSeesTheFiguresAndOpensTheInvite() {
        signIn(server, "13800000002");
        UserMineActivity mine = open(UserMineActivity.class, new Intent()).get();
        TextView lastMonth = mine.findViewById(R.id.daogou_partner_info_last_month_pre_commission);
        // Not a partner yet (no Taobao relation, no rate): the figures read 0.
        await(() -> "0".equals(lastMonth.getText().toString()));
        assertEquals("￥0", ((TextView) mine.findViewById(R.id.daogou_partner_info_today_pre_commission)).getText().toString());
        assertEquals(10, DaogouPartnerUtils.partnerState(mine));

        tap(mine.findViewById(R.id.daogou_partner_info_invite_layout));
        // getNextStartedActivity removes the start it returns, so the browsing history check below
        // sees the next start and not the invite screen again.
        assertEquals(DaogouPartnerInviteActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        tap(mine.findViewById(R.id.user_mine_daogou_browsing_history));
        assertEquals("cn.drabevex.dailycoupon.ui.goods.GoodsBrowsingHistoryActivity", shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAUserATileAsksForTheLoginInstead() {
        UserMineActivity mine = open(UserMineActivity.class, new Intent()).get();
        // Drops the starts recorded while the screen opened, so the start read below is the one
        // the tap causes.
        shadowOf(mine).clearNextStartedActivities();
        tap(mine.findViewById(R.id.daogou_partner_info_invite_layout));
        assertEquals("cn.drabevex.android.user.UserLoginActivity", shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }
}
