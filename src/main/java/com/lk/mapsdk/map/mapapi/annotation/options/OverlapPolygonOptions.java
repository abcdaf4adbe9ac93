package com.lk.mapsdk.map.mapapi.annotation.options;

import android.graphics.Color;

import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.net.URI;
import java.util.List;

/**
 * 重叠图层参数类
 */
public final class OverlapPolygonOptions extends BaseVisualizationOptions {

    /**
     * Defaults to "" rather than null, so getColorKey returns a non-null value unless null is set
     * explicitly.
     */
    public String colorKey = ""; // 用来取多边形对应此 key 的色值的
    public String geoJson; // geoJson字符串
    public List<PropertyValue<Integer>> colorMapping; // 色值映射
    public float opacity = 1.f; // 透明度
    public float textSize = 17.f; // 文本字体大小，单位像素
    public int textColor = Color.WHITE; // 文本颜色
    public URI uri; //uri 资源路径

    /**
     * 设置colorKey
     *
     * @return 当前OverlapPolygonOptions对象
     */
    public OverlapPolygonOptions colorKey(String colorKey) {
        this.colorKey = colorKey;
        return this;
    }

    /**
     * 设置渲染色值mapping key = "value"
     *
     * @return 当前OverlapPolygonOptions对象
     */
    public OverlapPolygonOptions colorMapping(List<PropertyValue<Integer>> colorMapping) {
        // The list reference is stored as given, and the getter returns that same reference.
        this.colorMapping = colorMapping;
        return this;
    }

    /**
     * 设置geoJson字符串
     *
     * @return 当前OverlapPolygonOptions对象
     */
    public OverlapPolygonOptions geoJson(String geoJson) {
        this.geoJson = geoJson;
        return this;
    }

    /**
     * 取多边形对应此 key 的色值的
     * @return colorKey
     */
    public String getColorKey() {
        return colorKey;
    }

    /**
     * 获取渲染色值mapping key = "value"
     *
     * @return 渲染色值mapping
     */
    public List<PropertyValue<Integer>> getColorMapping() {
        return colorMapping;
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
     * 获取文本颜色
     *
     * @return 文本颜色
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 获取文本字体大小，单位像素
     *
     * @return 文本字体大小
     */
    public float getTextSize() {
        return textSize;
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
     * 设置透明度，范围为 [0，1]
     *
     * @return 当前OverlapPolygonOptions对象
     */
    public OverlapPolygonOptions opacity(float opacity) {
        // Stored as given. The [0, 1] range in the doc comment is not enforced here.
        this.opacity = opacity;
        return this;
    }

    /**
     * 设置文本颜色
     *
     * @return 当前OverlapPolygonOptions对象
     */
    public OverlapPolygonOptions textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * 设置文本字体大小，单位像素
     *
     * @return 当前OverlapPolygonOptions对象
     */
    public OverlapPolygonOptions textSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * 设置地址
     *
     * @return 当前OverlapPolygonOptions对象
     */
    public OverlapPolygonOptions uri(URI uri) {
        this.uri = uri;
        return this;
    }

}
