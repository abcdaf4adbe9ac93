// Stand-in for the LK map SDK's PrebuiltSource: the tile set of prebuilt 3D buildings.
package com.lk.mapsdk.map.platform.style.sources;

public class PrebuiltSource extends Source {
    public final TileSet tileSet;

    public PrebuiltSource(String id, TileSet tileSet) {
        super(id);
        this.tileSet = tileSet;
    }
}
