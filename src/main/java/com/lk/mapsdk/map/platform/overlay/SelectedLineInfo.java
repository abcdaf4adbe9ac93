/*
 * Read-only handle to a selected line's native data. Its id, height, latitude and longitude each
 * come from a fresh native call made after a thread check.
 */
package com.lk.mapsdk.map.platform.overlay;

import com.lk.mapsdk.map.platform.maps.EngineManager;
import com.lk.mapsdk.map.platform.utils.ThreadUtils;

public class SelectedLineInfo {
    /**
     * Native handle; it stays 0 when the no-argument constructor is used.
     */
    public long nativePtr;

    static {
        // Runs when the class loads, before any native method here can be called.
        EngineManager.init();
    }

    public SelectedLineInfo() {
        checkThread();
    }

    public SelectedLineInfo(long ptr) {
        checkThread();
        this.nativePtr = ptr;
    }

    public void checkThread() {
        ThreadUtils.checkThread("LK-Map-Model-SelectedLineInfo");
    }

    /**
     * 获取线的高度
     * @return 线的高度
     */
    public double getGetHeight() {
        checkThread();
        return nativeGetHeight();
    }

    /**
     * 获取线的标识ID
     * @return 线的标识ID
     */
    public int getId() {
        checkThread();
        return nativeGetID();
    }

    /**
     * 获取线的纬度坐标
     * @return 线的纬度坐标
     */
    public double getLatitude() {
        checkThread();
        return nativeGetLatitude();
    }

    /**
     * 获取线的经度坐标
     * @return 线的经度坐标
     */
    public double getLongitude() {
        checkThread();
        return nativeGetLongitude();
    }

    public native double nativeGetHeight();

    public native int nativeGetID();

    public native double nativeGetLatitude();

    public native double nativeGetLongitude();
}
