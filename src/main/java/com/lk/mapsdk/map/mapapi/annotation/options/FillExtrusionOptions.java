/*
 * Configures an extruded fill layer. Data comes from a local GeoJSON string or a URI, with one
 * height, an opacity and a property key for fill color. Setters return this for chaining; opacity
 * is clamped into 0..1 and the other values are stored as given.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import androidx.annotation.FloatRange;

import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.net.URI;

/**
 * 地图拉伸图层操作器
 */
public final class FillExtrusionOptions extends BaseVisualizationOptions {

    /**
     * 透明度
     */
    public float opacity = 1.0f;

    /**
     * 填充颜色的属性key
     */
    public String fillColorKey;

    /**
     * 数据连接
     */
    public URI uri;

    /**
     * 本地geojson
     */
    public String geoJson;

    /**
     * 拉伸高度
     */
    public float height;

    /**
     * 配置填充颜色的属性key
     *
     */
    public FillExtrusionOptions fillColorKey(String color) {
        // Despite the parameter name color, this stores a property key string, not a color value.
        this.fillColorKey = color;
        return this;
    }

    /**
     * 设置本地geojson
     *
     */
    public FillExtrusionOptions geoJson(String json) {
        this.geoJson = json;
        return this;
    }

    public String getFillColorKey() {
        return fillColorKey;
    }

    public String getGeoJson() {
        return geoJson;
    }

    public float getHeight() {
        return height;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Reads the uri field; the getter is spelled getURI while the setter is uri(...).
     */
    public URI getURI() {
        return uri;
    }

    /**
     * 设置整体拉伸的高度
     *
     */
    public FillExtrusionOptions height(@FloatRange(from = 0) float height) {
        // Height is 0 until set; FloatRange(from = 0) is not enforced at runtime.
        this.height = height;
        return this;
    }

    /**
     * 设置透明度
     *
     */
    public FillExtrusionOptions opacity(@FloatRange(from = 0, to = 1) float opacity) {
        // Clamps 1.3 to 1 and -1 to 0. NaN fails both comparisons and is kept.
        opacity = opacity < 0.0f ? 0.0f : opacity;
        opacity = opacity > 1.0f ? 1.0f : opacity;
        this.opacity = opacity;
        return this;
    }

    /**
     * 设置数据连接
     *
     */
    public FillExtrusionOptions uri(URI uri) {
        this.uri = uri;
        return this;
    }

}
