/*
 * Holds the settings for one tile overlay fetched from an online tile URL template: the URL, the
 * range of levels it shows at, opacity, tile size, an optional center and bounds, and an id. The
 * level setters clamp their input into 2 to 22. The URL setter throws IllegalArgumentException for
 * a template it cannot use, before anything is stored. Every field is also public, so a direct
 * field write skips those checks. Values read back through the getters are only sure to be in
 * range when the setters were used.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import android.text.TextUtils;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.mapapi.model.LatLngBounds;

/**
 * 瓦片覆盖层
 */
public final class TileOverlay {

    /**
     * 中心点
     */
    public LatLng center;

    /**
     * 边界
     */
    public LatLngBounds latLngBounds;

    /**
     * 最大显示层级
     */
    public int maxDisplayLevel = 22;

    /**
     * 最小显示层级
     */
    public int minDisplayLevel = 2;

    /**
     * 在线数据集 url，须包含 {x}、{y}、{z} 占位符
     */
    public String onlineDataUrl;

    /**
     * 透明度
     */
    public float opacity = 1.0f;

    /**
     * 地图覆盖物id
     */
    public String tileOverlayId;

    /**
     * 瓦片的尺寸
     */
    public int tileSize = 256;

    public LatLng getCenter() {
        return center;
    }

    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    public int getMaxDisplayLevel() {
        return maxDisplayLevel;
    }

    public int getMinDisPlayLevel() {
        return minDisplayLevel;
    }

    public String getOnlineDataUrl() {
        return onlineDataUrl;
    }

    public float getOpacity() {
        return opacity;
    }

    public String getTileOverlayId() {
        return tileOverlayId;
    }

    public int getTileSize() {
        return tileSize;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setLatLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    /**
     * Clamps into 2..22 in two steps: first caps at 22, then raises to 2, so 30 becomes 22 and 0
     * becomes 2. It is not compared with minDisplayLevel.
     */
    public void setMaxDisplayLevel(int maxDisplayLevel) {
        maxDisplayLevel = maxDisplayLevel > 22 ? 22 : maxDisplayLevel;
        this.maxDisplayLevel = maxDisplayLevel < 2 ? 2 : maxDisplayLevel;
    }

    /**
     * Same 2..22 clamp as the max setter, so -1 becomes 2 and 40 becomes 22. The result is not
     * compared with maxDisplayLevel.
     */
    public void setMinDisPlayLevel(int minDisplayLevel) {
        minDisplayLevel = minDisplayLevel > 22 ? 22 : minDisplayLevel;
        this.minDisplayLevel = minDisplayLevel < 2 ? 2 : minDisplayLevel;

    }

    /**
     * Null or empty input throws first. Otherwise the template must contain "{x", "{y}" and "{z}"
     * as substrings, so "/{z}/{x}/{y}.png" passes and a template lacking "{z}" throws. The field
     * keeps its old value on either throw.
     */
    public void setOnlineDataUrl(String onlineDataUrl) {
        if (TextUtils.isEmpty(onlineDataUrl)) {
            throw new IllegalArgumentException("LKMapSDKException: Tile overlay url is empty, please check");
        } else if (!(onlineDataUrl.contains("{x") && onlineDataUrl.contains("{y}") && onlineDataUrl.contains("{z}"))) {
            throw new IllegalArgumentException("LKMapSDKException: Tile overlay url is invalid, please check");
        }
        this.onlineDataUrl = onlineDataUrl;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setTileOverlayId(String tileOverlayId) {
        this.tileOverlayId = tileOverlayId;
    }

    /**
     * Stored without validation; the default is 256.
     */
    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }
}
