/*
 * Holds settings for a tiled satellite layer as public fields with getter and setter pairs, adding
 * to what BaseVisualizationOptions provides. No setter checks its value, so sourceId and tiles
 * start null and both zoom bounds start at 0 until set.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

public class SatelliteOption extends BaseVisualizationOptions {
    public String sourceId;
    public int minZoom;
    public int maxZoom;
    /**
     * Starts at 256; setTileSize replaces it with any value, zero or negative included.
     */
    public int tileSize = 256;
    public String[] tiles;

    public int getMaxZoom() {
        return maxZoom;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getTileSize() {
        return tileSize;
    }

    public String[] getTiles() {
        return tiles;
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

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    public void setTiles(String[] tiles) {
        this.tiles = tiles;
    }
}
