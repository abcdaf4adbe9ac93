package com.lk.mapsdk.map.mapapi.customstyle;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置自定义地图样式特征元素数据类型的基类.
 * 自定义地图样式中，可以通过此类设置 “地图要素” 的 “地图要素元素” 的数据
 */
public class BaseFeatureElementType {
    /**
     *  当前 "地图要素元素" 的最大可见缩放级别 key 值
     */
    public static final String ELEMENT_TYPE_MAX_ZOOM = "maxzoom";
    /**
     * 当前 "地图要素元素" 的最小可见缩放级别 key 值
     */
    public static final String  ELEMENT_TYPE_MIN_ZOOM = "minzoom";
    /**
      * 是否显示当前 "地图要素元素" key 值
      */
    public static final String ELEMENT_TYPE_VISIBILITY = "visibility";

    /**
     * Keys are style property names and values are their text form. Setting the same key again
     * replaces the earlier value.
     */
    public Map<String, String> customStyles = new HashMap<>();
    
    /**
     * 设置某一样式属性及其对应值
     * @param key 样式属性
     * @param value 样式值
     */
    public void setStyleValue(String key, String value) {
        customStyles.put(key, value);
    }

    /**
     * 获取设置完毕的自定义样式
     * @return 包含所有自定义样式的全集
     */
    public Map<String, String> getCustomStyles() {
        // This returns the live map, not a copy, so changes the caller makes show up in later
        // reads and writes.
        return customStyles;
    }

    /**
     * 设置 "当前地图元素地图要素元素" 的最大可见级别
     * @param maxZoom 最大缩放级别
     */
    public void setMaxZoom(float maxZoom) {
        // Floats are stored as text. For example, setMaxZoom(12) stores "12.0".
        setStyleValue(ELEMENT_TYPE_MAX_ZOOM, String.valueOf(maxZoom));
    }

    /**
     * 设置 "当前地图元素地图要素元素" 的最小可见级别
     * @param minZoom 最小缩放级别
     */
    public void setMinZoom(float minZoom) {
        setStyleValue(ELEMENT_TYPE_MIN_ZOOM, String.valueOf(minZoom));
    }

    /**
     * 设置 "当前地图元素地图要素元素" 的可见性
     * @param isVisible true 表示可见, false 表示不可见
     */
    public void setVisibility(boolean isVisible) {
        // Visibility is stored as the word "visible" or "none", not as "true" or "false".
        setStyleValue(ELEMENT_TYPE_VISIBILITY, isVisible ? "visible" : "none");
    }

    /**
     * 获取设置的自定义样式某一属性值
     * @param key 样式属性
     * @return 该属性对应值
     */
    public String getStyleValue(String key) {
        return customStyles.get(key);
    }
}
