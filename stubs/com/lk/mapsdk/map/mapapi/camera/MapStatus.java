// Stand-in for the LK map SDK's MapStatus: the camera as LKMap reports it.
package com.lk.mapsdk.map.mapapi.camera;

import com.lk.mapsdk.base.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final double zoom;
    public final double rotate;
    public final double overlook;

    public MapStatus(LatLng target, double zoom, double rotate, double overlook) {
        this.target = target;
        this.zoom = zoom;
        this.rotate = rotate;
        this.overlook = overlook;
    }
}
