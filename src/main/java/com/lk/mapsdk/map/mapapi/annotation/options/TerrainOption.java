/*
 * Holds settings for a terrain layer as public fields with plain getters and setters: a source id,
 * zoom bounds, a tile string array and a height exaggeration factor. Unlike the other option
 * classes here it does not extend BaseVisualizationOptions, and no setter validates its input.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

public class TerrainOption {
    public String sourceId;
    public int minZoom;
    public int maxZoom;
    /**
     * Defaults to 1.0; setExaggeration accepts any float.
     */
    public float exaggeration = 1.0f;
    public String[] tiles;

    public float getExaggeration() {
        return exaggeration;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String[] getTiles() {
        return tiles;
    }

    public void setExaggeration(float exaggeration) {
        this.exaggeration = exaggeration;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setMinZoom(int minZoom) {
        this.minZoom = minZoom;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTiles(String[] tiles) {
        this.tiles = tiles;
    }
}
