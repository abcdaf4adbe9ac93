// Stand-in for AMap's (高德) MapView of the 3D map SDK, whose renderer is an Android-only native
// library: a plain view holding its AMap (the camera and the overlays the app adds). It draws no
// tiles. A tap on it goes to the marker under the finger (AMap.onTap); the camera is kept over
// onSaveInstanceState / onCreate as the SDK keeps it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public AMap getMap() {
        return map;
    }

    public final void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState != null ? savedInstanceState.getDoubleArray("amap_camera") : null;
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray("amap_camera", new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    // Nothing renders, so there is nothing to start, pause or free.
    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
    }

    /**
     * Only a lifted finger counts, as a tap where it rose. Unlike the SDK's map, dragging and
     * pinching never move the camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }
}
