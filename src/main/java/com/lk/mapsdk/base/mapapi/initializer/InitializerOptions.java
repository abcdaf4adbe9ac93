/*
 * Holds the settings passed to SDK initialization, defaulting to GCJ02 coordinates with HTTPS on.
 * The setters return this so calls can be chained, and the public fields can also be set directly.
 */
package com.lk.mapsdk.base.mapapi.initializer;

import com.lk.mapsdk.base.mapapi.model.CoordType;

/**
 * 初始化options参数
 */
public final class InitializerOptions {

    public CoordType coordType;
    public boolean httpsEnable;

    public InitializerOptions() {
        coordType = CoordType.GCJ02;
        httpsEnable = true;
    }

    public CoordType getCoordType() {
        return coordType;
    }

    public boolean isHttpsEnable() {
        return httpsEnable;
    }

    /**
     * 设置用户返回坐标类型
     */
    public InitializerOptions setCoordType(CoordType coordType) {
        this.coordType = coordType;
        return this;
    }

    public InitializerOptions setHttpsEnable(boolean httpsEnable) {
        this.httpsEnable = httpsEnable;
        return this;
    }

}
