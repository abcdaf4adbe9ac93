// Stand-in for the LK map SDK's MapStatusUpdate: a camera change (new centre, zoom level or
// zoom step) for LKMap.setMapStatus / animateMapStatus.
package com.lk.mapsdk.map.mapapi.camera;

import com.lk.mapsdk.base.mapapi.model.LatLng;

public final class MapStatusUpdate {
    public final LatLng center;
    public final Float zoom;
    public final float zoomBy;

    public MapStatusUpdate(LatLng center, Float zoom, float zoomBy) {
        this.center = center;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
