/*
 * Adds a Google MapView to the shared location logic. The view is created in onViewCreated, the
 * GoogleMap arrives asynchronously after onInitData, and the resume, pause, destroy and save-state
 * lifecycle calls are forwarded to the MapView. Forwarding that touches the map waits until mMap
 * is set.
 */
package cn.drabevex.earthquake.map.gmap;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.drabevex.earthquake.map.MapBaseFragment;
import cn.drabevex.easyandroid.util.system.LocationUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

public class GMapBaseFragment extends MapBaseFragment {
    protected MapView mMapView;
    protected GoogleMap mMap;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMapView = new MapView(getContext());
        mMapView.onCreate(savedInstanceState);
    }

    /**
     * Also resumes the view straight away if the fragment is already visible, because onResume may
     * have run before the map was ready.
     */
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        if (mMapView != null && mMap != null && getUserVisibleHint()) {
            mMapView.onResume();
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
        if (mMapView != null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    GMapBaseFragment.this.onMapReady(googleMap);
                }
            });
            // Location starts 100 ms later, after the current work on this thread, and only when a
            // MapView exists.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLocation();
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does not resume the map even though the fragment itself resumed.
        if(mMapView != null && mMap != null && getUserVisibleHint()) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMapView != null && mMap != null) {
            mMapView.onPause();
            // Turns off the map's own my-location layer while paused.
            mMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // The base call unregisters location updates before the MapView is destroyed.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startLocation() {
        super.startLocation();
        // After the base check flow runs, the map's built-in my-location layer is kept off, but
        // only once the map is ready and a GPS provider exists.
        if (LocationUtils.hasGPSLocationProvider(activity) && mMap != null) {
            mMap.setMyLocationEnabled(false);
        }
    }
}
