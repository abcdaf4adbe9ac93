/*
 * Checks the LK map quake screen end to end against the stub server. setUp fakes an API 33 device,
 * starts the server, and stores a Chengdu user position and a one-year time filter, all before any
 * fragment exists. The test hosts the fragment, waits for its item markers, taps the last one and
 * reads the detail Intent that the host started. tearDown stops the server and puts SDK_INT back
 * to 35, so later tests in the same process see the newer device again.
 */
package cn.drabevex.earthquake.map.lkmap;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static cn.drabevex.earthquake.QuakeTesting.host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lk.mapsdk.map.mapapi.annotation.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeDetailActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import stubserver.StubServer;

/** The quake map on the LK map: a marker per quake the server returns for the filter; a marker tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class LKMapMapFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // This must run before the fragment is created, because the screen builds its map only
        // below API 34.
        LKMapTesting.sdkInt(33);
        server = QuakeTesting.startServer(context);
        LocationUtils2.setUserLat(context, 30.66);
        LocationUtils2.setUserLng(context, 104.06);
        // The server's CENC quakes of the last year are 25.
        EarthquakeUtils.setTimelValue(context, "year");
    }

    @After
    public void tearDown() {
        server.stop();
        LKMapTesting.sdkInt(35);
    }

    @Test
    public void marksTheServersQuakesAndAMarkerTapOpensItsQuake() {
        LKMapMapFragment fragment = new LKMapMapFragment();
        EasyActivity activity = host(fragment);
        // mMap is null until the map is made, so it is checked first, before itemMarkers reads its
        // annotations. The 25 is the year's quake count noted in setUp.
        await(() -> fragment.mMap != null && LKMapTesting.itemMarkers(fragment.mMap).size() == 25);

        List<Marker> markers = LKMapTesting.itemMarkers(fragment.mMap);
        // Index 24 is the last of the 25 markers, in the order the annotation map returns its
        // values.
        Marker last = markers.get(24);
        LKMapTesting.tap(fragment.mMapView, fragment.mMap, last.getPosition());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EarthquakeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail Intent carries the quake twice, as JSON and as its id, and the two must
        // agree. The quake's coordinates must also equal the tapped marker's exactly (delta 0).
        Earthquake quake = GsonUtils.fromJson(detail.getStringExtra("earthquake"), Earthquake.class);
        assertEquals(quake.getId(), detail.getStringExtra("id"));
        assertEquals(last.getPosition().getLatitude(), quake.getLat(), 0);
        assertEquals(last.getPosition().getLongitude(), quake.getLng(), 0);
    }
}
