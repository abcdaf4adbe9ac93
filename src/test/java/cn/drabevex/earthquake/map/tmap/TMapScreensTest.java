/*
 * Runs the shared map-screen tests of MapScreensTest with the Tencent map fragments. The two
 * factory methods supply the quake and shelters screens, and tapAt turns a coordinate into a tap
 * on the map view.
 */
package cn.drabevex.earthquake.map.tmap;

import android.graphics.Point;

import androidx.fragment.app.Fragment;

import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.earthquake.map.MapScreensTest;

/** The Tencent map quake and shelters maps (on the Tencent map stand-in). */
@RunWith(RobolectricTestRunner.class)
public class TMapScreensTest extends MapScreensTest {

    @Override
    protected Fragment newMapFragment() {
        return new TMapMapFragment();
    }

    @Override
    protected Fragment newRefugeFragment() {
        return new TMapToolRefugeFragment();
    }

    @Override
    protected void tapAt(Fragment fragment, double lat, double lng) {
        TMapBaseFragment map = (TMapBaseFragment) fragment;
        LatLng place = new LatLng(lat, lng);
        // The camera moves first, so the projection below works on the view centred on the place
        // at zoom 18.
        map.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 18));
        Point point = map.mMap.getProjection().toScreenLocation(place);
        // tap comes from the base class and takes screen pixels on the map view.
        tap(map.mMapView, point.x, point.y);
    }
}
