// Stand-in for the LK map SDK's TileSet: a tile URL template and its zoom range, bounds and
// centre.
package com.lk.mapsdk.map.platform.style.sources;

import com.lk.mapsdk.base.mapapi.model.LatLng;

public class TileSet {
    public final String tileJson;
    public final String[] tiles;
    public int minZoom;
    public int maxZoom = 22;
    public float[] bounds;
    public LatLng center;

    public TileSet(String tileJson, String... tiles) {
        this.tileJson = tileJson;
        this.tiles = tiles;
    }

    public void setMinZoom(int minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setBounds(float left, float bottom, float right, float top) {
        this.bounds = new float[]{left, bottom, right, top};
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }
}
