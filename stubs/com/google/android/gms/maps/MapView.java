// Stand-in for the Google Maps SDK's MapView, whose renderer lives in the Google Play services app
// (on no machine here): a plain view holding its GoogleMap (the camera and the overlays the app
// adds). getMapAsync answers on the main thread after the call returns. It draws no tiles. A tap
// on it goes to the marker under the finger (GoogleMap.onTap); the camera is kept over
// onSaveInstanceState / onCreate as the SDK keeps it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState != null ? savedInstanceState.getDoubleArray("gmap_camera") : null;
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray("gmap_camera", map.camera());
    }

    // Nothing renders, so there is nothing to start, pause or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger's lift is read, as a tap. Drags and pinches neither pan nor zoom the
        // camera, unlike the SDK's gestures.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }
}
