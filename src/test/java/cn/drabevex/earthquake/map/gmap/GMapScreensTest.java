/*
 * Opens EarthquakeMapActivity with the map type set to gmap and a filter of magnitude 5 and the
 * last year. Tapping each kept quake's point must open its detail, and a filtered-out point must
 * open nothing. opened moves the camera onto a place, taps near the view centre and reads the next
 * started activity. It repeats MapScreensTest's checks inline, since this class does not extend
 * it. setUp stores the map type and the user's position before the activity is built, and tearDown
 * stops the server.
 */
package cn.drabevex.earthquake.map.gmap;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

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
import cn.drabevex.earthquake.ui.EarthquakeMapActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import stubserver.StubServer;

/**
 * The Google quake map (map type gmap, on the Google Maps stand-in) as the tools tab opens it,
 * with the server stand-in, the user in Chengdu. A marker is found as a user finds it: the map is
 * centred on a place at street zoom and tapped there.
 */
@RunWith(RobolectricTestRunner.class)
public class GMapScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = QuakeTesting.startServer(context);
        LocationUtils2.setUserLat(context, 30.66);
        LocationUtils2.setUserLng(context, 104.06);
        // The host picks its fragment from the stored type when built, so the type must be set
        // before buildActivity.
        EarthquakeUtils.setMapTypeValue(context, "gmap");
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
        EarthquakeMapActivity activity = Robolectric.buildActivity(EarthquakeMapActivity.class, new Intent(context, EarthquakeMapActivity.class)).setup().get();
        // The cast fails if the host placed another provider's fragment in blank_activity.
        GMapMapFragment map = (GMapMapFragment) activity.getSupportFragmentManager().findFragmentById(cn.drabevex.android.R.id.blank_activity);
        TextView updated = activity.findViewById(R.id.earthquake_filter_tips_time);
        // Waits for the filter time text before tapping, taken as the sign that the quakes have
        // loaded.
        await(() -> updated.getText().length() > 0);

        // The four ids are the quakes the filter keeps, tapped in this order.
        assertEquals("1003", opened(activity, map, 38.42, 77.18));
        assertEquals("1006", opened(activity, map, 36.42, 94.88));
        assertEquals("1011", opened(activity, map, 41.8, 81.9));
        assertEquals("1019", opened(activity, map, 23.9, 121.8));
        // 4.6 at Luding, under the filter: nothing there.
        assertNull(opened(activity, map, 29.62, 102.08));
    }

    /** Centres the map on a place at street zoom, taps just above it (a Google marker's icon stands on its point), and gives the id of the quake opened. */
    private String opened(EarthquakeMapActivity activity, GMapMapFragment map, double lat, double lng) {
        // Zoom 18 keeps other markers far from the centre, so only the marker at this place can be
        // hit.
        map.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18));
        // With the camera centred on the place, the place sits at the view's centre, so no
        // projection is needed. For example, a 1080 by 1920 view is tapped at (540, 955).
        float x = map.mMapView.getWidth() / 2f;
        float y = map.mMapView.getHeight() / 2f - 5;
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and point, so no movement or hold is reported between them.
        map.mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // getNextStartedActivity consumes the intent, so each call sees only what this tap
        // started.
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
}
