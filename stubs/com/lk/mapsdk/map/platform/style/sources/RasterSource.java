// Stand-in for the LK map SDK's RasterSource: a tile set and its tile size.
package com.lk.mapsdk.map.platform.style.sources;

public class RasterSource extends Source {
    public final TileSet tileSet;
    public final int tileSize;

    public RasterSource(String id, TileSet tileSet, int tileSize) {
        super(id);
        this.tileSet = tileSet;
        this.tileSize = tileSize;
    }
}
