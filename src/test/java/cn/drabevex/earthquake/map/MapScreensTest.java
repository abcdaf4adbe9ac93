/*
 * Holds the shared tests for one map provider's quake map and shelters map. Subclasses supply the
 * two fragments and tapAt, which turns a latitude and longitude into a tap on that provider's map
 * view, and add the Robolectric runner themselves. Each test hosts a fragment through
 * QuakeTesting.host, waits for its data from the stub server, then taps known places. It reads the
 * outcome from the next started activity or from the shelter info card. setUp starts the server
 * and stores the user's position before any fragment is built.
 */
package cn.drabevex.earthquake.map;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeDetailActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import stubserver.StubServer;

/**
 * The quake map and the shelters map of one map provider, with the server stand-in, the user in
 * Chengdu. Markers are found as a user finds them: the map is centred on a place at street zoom
 * and tapped there.
 */
public abstract class MapScreensTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    protected abstract Fragment newMapFragment();

    protected abstract Fragment newRefugeFragment();

    /** Centres the fragment's map on a place at street zoom and taps the marker standing there. */
    protected abstract void tapAt(Fragment fragment, double lat, double lng);

    /**
     * Down and up share one timestamp and one point, so no movement or hold is reported between
     * them. Coordinates are in the view's own space.
     */
    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Before
    public void setUp() throws Exception {
        server = QuakeTesting.startServer(context);
        // The shelters' expected names and the card's distance in the tests are relative to this
        // stored position.
        LocationUtils2.setUserLat(context, 30.66);
        LocationUtils2.setUserLng(context, 104.06);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theQuakeMapMarksEachQuakeOfTheFilterAndATapOpensIt() {
        // CENC quakes of the last year of magnitude 5 and up: four of the server's 25.
        EarthquakeUtils.setMaglValue(context, "5");
        EarthquakeUtils.setTimelValue(context, "year");
        Fragment fragment = newMapFragment();
        // The host activity is kept because started intents are read from its shadow.
        EasyActivity activity = QuakeTesting.host(fragment);
        TextView updated = activity.findViewById(R.id.earthquake_filter_tips_time);
        // Waits for the filter time text to be set, which the test takes as the sign that the
        // quakes have loaded before tapping.
        await(() -> updated.getText().length() > 0);

        // A tap at each kept quake's point must open that quake's detail, so four ids come back in
        // the order tapped.
        assertEquals("1003", opened(activity, fragment, 38.42, 77.18));
        assertEquals("1006", opened(activity, fragment, 36.42, 94.88));
        assertEquals("1011", opened(activity, fragment, 41.8, 81.9));
        assertEquals("1019", opened(activity, fragment, 23.9, 121.8));
        // 4.6 at Luding, under the filter: nothing there.
        assertNull(opened(activity, fragment, 29.62, 102.08));
    }

    /**
     * Taps the place and returns the id extra of the detail intent, or null when the tap started
     * no activity.
     */
    private String opened(EasyActivity activity, Fragment fragment, double lat, double lng) {
        tapAt(fragment, lat, lng);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        if (detail == null) {
            return null;
        }
        assertEquals(EarthquakeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The id extra must equal the id inside the JSON earthquake extra, so both extras describe
        // the same quake.
        assertEquals(detail.getStringExtra("id"), GsonUtils.fromJson(detail.getStringExtra("earthquake"), Earthquake.class).getId());
        return detail.getStringExtra("id");
    }

    @Test
    public void theSheltersMapMarksTheSheltersNearTheUser() {
        Fragment fragment = newRefugeFragment();
        EasyActivity activity = QuakeTesting.host(fragment);
        TextView name = activity.findViewById(R.id.tool_refuge_map_info_network_name);
        TextView distance = activity.findViewById(R.id.tool_refuge_map_info_distance);
        // The search answers in the background.
        await(() -> {
            // The tap is repeated inside the poll, because the shelter's marker can only be hit
            // once the search has answered.
            tapAt(fragment, 30.658, 104.056);
            return name.getText().toString().equals("人民公园应急避难场所");
        });
        tapAt(fragment, 30.716, 104.123);
        assertEquals("北湖公园应急避难场所", name.getText().toString());
        // The card shows the distance in metres with one decimal, e.g. 8664.0 for the second
        // shelter.
        assertEquals("距离：8664.0米", distance.getText().toString());
        // Lushan's is 125 km away, beyond the search's 50 km: no marker, the card stays.
        tapAt(fragment, 30.144, 102.928);
        // The card still shows the previous shelter, so the far tap hit nothing.
        assertEquals("北湖公园应急避难场所", name.getText().toString());
    }
}
