/*
 * Collects the inputs for a clustered marker view: the points to group, the clustering radius, a
 * maximum zoom level, and the look of each item (background color, icon, radius, text color and
 * text size). Setters return this for chaining. markerPoints rejects null or empty lists and
 * maxZoom clamps into 2..22, while the other setters store values as given.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;

import java.util.List;

public final class ClusterOptions {

    /**
     * 集散点集合
     */
    public List<LatLng> markerPoints;

    /**
     * 集散视图的背景色
     */
    @ColorInt
    public int backgroundColor = Color.BLUE;

    /**
     * 集散视图的背景图标
     */
    public BitmapDescriptor itemIcon;

    /**
     * 单个的点集散文字颜色
     */
    @ColorInt
    public int itemTextColor = Color.WHITE;

    /**
     * 集散点集散半径
     */
    public int radius = 50;

    /**
     * 单个点的半径
     */
    public int itemRadius = 18;

    /**
     * 单个点的文字大小
     */
    public int itemTextSize = 12;

    /**
     * 最大的显示级别
     */
    public int maxZoom;

    /**
     * 设置背景顔色
     */
    public ClusterOptions backgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public BitmapDescriptor getItemIcon() {
        return itemIcon;
    }

    public int getItemRadius() {
        return itemRadius;
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public int getItemTextSize() {
        return itemTextSize;
    }

    @NonNull
    public List<LatLng> getMarkerPoints() {
        return markerPoints;
    }

    /**
     * maxZoom stays 0 until maxZoom(...) is called, which is below the 2..22 range that setter
     * enforces.
     */
    public int getMaxZoom() {
        return maxZoom;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * 设置集散视图Marker点图标
     */
    public ClusterOptions itemIcon(BitmapDescriptor itemIcon) {
        this.itemIcon = itemIcon;
        return this;
    }

    /**
     * 设置集散视图的图标半径
     */
    public ClusterOptions itemRadius(@IntRange(from = 10) int radius) {
        // IntRange(from = 10) is a lint hint only; smaller values are stored as given.
        this.itemRadius = radius;
        return this;
    }

    /**
     * 单个点的字体大小设置， 默认为 12
     *
     */
    public ClusterOptions itemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
        return this;
    }

    /**
     * 设置集散点集合数据
     */
    public ClusterOptions markerPoints(@NonNull List<LatLng> markerPoints) {
        // Checks null before isEmpty, so a null list throws IllegalArgumentException rather than
        // NullPointerException. The caller's list reference itself is stored.
        if (markerPoints == null || markerPoints.isEmpty()) {
            throw new IllegalArgumentException("LKMapSDKException: Marker points must not be empty, please check");
        }
        this.markerPoints = markerPoints;
        return this;
    }

    /**
     * 设置集散视图的最大聚合级别
     * 2~22
     */
    public ClusterOptions maxZoom(int zoom) {
        // Raises values below 2 first, then caps at 22: 1 becomes 2, 30 becomes 22, and 15 stays
        // 15.
        zoom = zoom < 2 ? 2 : zoom;
        maxZoom = zoom > 22 ? 22 : zoom;
        return this;
    }

    /**
     * 设置集散视图的半径
     */
    public ClusterOptions radius(@IntRange(from = 30) int radius) {
        // IntRange(from = 30) is not checked at runtime; the default is 50.
        this.radius = radius;
        return this;
    }

    /**
     * 设置单个点的字体颜色， 默认为白色
     *
     */
    public ClusterOptions textColor(@ColorInt int textColor) {
        // Writes itemTextColor, which is read back by getItemTextColor; the setter name differs
        // from both.
        this.itemTextColor = textColor;
        return this;
    }

}
