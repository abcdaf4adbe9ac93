/*
 * Exercises the quake list tab against the stub server. setUp stores a Chengdu position and a
 * one-year filter before the fragment is hosted, so the first request already uses them, and then
 * waits for the first page. Tests read rows through place, which lays out the RecyclerView around
 * a scroll so the wanted view holder exists. They check paging by scrolling to the last row, drive
 * the filter screen as a separate activity and feed its result back, and check the detail Intent
 * that a row click starts.
 */
package cn.drabevex.earthquake.map.tianmap;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static cn.drabevex.earthquake.QuakeTesting.host;
import static cn.drabevex.earthquake.QuakeTesting.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeDetailActivity;
import cn.drabevex.earthquake.ui.EarthquakeFilterActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import stubserver.StubServer;

/** The quake list (home tab): the server's quakes for the filter, paging, filter screen, detail. */
@RunWith(RobolectricTestRunner.class)
public class TianMapHomeFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * setUp rebuilds this field and list for every test.
     */
    private EasyActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = QuakeTesting.startServer(context);
        // Chengdu; the server's CENC quakes of the last year are 25, two pages of 20.
        LocationUtils2.setUserLat(context, 30.66);
        LocationUtils2.setUserLng(context, 104.06);
        EarthquakeUtils.setTimelValue(context, "year");
        activity = host(new TianMapHomeFragment());
        list = activity.findViewById(R.id.swipe_target);
        // The condition is "at least 20" rather than an exact count; the first test then asserts
        // exactly 20, the first page.
        await(() -> list.getAdapter().getItemCount() >= 20);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The list is laid out both before and after scrolling, because a view holder exists only for
     * a row that has been placed. position must be below the item count.
     */
    private TextView place(int position) {
        layout(list).scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.earthquake_list_item_place);
    }

    @Test
    public void showsTheServersQuakesNewestFirstAndLoadsTheNextPageAtTheBottom() {
        assertEquals(20, list.getAdapter().getItemCount());
        // Position 0 is the newest quake.
        assertEquals("四川甘孜州泸定县(正式测定)", place(0).getText().toString());

        // Reaching the last of the first 20 rows asks for the next page, and the 5 remaining
        // quakes bring the total to 25.
        layout(list).smoothScrollToPosition(19);
        await(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void theFilterScreenGetsTheFiltersAndItsResultChangesTheList() {
        ((ViewGroup) activity.findViewById(cn.drabevex.android.R.id.titlebar_right_layout)).getChildAt(0).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EarthquakeFilterActivity.class.getName(), filter.getComponent().getClassName());
        // The filter screen receives the stored time filter that setUp wrote.
        assertEquals("year", filter.getStringExtra("timel"));

        // The filter screen, opened with those extras: magnitude 5 and up.
        EarthquakeFilterActivity form = Robolectric.buildActivity(EarthquakeFilterActivity.class, filter).setup().get();
        ((Spinner) form.findViewById(R.id.earthquake_filter_magl_spinner)).setSelection(3);
        // Spinner selection is delivered through the main looper, so the looper is idled before
        // the submit click reads the choice.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.earthquake_filter_button_submit).performClick();
        assertEquals("5", shadowOf(form).getResultIntent().getStringExtra("magl"));
        // This returns the form's result to the list's host under the same request intent, as if
        // the filter screen had finished.
        shadowOf(activity).receiveResult(filter, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The expected count is non-empty but under 20: the filtered quakes fit in one page and
        // differ from the unfiltered first page.
        await(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemCount() < 20);
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView mag = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.earthquake_list_item_mag);
            // Each row's magnitude text is parsed as a number. The failure message shows the row's
            // text if it is below 5.
            assertTrue(mag.getText().toString(), Double.parseDouble(mag.getText().toString()) >= 5);
        }
    }

    @Test
    public void aRowOpensItsQuakesDetail() {
        // place(0) is called only so the first row is laid out and its view holder exists.
        place(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EarthquakeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 1001 is the first row's id. The id extra and the JSON quake must agree.
        assertEquals("1001", detail.getStringExtra("id"));
        assertEquals("1001", GsonUtils.fromJson(detail.getStringExtra("earthquake"), Earthquake.class).getId());
    }
}
