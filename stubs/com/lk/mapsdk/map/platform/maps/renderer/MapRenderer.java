// Stand-in for the LK map SDK's MapRenderer: the render loop's lifecycle and frame-rate cap. The
// engine that would draw each frame is not loaded, so no frame is drawn.
package com.lk.mapsdk.map.platform.maps.renderer;

public abstract class MapRenderer {
    public boolean started;
    public boolean resumed;
    public boolean destroyed;
    public int maximumFps;

    public void onStart() {
        started = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void setMaximumFps(int fps) {
        maximumFps = fps;
    }
}
