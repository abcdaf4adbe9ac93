/*
 * Wraps a native model loader that is initialized natively from a file path and released natively
 * in finalize.
 */
package com.lk.mapsdk.map.platform.lkfx.util;

public class NativeModelLoader {

    // Used by native code
    public long nativePtr = 0L;

    private native void nativeInitialize(String filePath);

    private native void nativeDestroy();

    public NativeModelLoader(String filePath) {
        nativeInitialize(filePath);
    }

    @Override
    public void finalize() {
        nativeDestroy();
    }
}
