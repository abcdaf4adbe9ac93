/*
 * Drives the followed-city screen for a newly signed-up user against a stub server. It waits for
 * the empty-list message, adds a city through the area picker's result, checks the row, and then
 * deletes it. The picker itself never runs: the test answers the for-result start with province
 * and city extras. The server is started inside the test, so tearDown depends on the test having
 * assigned server.
 */
package cn.drabevex.earthquake.ui.user;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static cn.drabevex.earthquake.QuakeTesting.layout;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.choosearea.ChooseAreaActivity;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import stubserver.StubServer;

/** Followed cities: one is added from the area picker, listed, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class UserFollowCityActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    /**
     * Clears the user first, then stops the server that the test started.
     */
    @After
    public void tearDown() {
        UserBaseUtils.clearCurUser(context);
        server.stop();
    }

    @Test
    public void addsListsAndDeletesAFollowedCity() throws Exception {
        server = QuakeTesting.startServer(context);
        QuakeTesting.signUp(context, server, "13800000002");
        UserFollowCityActivity activity = Robolectric.buildActivity(UserFollowCityActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // Rows of cities; the list also holds a footer.
        MultiItemHeaderFooterAdapter<?> cities = (MultiItemHeaderFooterAdapter<?>) list.getAdapter();
        // The shared loading text view also carries the empty-list message.
        TextView empty = activity.findViewById(cn.drabevex.android.R.id.loading_text);
        // A new user follows no cities, so loading ends on the no-result text.
        await(() -> empty.isShown() && empty.getText().toString().equals(activity.getString(cn.drabevex.android.R.string.tips_no_result)));

        ((ViewGroup) activity.findViewById(cn.drabevex.android.R.id.titlebar_right_layout)).getChildAt(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseAreaActivity.class.getName(), pick.getComponent().getClassName());
        // Answers the pick as the picker would, with a province and a city. The screen then adds
        // that city and reloads its list.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("province", "四川省").putExtra("city", "成都市"));
        // Waits on the adapter's data list rather than on the views, which exist only after
        // layout.
        await(() -> cities.getList().size() == 1);
        TextView city = layout(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_follow_city_item_text);
        // The row shows only the city name, without the province.
        assertEquals("成都市", city.getText().toString());

        // No confirmation step stands between this tap and the removal; the click alone empties
        // the list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_follow_city_item_delete).performClick();
        await(() -> cities.getList().size() == 0);
        // The toast confirms the unfollow.
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
    }
}
