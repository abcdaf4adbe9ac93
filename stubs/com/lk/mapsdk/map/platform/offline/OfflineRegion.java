// Stand-in for the LK map SDK's OfflineRegion: a region of the engine's offline database.
package com.lk.mapsdk.map.platform.offline;

public class OfflineRegion {
    public final long id;
    public final byte[] metadata;

    public OfflineRegion(long id, byte[] metadata) {
        this.id = id;
        this.metadata = metadata;
    }
}
