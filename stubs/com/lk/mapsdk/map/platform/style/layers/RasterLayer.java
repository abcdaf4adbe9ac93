// Stand-in for the LK map SDK's RasterLayer: a raster layer kept as data (see Layer).
package com.lk.mapsdk.map.platform.style.layers;

public class RasterLayer extends Layer {

    public RasterLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
