/*
 * Configures a line layer built from a point list or a local GeoJSON string. It sets color or
 * color mappings, width, opacity, cap and join styles, and optional multi-color gradient settings.
 * Setters return this for chaining; only opacity is clamped. equals and hashCode look at the same
 * four values: opacity, color, width and points. Two options that differ only in GeoJSON, styles,
 * mappings or gradient settings therefore compare equal and hash alike.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.util.List;

/**
 * 地图线操作器
 */
public final class CustomLineOptions extends BaseVisualizationOptions {

    /**
     * 几何点集合
     */
    public List<LatLng> points;

    /**
     * 本地geojson
     */
    public String geoJson;

    /**
     * 线的填充颜色
     */
    public int color;

    /**
     * 线段端点样式
     */
    public String lineCap = "butt";

    /**
     * 线条转角处样式
     */
    public String lineJoin = "miter";

    /**
     * 颜色映射
     */
    public List<PropertyValue<Integer>> mappings;

    /**
     * 线的宽度
     */
    public float width = 2;

    /**
     * 透明度
     */
    public float opacity = 1.0f;

    /**
     * 线条渐变色
     */
    public int[] lineMultiColors;

    /**
     * 线条渐变状态
     */
    public boolean lineGradient;

    /**
     * 为绘制的线设置填充色
     *
     */
    public CustomLineOptions color(@ColorInt int color) {
        this.color = color;
        return this;
    }

    /**
     * 设置映射
     *
     */
    public CustomLineOptions colorMapping(List<PropertyValue<Integer>> mappings) {
        this.mappings = mappings;
        return this;
    }

    /**
     * Requires exactly the same class, then compares opacity, color, width and points in that
     * order, returning false at the first mismatch. Float.compare treats NaN as equal to NaN but
     * 0.0 and -0.0 as different.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || CustomLineOptions.class != object.getClass()) {
            return false;
        }

        CustomLineOptions options = (CustomLineOptions) object;

        if (Float.compare(options.getOpacity(), getOpacity()) != 0) {
            return false;
        }
        if (getColor() != options.getColor()) {
            return false;
        }
        if (Float.compare(options.getWidth(), getWidth()) != 0) {
            return false;
        }
        // Two null point lists match. Otherwise List.equals compares element by element in order,
        // so the same points in a different order do not match.
        return getPoints() != null
                ? getPoints().equals(options.getPoints()) : options.getPoints() == null;
    }

    /**
     * 设置本地geojson
     *
     */
    public CustomLineOptions geojson(String geojson) {
        this.geoJson = geojson;
        return this;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public String getGeoJson() {
        return geoJson;
    }

    /**
     * Returns the stored string as given; the default is "butt", and lineJoin defaults to "miter".
     */
    public String getLineCap() {
        return lineCap;
    }

    public String getLineJoin() {
        return lineJoin;
    }

    public int[] getLineMultiColors() {
        return lineMultiColors;
    }

    public List<PropertyValue<Integer>> getMappings() {
        return mappings;
    }

    public float getOpacity() {
        return opacity;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Folds the same four values as equals using the 31 multiplier. A float equal to 0.0 or -0.0
     * contributes 0 instead of its bit pattern. Intermediate int results may overflow and wrap,
     * which hashing tolerates.
     */
    @Override
    public int hashCode() {
        float opacity = getOpacity();
        int result = 31 + (opacity != 0.0F ? Float.floatToIntBits(getOpacity()) : 0);
        result = 31 * (31 * result + getColor())
                + (getWidth() != 0.0F ? Float.floatToIntBits(getWidth()) : 0);
        return 31 * result + (getPoints() != null ? getPoints().hashCode() : 0);
    }

    public boolean isLineGradient() {
        return lineGradient;
    }

    /**
     * 设置线段端点样式
     *
     */
    public CustomLineOptions lineCapStyle(String lineCap) {
        this.lineCap = lineCap;
        return this;
    }

    /**
     * 设置线条渐变显示
     *
     */
    public CustomLineOptions lineGradient(boolean lineGradient) {
        this.lineGradient = lineGradient;
        return this;
    }

    /**
     * 设置线条转角处样式
     *
     */
    public CustomLineOptions lineJoinStyle(String lineJoin) {
        this.lineJoin = lineJoin;
        return this;
    }

    /**
     * 设置多色填充色
     *
     */
    public CustomLineOptions lineMultiColors(@ColorInt int[] lineMultiColors) {
        // Stores the caller's array reference, so later writes into that array show through
        // getLineMultiColors.
        this.lineMultiColors = lineMultiColors;
        return this;
    }

    /**
     * 设置透明度
     *
     */
    public CustomLineOptions opacity(@FloatRange(from = 0, to = 1) float opacity) {
        // Clamped into 0..1: 1.5 becomes 1 and -0.2 becomes 0. NaN passes both checks unchanged.
        opacity = opacity < 0.0f ? 0.0f : opacity;
        opacity = opacity > 1.0f ? 1.0f : opacity;
        this.opacity = opacity;
        return this;
    }

    /**
     * 设置显示点集合
     *
     */
    public CustomLineOptions points(@NonNull List<LatLng> points) {
        this.points = points;
        return this;
    }

    /**
     * 设置线的宽度
     *
     */
    public CustomLineOptions width(@FloatRange(from = 0) float width) {
        // FloatRange(from = 0) is a lint hint only; negative widths are stored as given.
        this.width = width;
        return this;
    }

}
