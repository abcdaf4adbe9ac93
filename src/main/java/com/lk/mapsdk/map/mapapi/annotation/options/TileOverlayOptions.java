package com.lk.mapsdk.map.mapapi.annotation.options;

import android.text.TextUtils;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.mapapi.model.LatLngBounds;

/**
 * Class used to define options for a tile overlay
 * <p>
 */

public final class TileOverlayOptions {
    /**
     * Fields are public, so direct assignment skips the checks in onlineDataUrl and in the level
     * setters.
     */
    public LatLng center;
    public String onlineDataUrl;
    /**
     * Display levels default to 2..22, the same bounds the setters clamp to.
     */
    public int maxDisplayLevel = 22;
    public int minDisPlayLevel = 2;
    public int tileSize = 256;
    public float opacity = 1.0f;
    /**
     * Null unless latLngBounds() is called.
     */
    public LatLngBounds latLngBounds;

    /**
     * Create tile overlay options
     */
    public TileOverlayOptions() { }

    /**
     * Set center point
     *
     * @param center Center point.
     * @return Tile overlay options
     */
    public TileOverlayOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /**
     * Get center point
     *
     * @return Center point.
     */
    public LatLng getCenter() {
        return center;
    }

    /**
     * Get latitude longitude bounds
     *
     * @return bound
     */
    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    /**
     * Get the maximum display level.
     *
     * @return The maximum display level.
     */
    public int getMaxDisplayLevel() {
        return maxDisplayLevel;
    }

    /**
     * Get the minimum display level.
     *
     * @return The minimum display level.
     */
    public int getMinDisPlayLevel() {
        return minDisPlayLevel;
    }

    /**
     * Get online data url
     *
     * @return The online data url
     */
    public String getOnlineDataUrl() {
        return onlineDataUrl;
    }

    /**
     * Get pixel opacity
     *
     * @return pixel opacity
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * Get tile size
     *
     * @return The tile size
     */
    public int getTileSize() {
        return tileSize;
    }

    /**
     * Set the latitude longitude location frame
     *
     * @param latLngBounds Show location range.
     * @return Tile overlay options
     */
    public TileOverlayOptions latLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
        return this;
    }

    /**
     * Set the maximum display level val:[2,22]
     *
     * @param maxDisplayLevel The maximum display level.
     * @return tile overlay options
     */
    public TileOverlayOptions maxDisplayLevel(int maxDisplayLevel) {
        // Out-of-range values are clamped, not rejected. For example, 30 becomes 22 and 0 becomes
        // 2.
        if (maxDisplayLevel > 22) {
            maxDisplayLevel = 22;
        }
        if (maxDisplayLevel < 2) {
            maxDisplayLevel = 2;
        }
        this.maxDisplayLevel = maxDisplayLevel;
        return this;
    }

    /**
     * Set the minimum display level  val:[2,22]
     * @param minDisPlayLevel The minimum display level.
     * @return tile overlay options
     */
    public TileOverlayOptions minDisPlayLevel(int minDisPlayLevel) {
        // Clamped on its own. Neither level setter compares the minimum with the maximum.
        if (minDisPlayLevel > 22) {
            minDisPlayLevel = 22;
        }
        if (minDisPlayLevel < 2) {
            minDisPlayLevel = 2;
        }
        this.minDisPlayLevel = minDisPlayLevel;
        return this;
    }

    /**
     * Set online data url
     *
     * @param onlineDataUrl The online data url
     * @return tile overlay options
     */
    public TileOverlayOptions onlineDataUrl(String onlineDataUrl) {
        // A null or empty URL is rejected with IllegalArgumentException.
        if (TextUtils.isEmpty(onlineDataUrl)) {
            throw new IllegalArgumentException("LKMapSDKException: Tile overlay url is empty, please check");
        }
        // Only the presence of each substring is checked, so the order and position of the
        // placeholders are not enforced.
        if (!(onlineDataUrl.contains("{x") && onlineDataUrl.contains("{y}") && onlineDataUrl.contains("{z}"))) {
            throw new IllegalArgumentException("LKMapSDKException: Tile overlay url is invalid, please check");
        }
        this.onlineDataUrl = onlineDataUrl;
        return this;
    }

    /**
     * Set the pixel opacity
     *
     * @param opacity pixel opacity
     * @return tile overlay options
     */
    public TileOverlayOptions opacity(float opacity) {
        // Opacity and tile size are stored without a range check.
        this.opacity = opacity;
        return this;
    }

    /**
     * Set tile size
     *
     * @param tileSize  The tile size
     * @return tile overlay options
     */
    public TileOverlayOptions tileSize(int tileSize) {
        this.tileSize = tileSize;
        return this;
    }
}
