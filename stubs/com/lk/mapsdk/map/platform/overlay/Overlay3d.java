// Stand-in for the LK map SDK's Overlay3d: the base of the 3D overlays that live in the native
// engine (nativePtr is the engine's object, 0 here where the engine is not loaded).
package com.lk.mapsdk.map.platform.overlay;

import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.utils.ThreadUtils;

public abstract class Overlay3d {
    public long nativePtr;

    public Overlay3d() {
    }

    public Overlay3d(long ptr) {
        this.nativePtr = ptr;
    }

    public String getOverlayId(String prefix) {
        return MapIdCreator.createId(prefix);
    }

    public void checkThread() {
        ThreadUtils.checkThread("LK-Map-Overlay3d");
    }
}
