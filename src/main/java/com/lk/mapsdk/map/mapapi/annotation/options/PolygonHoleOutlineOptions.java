/*
 * Holds the settings for drawing the outline of a region given as a geoJson string: stroke width
 * and colour, opacity and a fill colour key. Each setter stores one field and returns this for
 * chaining. Only opacity is limited to a range.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

/**
 * 多边形镂空轮廓参数
 */
public final class PolygonHoleOutlineOptions extends BaseVisualizationOptions {

    public String geoJson; // 区域的geoJson字符串
    /**
     * The key is null until fillColorKey is called.
     */
    public String fillColorKey; // 填充色对应的key
    /**
     * The default width is 5. The setter accepts any value.
     */
    public float strokeWidth = 5.f; // 线条的宽度
    /**
     * There is no initialiser, so the colour is 0 until strokeColor is called.
     */
    public int strokeColor; // 线条的颜色
    public float opacity = 1.f; // 透明度

    /**
     * 设置填充色对应的key
     *
     * @return 当前PolygonHoleOutlineOptions对象
     */
    public PolygonHoleOutlineOptions fillColorKey(String fillColorKey) {
        this.fillColorKey = fillColorKey;
        return this;
    }

    /**
     * 设置区域的geoJson字符串
     *
     * @return 当前PolygonHoleOutlineOptions对象
     */
    public PolygonHoleOutlineOptions geojson(String geoJson) {
        // The setter is named geojson in lower case but writes the geoJson field, which getGeoJson
        // returns.
        this.geoJson = geoJson;
        return this;
    }

    /**
     * 获取填充色对应的key
     *
     * @return 填充色对应的key
     */
    public String getFillColorKey() {
        return fillColorKey;
    }

    /**
     * 获取区域的geoJson字符串
     *
     * @return 区域的geoJson字符串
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
     * 获取线条颜色值
     *
     * @return 线条颜色值
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * 获取线条的宽度
     *
     * @return 线条的宽度
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 设置透明度，范围为 [0，1]
     *
     * @return 当前PolygonHoleOutlineOptions对象
     */
    public PolygonHoleOutlineOptions opacity(float opacity) {
        // The value is clamped into [0, 1]. For example, 2 becomes 1 and -1 becomes 0.
        if(opacity < 0) opacity = 0;
        if(opacity > 1) opacity = 1;
        this.opacity = opacity;
        return this;
    }

    /**
     * 设置线条颜色值
     *
     * @return 当前PolygonHoleOutlineOptions对象
     */
    public PolygonHoleOutlineOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    /**
     * 设置线条的宽度
     *
     * @return 当前PolygonHoleOutlineOptions对象
     */
    public PolygonHoleOutlineOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

}
