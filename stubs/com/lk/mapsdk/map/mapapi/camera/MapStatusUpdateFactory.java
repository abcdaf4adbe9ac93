// Stand-in for the LK map SDK's MapStatusUpdateFactory.
package com.lk.mapsdk.map.mapapi.camera;

import com.lk.mapsdk.base.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

    public static MapStatusUpdate buildUpdateByCenter(LatLng center) {
        return new MapStatusUpdate(center, null, 0);
    }

    public static MapStatusUpdate buildUpdateByCenterAndZoom(LatLng center, float zoom) {
        return new MapStatusUpdate(center, zoom, 0);
    }

    public static MapStatusUpdate buildUpdateByZoomLevel(float zoom) {
        return new MapStatusUpdate(null, zoom, 0);
    }

    public static MapStatusUpdate buildUpdateByZoomIn() {
        return new MapStatusUpdate(null, null, 1);
    }

    public static MapStatusUpdate buildUpdateByZoomOut() {
        return new MapStatusUpdate(null, null, -1);
    }
}
