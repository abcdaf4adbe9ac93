/*
 * Checks the statistics screen against the stub server. With a Chengdu position and the one-year
 * filter, it should show the total and the counts above 4.5 and above 6, the largest and the
 * nearest quake, and a ranking of ten. A click on the largest quake should open its detail. Setup
 * runs inside the test itself, so the server started there is the one tearDown stops.
 */
package cn.drabevex.earthquake.map.tianmap;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static cn.drabevex.earthquake.QuakeTesting.host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.EarthquakeDetailActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import stubserver.StubServer;

/** Statistics: counts of the filtered quakes, the largest and the nearest, the ten largest. */
@RunWith(RobolectricTestRunner.class)
public class TianMapStatisticsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheCountsTheLargestAndTheNearestQuake() throws Exception {
        server = QuakeTesting.startServer(context);
        LocationUtils2.setUserLat(context, 30.66);
        LocationUtils2.setUserLng(context, 104.06);
        EarthquakeUtils.setTimelValue(context, "year");
        EasyActivity activity = host(new TianMapStatisticsFragment());
        View head = activity.findViewById(R.id.statistics_head_count);
        // Assertions wait until the header is shown, which marks the statistics as loaded.
        await(() -> head.isShown());

        // Of the year's 25 quakes, 7 are above 4.5 and 1 is above 6. That one is also the largest,
        // shown on the next line.
        assertEquals("共发生地震25次\n4.5级以上7次 ,  6级以上1次", ((TextView) head).getText().toString());
        assertEquals("6.1   青海海西州格尔木市(正式测定)", ((TextView) activity.findViewById(R.id.statistics_head_largest_place)).getText().toString());
        // The nearest to Chengdu, 57 km away.
        assertEquals("2.6   四川德阳市什邡市(自动测定)", ((TextView) activity.findViewById(R.id.statistics_head_nearest_place)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // The adapter holds ten ranked quakes plus one more item, so the count is 11.
        assertEquals(10 + 1, list.getAdapter().getItemCount());

        activity.findViewById(R.id.statistics_head_largest_layout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EarthquakeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 1006 is the id of the largest quake, the 6.1 shown above.
        assertEquals("1006", detail.getStringExtra("id"));
    }
}
