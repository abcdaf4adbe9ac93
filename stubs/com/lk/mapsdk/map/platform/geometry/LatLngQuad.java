// Stand-in for the LK map SDK's LatLngQuad: the four corners of an image on the map.
package com.lk.mapsdk.map.platform.geometry;

import com.lk.mapsdk.base.mapapi.model.LatLng;

public class LatLngQuad {
    public final LatLng topLeft;
    public final LatLng topRight;
    public final LatLng bottomRight;
    public final LatLng bottomLeft;

    public LatLngQuad(LatLng topLeft, LatLng topRight, LatLng bottomRight, LatLng bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }
}
