package com.lk.mapsdk.map.mapapi.annotation.options;

import android.text.TextUtils;

import com.lk.mapsdk.base.mapapi.model.LatLngBounds;

/**
 * 图片覆盖物参数类
 */
public final class ImageOverlayOptions {

    /**
     * Field is public, so it may be assigned directly and skip the builder setters.
     */
    public LatLngBounds latLngBounds; // 图片覆盖范围的经纬度
    /**
     * The builder setter clamps to [2, 22]; direct field writes are not clamped.
     */
    public int maxDisplayLevel = 22; // 显示图片的最大zoom级别
    public int minDisPlayLevel = 2; // 显示图片的最小zoom级别
    public String onlineDataUrl; // 图片的地址
    public float opacity = 1; // 透明度，默认为1

    /**
     * 返回图片覆盖物位置
     *
     * @return 图片覆盖范围的经纬度
     */
    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    /**
     * 返回 最大的展示级别
     *
     * @return 最大的展示级别
     */
    public int getMaxDisplayLevel() {
        return maxDisplayLevel;
    }

    /**
     * 返回 最小的展示级别
     *
     * @return 最小的展示级别
     */
    public int getMinDisPlayLevel() {
        return minDisPlayLevel;
    }

    /**
     * 返回 图片地址
     *
     * @return 图片地址
     */
    public String getOnlineDataUrl() {
        return onlineDataUrl;
    }

    /**
     * 返回图片透明度
     *
     * @return 图片透明度
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * 设置图片覆盖范围的经纬度
     *
     * @param latLngBounds 图片覆盖范围的经纬度
     * @return 当前ImageOverlayOptions对象
     */
    public ImageOverlayOptions latLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
        return this;
    }

    /**
     * 设置图片最大的展示级别
     * 如果超出[2,22]的范围，则取最近的边界值
     *
     * @param maxDisplayLevel 图片最大的展示级别
     * @return 当前ImageOverlayOptions对象
     */
    public ImageOverlayOptions maxDisplayLevel(int maxDisplayLevel) {
        // Clamps rather than rejects, so 30 becomes 22 and 0 becomes 2. Nothing here keeps the max
        // at or above the min level.
        if(maxDisplayLevel > 22) maxDisplayLevel = 22;
        if(maxDisplayLevel < 2) maxDisplayLevel = 2;
        this.maxDisplayLevel = maxDisplayLevel;
        return this;
    }

    /**
     * 设置图片最小的展示级别
     * 如果超出[2,22]的范围，则取最近的边界值
     *
     * @param minDisPlayLevel 图片最小的展示级别
     * @return 当前ImageOverlayOptions对象
     */
    public ImageOverlayOptions minDisPlayLevel(int minDisPlayLevel) {
        // Same clamping as the max level, so -5 becomes 2 and 25 becomes 22.
        if(minDisPlayLevel > 22) minDisPlayLevel = 22;
        if(minDisPlayLevel < 2) minDisPlayLevel = 2;
        this.minDisPlayLevel = minDisPlayLevel;
        return this;
    }

    /**
     * 设置 图片地址
     *
     * @param onlineDataUrl 图片的地址
     */
    public ImageOverlayOptions onlineDataUrl(String onlineDataUrl) {
        // Rejects both null and "" with IllegalArgumentException, so a stored URL set through this
        // setter is never empty.
        if(TextUtils.isEmpty(onlineDataUrl)) throw new IllegalArgumentException(
                "LKMapSDKException: Image overlay url is empty, please check");
        this.onlineDataUrl = onlineDataUrl;
        return this;
    }

    /**
     * 设置图片透明度
     *
     * @param opacity 图片透明度
     * @return 当前ImageOverlayOptions对象
     */
    public ImageOverlayOptions opacity(float opacity) {
        // Stored as given, with no range check.
        this.opacity = opacity;
        return this;
    }

}
