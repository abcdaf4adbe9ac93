// Stand-in for the LK map SDK's GeoJSON geometry (shaped as Mapbox's): Point, LineString, Polygon.
package com.lk.mapsdk.map.platform.geojson;

import com.google.gson.JsonObject;

public interface Geometry {
    String type();

    /** {"type": ..., "coordinates": ...} */
    JsonObject toJsonObject();
}
