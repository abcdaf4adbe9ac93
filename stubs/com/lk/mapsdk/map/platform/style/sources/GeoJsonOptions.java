// Stand-in for the LK map SDK's GeoJsonOptions: the options of a GeoJSON source, kept by name.
package com.lk.mapsdk.map.platform.style.sources;

import java.util.HashMap;

/**
 * Each with-method stores one option under its style key and returns this for chaining.
 */
public class GeoJsonOptions extends HashMap<String, Object> {

    public GeoJsonOptions withMaxZoom(int maxZoom) {
        put("maxzoom", maxZoom);
        return this;
    }

    public GeoJsonOptions withCluster(boolean cluster) {
        put("cluster", cluster);
        return this;
    }

    public GeoJsonOptions withClusterMaxZoom(int clusterMaxZoom) {
        put("clusterMaxZoom", clusterMaxZoom);
        return this;
    }

    public GeoJsonOptions withClusterRadius(int clusterRadius) {
        put("clusterRadius", clusterRadius);
        return this;
    }

    public GeoJsonOptions withLineMetrics(boolean lineMetrics) {
        put("lineMetrics", lineMetrics);
        return this;
    }

    public GeoJsonOptions withOverlap(boolean overlap) {
        put("overlap", overlap);
        return this;
    }
}
