/*
 * Checks that DaogouPartnerInviteActivity, for a signed-in user, turns the one template stored in
 * "daogou_partner_invite_template_list" into one poster file listed by its CommonLoopAdapter. It
 * also checks that the save path text and the title are shown. The template's picture url points
 * at the StubServer, so the download stays within the test.
 */
package cn.drabevex.dailycoupon.partner;

import static cn.drabevex.dailycoupon.GoodsScreens.await;
import static cn.drabevex.dailycoupon.GoodsScreens.context;
import static cn.drabevex.dailycoupon.GoodsScreens.open;
import static cn.drabevex.dailycoupon.GoodsScreens.signIn;
import static cn.drabevex.dailycoupon.GoodsScreens.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;
import stubserver.StubServer;

/** A signed-in user's invite screen draws a poster from each stored template. */
@RunWith(RobolectricTestRunner.class)
public class DaogouPartnerInviteActivityTest {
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
    public void showsAPosterPerTemplate() {
        // The sign-in runs before the template is stored and the screen opens, so the activity
        // finds a current user when it is created.
        signIn(server, "13800000001");
        // One template: its picture, and the corners of the QR code on it.
        PreferencesUtils.set(context(), "daogou_partner_invite_template_list", server.getBaseUrl() + "/daogou/img/invite.png,2_2,14_14;");

        // The template preference is already written, so the activity can read it from its first
        // lifecycle step.
        DaogouPartnerInviteActivity activity = open(DaogouPartnerInviteActivity.class, new Intent()).get();
        RecyclerView posters = activity.findViewById(R.id.daogou_partner_invite_recyclerview);
        CommonLoopAdapter<?> adapter = (CommonLoopAdapter<?>) posters.getAdapter();
        // The adapter's list fills once the picture is fetched and the poster drawn. Waiting for a
        // size of exactly 1 matches the single template stored above.
        await(() -> adapter.getList().size() == 1);
        // Each entry is treated as a file path. A length above 0 shows that the poster was written
        // with content, not just named.
        assertTrue(new File((String) adapter.getList().get(0)).length() > 0);
        assertTrue(((TextView) activity.findViewById(R.id.daogou_partner_invite_bottom_save_path)).getText().toString().startsWith("海报保存在："));
        assertEquals("邀请好友", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());
    }
}
