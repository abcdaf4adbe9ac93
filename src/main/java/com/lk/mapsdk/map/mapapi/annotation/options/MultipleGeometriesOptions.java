/*
 * Holds rendering settings for a layer of polygons, points and lines, given either as a URI or as
 * a geoJson string. Polygons get a fill colour, and points get a colour and a radius. Each setter
 * stores one field and returns this for chaining. Only opacity is limited to a range, and every
 * other value is stored as given.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.net.URI;

/**
 * 多边形/点/线 渲染参数
 */
public final class MultipleGeometriesOptions extends BaseVisualizationOptions {
    /**
     * Both the URI and the geoJson string may be set, and no setter here clears the other one or
     * checks that at least one is present.
     */
    public URI uri; // 地址
    public String geoJson; // geoJson字符串
    public float opacity = 1.0f; // 透明度
    /**
     * This int has no initialiser, so it is 0 until fillColor is called. circleColor below is the
     * same.
     */
    public int fillColor; // 面的填充色
    public int circleColor; // 点的填充色
    public float circleRadius = 1.0f; // 点的半径

    /**
     * 设置点的填充色
     *
     * @return 当前MultipleGeometriesOptions对象
     */
    public MultipleGeometriesOptions circleColor(int circleColor) {
        this.circleColor = circleColor;
        return this;
    }

    /**
     * 设置点的半径
     *
     * @return 当前MultipleGeometriesOptions对象
     */
    public MultipleGeometriesOptions circleRadius(float circleRadius) {
        // The radius is not range-checked. The default is 1.
        this.circleRadius = circleRadius;
        return this;
    }

    /**
     * 设置面的填充色
     *
     * @return 当前MultipleGeometriesOptions对象
     */
    public MultipleGeometriesOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    /**
     * 设置geoJson字符串
     *
     * @return 当前MultipleGeometriesOptions对象
     */
    public MultipleGeometriesOptions geoJson(String geoJson) {
        this.geoJson = geoJson;
        return this;
    }

    /**
     * 获取点的填充色
     *
     * @return 点的填充色
     */
    public int getCircleColor() {
        return circleColor;
    }

    /**
     * 获取点的半径
     *
     * @return 点的半径
     */
    public float getCircleRadius() {
        return circleRadius;
    }

    /**
     * 获取面的填充色
     *
     * @return 面的填充色
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * 获取geoJson字符串
     *
     * @return geoJson字符串
     */
    public String getGeoJson() {
        return geoJson;
    }

    /**
     * 获取透明度
     *
     * @return 透明度
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * 获取地址
     *
     * @return 地址
     */
    public URI getUri() {
        return uri;
    }

    /**
     * 设置透明度 [0,1]
     *
     * @return 当前MultipleGeometriesOptions对象
     */
    public MultipleGeometriesOptions opacity(float opacity) {
        // Values are clamped to the nearest bound. For example, -0.5 becomes 0, 1.3 becomes 1 and
        // 0.4 is kept. A NaN passes both checks and is stored.
        if(opacity < 0) opacity = 0;
        if(opacity > 1) opacity = 1;
        this.opacity = opacity;
        return this;
    }

    /**
     * 设置地址
     *
     * @return 当前MultipleGeometriesOptions对象
     */
    public MultipleGeometriesOptions uri(URI uri) {
        this.uri = uri;
        return this;
    }

}
