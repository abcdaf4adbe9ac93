/*
 * Helpers for the LK map screen tests. sdkInt fakes the device's API level through Robolectric
 * reflection, itemMarkers reads the markers straight from the map's annotation controller, and tap
 * drives a real touch sequence on the map view. Tests call sdkInt before hosting a screen and
 * restore it afterwards.
 */
package cn.drabevex.earthquake.map.lkmap;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.camera.MapStatusUpdateFactory;
import com.lk.mapsdk.map.mapapi.map.LKMap;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the LK map screen tests share: an older device (the screens make their map below API 34), the markers, a tap. */
public class LKMapTesting {

    public static void sdkInt(int sdkInt) {
        // This overwrites the static Build.VERSION.SDK_INT for the whole test process until it is
        // set again, which is why each tearDown resets it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
    }

    /** The map's markers that stand for a list item (their extend data is its index). */
    public static List<Marker> itemMarkers(LKMap map) {
        List<Marker> markers = new ArrayList<>();
        // Every annotation is cast to Marker, so any other annotation type here would throw.
        // Markers without extend data are left out.
        for (Object overlay : map.annotationController.symbolManager.annotations.values()) {
            if (((Marker) overlay).getExtendData() != null) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** Centres the map on a position at street zoom and taps a finger there. */
    public static void tap(View mapView, LKMap map, LatLng position) {
        // The screen settles first (its location start, 100 ms after it shows, can resize the map).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Moving the camera first keeps the target inside the view before its pixel is looked up.
        map.setMapStatus(MapStatusUpdateFactory.buildUpdateByCenterAndZoom(position, 14));
        // pixelForLatLng gives view coordinates, which is the frame that MotionEvent.obtain and
        // dispatchTouchEvent expect.
        PointF p = map.nativeMap.pixelForLatLng(position);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // Both events share down time t, the up comes 50 ms later, and the point does not move, so
        // the view sees a short press rather than a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Idling lets the map's click handling, and anything it posts such as starting an activity
        // or filling a card, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
