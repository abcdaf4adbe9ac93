// Stand-in for the LK map SDK's MapGLSurfaceView: the surface the engine draws the map into. No
// engine is loaded here, so it is a plain SurfaceView with no GL thread.
package com.lk.mapsdk.map.platform.maps.renderer.glsurfaceview;

import android.content.Context;
import android.view.SurfaceView;

public class MapGLSurfaceView extends SurfaceView {

    public MapGLSurfaceView(Context context) {
        super(context);
    }
}
