/*
 * Runs the shared map screen tests against the AMap fragments by supplying them and an AMap tapAt.
 * It adds a check that each stored map type is read back unchanged.
 */
package cn.drabevex.earthquake.map.amap;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.earthquake.map.MapScreensTest;
import cn.drabevex.earthquake.util.EarthquakeUtils;

/** The AMap quake and shelters maps (on the AMap stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AMapScreensTest extends MapScreensTest {

    @Override
    protected Fragment newMapFragment() {
        return new AMapMapFragment();
    }

    @Override
    protected Fragment newRefugeFragment() {
        return new AMapToolRefugeFragment();
    }

    @Override
    protected void tapAt(Fragment fragment, double lat, double lng) {
        // Both fragments are cast to AMapBaseFragment, so both must extend it for tapAt to reach
        // mMap and mMapView.
        AMapBaseFragment map = (AMapBaseFragment) fragment;
        LatLng place = new LatLng(lat, lng);
        // Zoom 18 spreads the markers apart, so a tap near one point can only hit the marker
        // standing there.
        map.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 18));
        // The projection gives the place's pixel position inside the map view, which is where the
        // tap is dispatched.
        Point point = map.mMap.getProjection().toScreenLocation(place);
        // An AMap marker's icon stands on its point.
        tap(map.mMapView, point.x, point.y - 5);
    }

    @Test
    public void aStoredMapTypeIsUsedWhenItsSdkIsThere() {
        // Each set is followed by a get, and all three types must come back as stored rather than
        // replaced by another type.
        EarthquakeUtils.setMapTypeValue(context, "amap");
        assertEquals("amap", EarthquakeUtils.getMapTypeValue(context));
        EarthquakeUtils.setMapTypeValue(context, "tmap");
        assertEquals("tmap", EarthquakeUtils.getMapTypeValue(context));
        EarthquakeUtils.setMapTypeValue(context, "gmap");
        assertEquals("gmap", EarthquakeUtils.getMapTypeValue(context));
    }
}
