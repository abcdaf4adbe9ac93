/*
 * Configures a layer of dots drawn from a local GeoJSON string: radius, opacity, one fill color,
 * and a property key with a list of color mappings. Only opacity is range-checked. The other
 * setters store values as given, and every setter returns this for chaining.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.util.List;

/**
 * 添加圆点
 */
public final class CustomCircleOptions extends BaseVisualizationOptions {

    /**
     * 圆点的填充颜色
     */
    public int fillColor;

    /**
     * 透明度
     */
    public float opacity = 1.0f;

    /**
     * 填充颜色的属性key
     */
    public String colorKey = "";

    /**
     * 填充颜色映射
     */
    public List<PropertyValue<Integer>> colorMapping;

    /**
     * 本地geojson
     */
    public String geojson;

    /**
     * 半径
     */
    public float radius = 2.0f;

    /**
     * 设置圆颜色的属性key
     *
     */
    public CustomCircleOptions colorKey(String colorKey) {
        // The default is the empty string rather than null, so callers that never set a key still
        // read a non-null value.
        this.colorKey = colorKey;
        return this;
    }

    /**
     * 设置映射颜色
     *
     */
    public CustomCircleOptions colorMapping(List<PropertyValue<Integer>> colorMapping) {
        this.colorMapping = colorMapping;
        return this;
    }

    /**
     * 设置填充颜色
     *
     */
    public CustomCircleOptions fillColor(@ColorInt int color) {
        // Until this is called the fill color is 0, a fully transparent ARGB value.
        this.fillColor = color;
        return this;
    }

    /**
     * 设置本地geojson
     *
     */
    public CustomCircleOptions geojson(String geojson) {
        this.geojson = geojson;
        return this;
    }

    public String getColorKey() {
        return colorKey;
    }

    public int getFillColor() {
        return fillColor;
    }

    public String getGeojson() {
        return geojson;
    }

    /**
     * Returns the list set through colorMapping(...); the getter and setter names differ.
     */
    public List<PropertyValue<Integer>> getMappings() {
        return colorMapping;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Clamps to 0..1 in two steps, so -0.5 becomes 0 and 1.7 becomes 1. NaN fails both comparisons
     * and is stored unchanged.
     */
    public CustomCircleOptions opacity(@FloatRange(from = 0.0F, to = 1.0F) float opacity) {
        opacity = opacity < 0.0f ? 0.0f : opacity;
        opacity = opacity > 1.0f ? 1.0f : opacity;
        this.opacity = opacity;
        return this;
    }

    /**
     * 设置半径
     */
    public CustomCircleOptions radius(float radius) {
        // No range check; the default radius is 2.0.
        this.radius = radius;
        return this;
    }

}
