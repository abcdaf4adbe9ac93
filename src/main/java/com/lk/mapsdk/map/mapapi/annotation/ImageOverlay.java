/*
 * Holds the settings of an image overlay loaded from a URL: its URL, geographic bounds, id,
 * opacity and display zoom range. Setters store the values; the level setters clamp to 2..22 and
 * the URL setter rejects empty input. The fields are public, so direct writes skip those checks.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import android.text.TextUtils;

import com.lk.mapsdk.base.mapapi.model.LatLngBounds;

/**
 * <p>
 *     网络图片覆盖物对象，封装了图片所描述的LatLngBounds、显示等级等信息
 * </p>
 */

public final class ImageOverlay {

    public String onlineDataUrl;
    public LatLngBounds latLngBounds;
    public String imageOverlayId;
    /**
     * Defaults to fully opaque.
     */
    public float opacity = 1.0f;

    public int maxDisplayLevel = 22;
    public int minDisplayLevel = 2;

    public ImageOverlay(){}

    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    /**
     * @return 返回图像在线地址
     */
    public String getOnlineDataUrl() {
        return onlineDataUrl;
    }
    /**
     * @param onlineDataUrl 设置图片在线地址
     */
    public void setOnlineDataUrl(String onlineDataUrl) {
        // TextUtils.isEmpty is true for both null and "", so either one throws.
        if (TextUtils.isEmpty(onlineDataUrl)){
            throw new IllegalArgumentException("LKMapSDKException: Image overlay url is empty, please check");
        }
        this.onlineDataUrl = onlineDataUrl;
    }


    public void setLatLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    public String getImageOverlayId() {
        return imageOverlayId;
    }

    public void setImageOverlayId(String imageOverlayId) {
        this.imageOverlayId = imageOverlayId;
    }

    /**
     * @param opacity 图片透明度
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * @return 当前覆盖物图片透明度
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * @param maxDisplayLevel 最大显示级别，有效值为[2-22]，小于2设置为2，大于22设置为22
     */
    public void setMaxDisplayLevel(int maxDisplayLevel) {
        // Clamps to [2,22]: 25 becomes 22, 0 becomes 2 and 15 stays 15.
        if (maxDisplayLevel > 22)
            maxDisplayLevel = 22;
        if (maxDisplayLevel < 2)
            maxDisplayLevel = 2;

        this.maxDisplayLevel = maxDisplayLevel;
    }

    /**
     * @return 获取当前最大显示级别，默认为22
     */
    public int getMaxDisplayLevel() {
        return maxDisplayLevel;
    }


    /**
     * @param minDisplayLevel 最小显示级别，有效值为[2-22]，小于2设置为2，大于22设置为22
     */
    public void setMinDisPlayLevel(int minDisplayLevel) {

        // Same clamp as setMaxDisplayLevel; each level is clamped on its own, without checking the
        // other.
        if (minDisplayLevel > 22)
            minDisplayLevel = 22;
        if (minDisplayLevel < 2)
            minDisplayLevel = 2;

        this.minDisplayLevel = minDisplayLevel;
    }

    /**
     * @return 获取当前最小显示级别，默认为2
     */
    public int getMinDisPlayLevel() {
        return minDisplayLevel;
    }
}
