/*
 * Checks the LK map shelters screen against the stub server. With a fake API 33 device and a
 * Chengdu user position, hosting the fragment should produce one item marker per shelter inside
 * the search radius. Tapping a marker should fill the info card with that shelter's name and
 * distance. The API level is restored and the server stopped after each test.
 */
package cn.drabevex.earthquake.map.lkmap;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static cn.drabevex.earthquake.QuakeTesting.host;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.lk.mapsdk.base.mapapi.model.LatLng;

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

/** The shelters map on the LK map: the server's shelters near the user are marked; a marker tap shows its card. */
@RunWith(RobolectricTestRunner.class)
public class LKMapToolRefugeFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // This is set before the fragment is hosted so that the screen builds its map.
        LKMapTesting.sdkInt(33);
        server = QuakeTesting.startServer(context);
        LocationUtils2.setUserLat(context, 30.66);
        LocationUtils2.setUserLng(context, 104.06);
    }

    @After
    public void tearDown() {
        server.stop();
        LKMapTesting.sdkInt(35);
    }

    @Test
    public void marksTheSheltersNearTheUserAndATapShowsItsCard() {
        LKMapToolRefugeFragment fragment = new LKMapToolRefugeFragment();
        EasyActivity activity = host(fragment);
        // Chengdu's four shelters; Lushan's is 125 km away, beyond the search's 50 km.
        await(() -> fragment.mMap != null && LKMapTesting.itemMarkers(fragment.mMap).size() == 4);

        // The coordinates must equal one shelter's exactly for the tap to land on its marker. The
        // card then names that shelter.
        LKMapTesting.tap(fragment.mMapView, fragment.mMap, new LatLng(30.716, 104.123));
        assertEquals("北湖公园应急避难场所", ((TextView) activity.findViewById(R.id.tool_refuge_map_info_network_name)).getText().toString());
        // The distance text is a metre value formatted by the screen, so it depends on the user
        // position stored in setUp.
        assertEquals("距离：8664.0米", ((TextView) activity.findViewById(R.id.tool_refuge_map_info_distance)).getText().toString());
    }
}
