/*
 * Lists the coordinate systems the SDK can return, each carrying a fixed integer code exposed both
 * as the public value field and through getValue.
 */
package com.lk.mapsdk.base.mapapi.model;

/**
 *  坐标系枚举类
 */

public enum CoordType {
    /**
     * GPS经纬度坐标
     */
    WGS84(1),
    /**
     * 国测局加密经纬度坐标
     */
    GCJ02(2),
    /**
     * 百度经纬度坐标
     */
    BD09(3);

    public final int value;

    CoordType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
