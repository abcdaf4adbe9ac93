// Stand-in for the LK map SDK's HeatmapLayer: a heatmap layer kept as data (see Layer).
package com.lk.mapsdk.map.platform.style.layers;

public class HeatmapLayer extends Layer {

    public HeatmapLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
