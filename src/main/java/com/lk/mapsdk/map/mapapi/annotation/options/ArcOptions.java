/*
 * Builder for an arc overlay: callers chain setters that each return this, then getOverlay turns
 * the collected values into a new Arc. Start and end points, radian, color, dotted style, opacity,
 * draggable, width and visibility are copied into that Arc. Geometry and gradient are held here
 * and exposed only through their getters. No setter validates its input, so annotation bounds such
 * as the one on width are lint hints, not runtime checks.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Arc;
import com.lk.mapsdk.map.platform.annotationplug.Options;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.geojson.LineString;
import com.lk.mapsdk.map.platform.style.expressions.Expression;

/**
 * 弧线操作器
 */
public final class ArcOptions extends Options {

    /**
     * 弧线的弧度
     */
    public float radian = 10.0f;

    /**
     * 弧线的结束点
     */
    public LatLng end;

    /**
     * "gradient": ["interpolate", ["linear"], ["line-progress"], 0, "blue", 0.1, "royalblue", 0.3, "cyan", 0.5, "lime", 0.7, "yellow", 1, "red"]
     * 属性设置示例
     * <p>
     * "gradient": [
     * "interpolate",
     * ["linear"],
     * ["line-progress"],
     * 0, "blue",
     * 0.1, "royalblue",
     * 0.3, "cyan",
     * 0.5, "lime",
     * 0.7, "yellow",
     * 1, "red"
     * ]
     */
    public Expression gradient;

    /**
     * 几何线对象
     */
    public LineString geometry;

    /**
     * 透明度
     */
    public float opacity = 1.0f;

    /**
     * 弧线的开始点
     */
    public LatLng start;

    /**
     * 虚线显示
     */
    public boolean dottedLine = false;

    /**
     * 弧线可拖拽
     */
    public boolean draggable = false;

    /**
     * 弧线的填充颜色
     */
    public int color = Color.BLUE;

    /**
     * 弧线的线宽
     */
    public float width = 4;

    /**
     * 弧线是否可见
     */
    public boolean visibility = true;

    /**
     * 设置弧线的颜色
     */
    public ArcOptions color(@ColorInt int color) {
        this.color = color;
        return this;
    }

    /**
     * 设置虚线
     */
    public ArcOptions dottedLine(boolean isDottedLine) {
        this.dottedLine = isDottedLine;
        return this;
    }

    /**
     * 设置是否可拖拽
     */
    public ArcOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * 设置弧线的结束点
     */
    public ArcOptions end(LatLng end) {
        // Null is accepted; getOverlay passes whatever is stored straight to Arc.setEnd.
        this.end = end;
        return this;
    }

    /**
     * 配置线对象
     */
    public ArcOptions geometry(LineString geometry) {
        this.geometry = geometry;
        return this;
    }

    public int getColor() {
        return color;
    }

    public LatLng getEnd() {
        return end;
    }

    /**
     * Returns null until geometry(...) has been called, because the field has no default.
     */
    @NonNull
    public LineString getGeometry() {
        return geometry;
    }

    public Expression getGradient() {
        return gradient;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Builds a fresh Arc on each call, so two calls give two separate overlays. Primitive values
     * are read at call time, so later changes to this builder do not alter an Arc already
     * returned.
     */
    @Override
    public Overlay getOverlay() {
        Arc arc = new Arc();
        arc.setStart(start);
        arc.setEnd(end);
        arc.setRadian(radian);
        arc.setColor(color);
        arc.setDottedLine(dottedLine);
        arc.setOpacity(opacity);
        arc.setDraggable(draggable);
        arc.setWidth(width);
        arc.setVisibility(visibility);
        return arc;
    }

    public float getRadian() {
        return radian;
    }

    public LatLng getStart() {
        return start;
    }

    public float getWidth() {
        return width;
    }

    /**
     * "gradient": ["interpolate", ["linear"], ["line-progress"], 0, "blue", 0.1, "royalblue", 0.3, "cyan", 0.5, "lime", 0.7, "yellow", 1, "red"]
     * 属性设置示例
     * <p>
     * "gradient": [
     * "interpolate",
     * ["linear"],
     * ["line-progress"],
     * 0, "blue",
     * 0.1, "royalblue",
     * 0.3, "cyan",
     * 0.5, "lime",
     * 0.7, "yellow",
     * 1, "red"
     * ]
     */
    public ArcOptions gradient(Expression gradient) {
        this.gradient = gradient;
        return this;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisibility() {
        return visibility;
    }

    /**
     * Not clamped, unlike the opacity setters of CustomCircleOptions and CustomLineOptions, which
     * force values into 0..1.
     */
    public ArcOptions opacity(float opacity) {
        this.opacity = opacity;
        return this;
    }

    /**
     * 设置弧线的弧度
     */
    public ArcOptions radian(float radian) {
        // Any float is accepted; with no call, the default of 10.0 reaches the Arc.
        this.radian = radian;
        return this;
    }

    /**
     * 设置弧线的开始点
     */
    public ArcOptions start(LatLng start) {
        this.start = start;
        return this;
    }

    /**
     * 设置弧线是否可见
     */
    public ArcOptions visibility(boolean visibility) {
        this.visibility = visibility;
        return this;
    }

    /**
     * 设置弧线的线宽
     */
    public ArcOptions width(@IntRange(from = 1) int width) {
        // Takes an int but stores it in a float field, so 3 becomes 3.0. IntRange(from = 1) is
        // only a lint hint, and 0 or negative values are stored as given.
        this.width = width;
        return this;
    }

}
