/*
 * Collects the parameters of a dot animation along a list of points: two circle radii, a fill
 * color and an optional custom icon. Setters store values as given and return this for chaining,
 * and the getters hand them back unchanged.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.util.List;

/**
 * 地图圆点动画配置
 */
public final class CircleIconTransitionOptions extends BaseVisualizationOptions {

    /**
     * 小圆的半径
     */
    public float smallCircleRadius = 3.4f;

    /**
     * 大圆的半径
     */
    public float bigCircleRadius = 14.0f;

    /**
     * 自定义动画
     */
    public BitmapDescriptor icon;

    /**
     * 几何面点集合
     */
    public List<LatLng> points;

    /**
     * 圆填充颜色
     */
    public int circleColor;

    /**
     * 设置大圆的半径
     */
    public CircleIconTransitionOptions bigCircleRadius(float radius) {
        this.bigCircleRadius = radius;
        return this;
    }

    /**
     * 设置小圆的圆填充颜色
     *
     */
    public CircleIconTransitionOptions circleColor(@ColorInt int color) {
        // The field starts at 0, which as an ARGB color int is fully transparent, until this is
        // called.
        circleColor = color;
        return this;
    }

    public float getBigCircleRadius() {
        return bigCircleRadius;
    }

    @ColorInt
    public int getCircleColor() {
        return circleColor;
    }

    @Nullable
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * Returns null if points(...) was never called; the NonNull annotation does not enforce a
     * value.
     */
    @NonNull
    public List<LatLng> getPoints() {
        return points;
    }

    public float getSmallCircleRadius() {
        return smallCircleRadius;
    }

    /**
     * 设置图标
     *
     */
    public CircleIconTransitionOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * 设置轨迹几何点
     *
     */
    public CircleIconTransitionOptions points(@NonNull List<LatLng> points) {
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // through getPoints.
        this.points = points;
        return this;
    }

    /**
     * 设置小圆的半径
     *
     */
    public CircleIconTransitionOptions smallCircleRadius(float radius) {
        // Nothing ties this to the big radius. The defaults are 3.4 for the small circle and 14.0
        // for the big one.
        this.smallCircleRadius = radius;
        return this;
    }

}
