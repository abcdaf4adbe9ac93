// Stand-in for the LK map SDK's EngineManager: loads the map engine's native library through the
// SDK's NativeLoader. Where the library is not there (as here), NativeLoader logs the failure and
// the map runs on the Java stand-ins without the engine.
package com.lk.mapsdk.map.platform.maps;

import com.lk.mapsdk.base.platform.mapapi.initializer.NativeLoader;
import com.lk.mapsdk.base.platform.mapapi.util.VersionInfo;

public class EngineManager {

    public static synchronized void init() {
        NativeLoader.getInstance().loadLibrary(VersionInfo.getMapKitName());
    }
}
