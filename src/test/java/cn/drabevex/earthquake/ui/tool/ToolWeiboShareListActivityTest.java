/*
 * Robolectric tests of the Weibo share list screen against a stub server. Each test starts the
 * server, forces a map type and signs up a new user, then drives the screens directly. The linked
 * case first adds a SINA auth through UserAuthHttpClient and waits for its callback before opening
 * the list, shares the first quake, and then edits the earthquake template. The unlinked case
 * checks that the screen closes itself and hands off to the auth screen. tearDown clears the
 * signed-in user and stops the server, so every test starts signed out.
 */
package cn.drabevex.earthquake.ui.tool;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static cn.drabevex.earthquake.QuakeTesting.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.drabevex.android.user.UserAuthHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.SettingTemplateActivity;
import cn.drabevex.earthquake.ui.SettingWeiboAuthActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubserver.StubServer;

/** Weibo share: with a linked Weibo account the quakes can be shared with the user's template. */
@RunWith(RobolectricTestRunner.class)
public class ToolWeiboShareListActivityTest {
    /**
     * The application context used for server setup, preferences and user state alike.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Must come first, because signUp below is given this running server.
        server = QuakeTesting.startServer(context);
        // The map-less screens: with the LK map SDK on the class path, an unset map type means lkmap.
        EarthquakeUtils.setMapTypeValue(context, "tianmap");
        // Leaves a signed-in user behind for the screens to use; tearDown clears it.
        QuakeTesting.signUp(context, server, "13800000001");
    }

    @After
    public void tearDown() {
        // The user is cleared before the server stops, so the next test's sign-up starts from a
        // signed-out state.
        UserBaseUtils.clearCurUser(context);
        server.stop();
    }

    @Test
    public void aLinkedUserSharesAQuakeAndUpdatesTheTemplate() {
        // Any started EasyActivity serves as the host that the auth call takes.
        EasyActivity any = Robolectric.buildActivity(EasyActivity.class).setup().get();
        AtomicBoolean linked = new AtomicBoolean();
        // Links a SINA account with a uid and both tokens. The callback sets the flag only when
        // the event code is 0, so the await below waits for a successful link, not just any
        // answer.
        UserAuthHttpClient.authAdd(any, "SINA", "5001", "", "weibo-access", "weibo-refresh", event -> linked.set(event.code == 0));
        await(linked::get);

        ToolWeiboShareListActivity activity = Robolectric.buildActivity(ToolWeiboShareListActivity.class).setup().get();
        // Waits both for the list view to exist and for its adapter to hold at least one quake, so
        // that position 0 is present below.
        await(() -> activity.findViewById(R.id.swipe_target) != null && ((RecyclerView) activity.findViewById(R.id.swipe_target)).getAdapter().getItemCount() > 0);
        // By now the access token given to authAdd is in preferences under sina_access_token.
        assertEquals("weibo-access", PreferencesUtils.get(context, "sina_access_token", ""));

        // The templates were stored on the server on the way in, so the share is filled from them.
        RecyclerView list = layout(activity.findViewById(R.id.swipe_target));
        // Taps the share control on the first row. Success shows only as a toast, so the test
        // waits for that toast's text.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.earthquake_list_item_share).performClick();
        await(() -> "已分享到微博".equals(ShadowToast.getTextOfLatestToast()));

        // The tpl extra tells the template screen which template to edit.
        SettingTemplateActivity template = Robolectric.buildActivity(SettingTemplateActivity.class,
                new Intent(context, SettingTemplateActivity.class).putExtra("tpl", "tpl_earthquake")).setup().get();
        ((EditText) template.findViewById(R.id.setting_template_content)).setText("{place}{mag}级 {time} {lat},{lng} 深{depth} {detailurl}");
        // The submit is complete only once the update toast appears.
        template.findViewById(R.id.setting_template_submit).performClick();
        await(() -> "模板已更新".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutALinkedAccountItSendsTheUserToTheWeiboAuthScreen() {
        // No auth was added in this test, so the screen finds no linked account.
        ToolWeiboShareListActivity activity = Robolectric.buildActivity(ToolWeiboShareListActivity.class).setup().get();
        // The screen finishes itself instead of loading the list.
        await(activity::isFinishing);
        assertEquals("请先授权微博账号", ShadowToast.getTextOfLatestToast());
        // The hand-off shows only as the started intent, which is read from the activity's shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingWeiboAuthActivity.class.getName(), next.getComponent().getClassName());

        // Opens the auth screen from that same intent, as the system would.
        SettingWeiboAuthActivity auth = Robolectric.buildActivity(SettingWeiboAuthActivity.class, next).setup().get();
        TextView state = auth.findViewById(R.id.setting_weibo_auth_sina);
        // Once its state has loaded, the SINA row shows the not-yet-authorised hint.
        await(() -> auth.getString(cn.drabevex.android.R.string.user_auth_setting_hint_auth).equals(state.getText().toString()));
        // The unlinked look also means the SINA row's layout is not selected.
        assertTrue(!auth.findViewById(R.id.setting_weibo_auth_sina_layout).isSelected());
    }
}
