// Stand-in for the LK map SDK's renderer on a MapGLSurfaceView (see MapRenderer).
package com.lk.mapsdk.map.platform.maps.renderer.glsurfaceview;

import android.content.Context;

import com.lk.mapsdk.map.platform.maps.renderer.MapRenderer;

public class GLSurfaceViewMapRenderer extends MapRenderer {
    public final MapGLSurfaceView surfaceView;
    public final String localIdeographFontFamily;

    public GLSurfaceViewMapRenderer(Context context, MapGLSurfaceView surfaceView, String localIdeographFontFamily) {
        this.surfaceView = surfaceView;
        this.localIdeographFontFamily = localIdeographFontFamily;
    }
}
