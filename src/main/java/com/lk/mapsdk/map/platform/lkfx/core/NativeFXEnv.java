/*
 * Holds a native environment handle that the constructor creates and finalize releases. initFXEnv
 * must be called after construction: it sets up the environment and then the renderer, and only
 * then asks native code for a model loader on the given path.
 */
package com.lk.mapsdk.map.platform.lkfx.core;

import com.lk.mapsdk.map.platform.lkfx.util.NativeModelLoader;

public class NativeFXEnv {

    // Used by native code
    public long nativePtr = 0L;

    public NativeModelLoader modelLoader;

    private native void nativeInitialize();

    private native void nativeDestroy();

    private native void initEnv();

    private native void initRender();

    private native NativeModelLoader createModelLoader(String filePath);

    public NativeFXEnv() {
        nativeInitialize();
    }

    @Override
    public void finalize() {
        nativeDestroy();
    }

    public void initFXEnv(String path) {
        initEnv();
        initRender();
        // modelLoader stays null until this runs, and each call replaces it with a new loader.
        modelLoader = createModelLoader(path);
    }
}
