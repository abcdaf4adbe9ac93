/*
 * Hosts an AMapEarthquakeDetailFragment given only a quake id, with a stub server and the user's
 * position stored in setUp. It checks that the fragment fetches the quake, shows its place and
 * distance, and centres the map on it. The place text becoming non-empty is the signal that the
 * detail has loaded.
 */
package cn.drabevex.earthquake.map.amap;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import stubserver.StubServer;

/** The AMap quake detail (on the AMap stand-in), opened with a quake's id. */
@RunWith(RobolectricTestRunner.class)
public class AMapEarthquakeDetailFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = QuakeTesting.startServer(context);
        LocationUtils2.setUserLat(context, 30.66);
        LocationUtils2.setUserLng(context, 104.06);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMapCentresOnTheServersQuakeAndGivesItsDistanceFromTheUser() {
        AMapEarthquakeDetailFragment fragment = new AMapEarthquakeDetailFragment();
        // Only the id is given, so the place, position and distance can only come from the
        // server's reply.
        fragment.put("id", "1003");
        EasyActivity activity = QuakeTesting.host(fragment);
        TextView place = activity.findViewById(R.id.earthquake_detail_place);
        await(() -> place.getText().length() > 0);

        assertEquals("新疆喀什地区莎车县(正式测定)", place.getText().toString());
        // mMap is read directly from the fragment, and its camera target must match quake 1003's
        // coordinates to within 1e-9.
        CameraPosition camera = fragment.mMap.getCameraPosition();
        assertEquals(38.42, camera.target.latitude, 1e-9);
        assertEquals(77.18, camera.target.longitude, 1e-9);
        // From Chengdu; above 100 km no decimal is shown.
        assertEquals("距离: 2598公里", ((TextView) activity.findViewById(R.id.earthquake_detail_distance)).getText().toString());
    }
}
