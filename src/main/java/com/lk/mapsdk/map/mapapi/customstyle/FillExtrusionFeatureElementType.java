package com.lk.mapsdk.map.mapapi.customstyle;

import com.lk.mapsdk.map.platform.utils.ColorUtils;

/**
 * 设置地图要素元素以 "FillExtrusion 方式渲染" 的数据类型
 * 包括 “建筑” 和 “建筑轮廓”
 */
public final class FillExtrusionFeatureElementType extends BaseFeatureElementType{
    /**
     *  "FillExtrusion 方式渲染" 的填充透明度 key 值
     */
    public static final String FILL_EXTRUSION_OPACITY = "fill-extrusion-opacity";
    /**
      * "FillExtrusion 方式渲染" 的填充颜色 key 值
      */
    public static final String FILL_EXTRUSION_COLOR = "fill-extrusion-color";

    /**
     * 获取 "当前地图要素元素" 填充的颜色
     * @return 被设置的填充颜色
     */
    public int getFillColor() {
        // This reads the same key that setFillColor writes, so a color set there comes back here
        // as an int.
        return ColorUtils.rgbaToColor(getStyleValue(FILL_EXTRUSION_COLOR));
    }

    /**
     * 获取 "当前地图要素元素" 的填充透明度
     * @return 被设置的填充透明度
     */
    public float getOpacity() {
        // Float.parseFloat throws NullPointerException if setOpacity has never been called,
        // because the key is then missing from the map.
        return Float.parseFloat(getStyleValue(FILL_EXTRUSION_OPACITY));
    }

    /**
     * 设置 "当前地图要素元素" 的填充颜色
     * @param color 颜色值<a href = "http://developer.android.com/reference/android/graphics/Color.html">颜色</a>
     */
    public void setFillColor(int color) {
        setStyleValue(FILL_EXTRUSION_COLOR, ColorUtils.colorToRgbaString(color));
    }

    /**
     *  设置 "当前地图要素元素" 的填充透明度, 该值允许的范围是 [0~1], 小于 0 默认 0, 大于 1 默认 1
     * @param opacity 设置的透明度
     */
    public void setOpacity(float opacity) {
        // The value is clamped to [0, 1] before storing, e.g. -0.2 is stored as "0.0" and 1.5 as
        // "1.0".
        if (opacity < 0) {
            opacity = 0;
        }

        if (opacity > 1) {
            opacity = 1;
        }
        setStyleValue(FILL_EXTRUSION_OPACITY, String.valueOf(opacity));
    }
}
