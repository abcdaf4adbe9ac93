package com.lk.mapsdk.map.mapapi.customstyle;

import com.lk.mapsdk.map.platform.utils.ColorUtils;

/**
 * 设置地图要素元素以 "Fill 填充" 方式渲染的数据类型
 */
public final class FillFeatureElementType extends BaseFeatureElementType{
    /**
     * "Fill 填充" 方式渲染时的填充颜色 key 值
     */
    public static final String FILL_COLOR = "fill-color";

    /**
     * "Fill 填充" 方式渲染时的填充不透明度 key 值
     */
    public static final String FILL_OPACITY = "fill-opacity";

    /**
     * "Fill 填充" 方式渲染时的边界颜色 key 值
     */
    public static final String STROKE_COLOR = "fill-outline-color";

    /**
     * 获取 "当前地图要素元素" 填充的颜色
     * @return 被设置的填充颜色
     */
    public int getFillColor() {
        return ColorUtils.rgbaToColor(getStyleValue(FILL_COLOR));
    }

    /**
     * 获取 "当前地图要素元素" 填充透明度
     * @return 获取设置的填充透明度
     */
    public float getFillOpacity() {
        // Float.valueOf throws NullPointerException if setFillOpacity was never called. It throws
        // NumberFormatException if the stored text is not a number.
        return Float.valueOf(getStyleValue(FILL_OPACITY));
    }

    /**
     * 获取 "当前地图要素元素" 边界颜色
     * @return 获取设置的边界颜色
     */
    public int getStrokeColor() {
        return ColorUtils.rgbaToColor(getStyleValue(STROKE_COLOR));
    }

    /**
     * 设置 "当前地图要素元素" 填充颜色
     * @param color 颜色值 <a href="http://developer.android.com/reference/android/graphics/Color.html">颜色</a>
     *              colorToRgbaString(int color) 函数将颜色值转换成对应的 rgba 格式颜色值
     *              可以通过 Color.argb() 创建
     */
    public void setFillColor(int color) {
        // The color goes into the map as text through ColorUtils, and getFillColor turns that text
        // back into an int.
        setStyleValue(FILL_COLOR, ColorUtils.colorToRgbaString(color));
    }

    /**
     * 设置 "当前地图要素元素" 填充透明度, 该值允许的范围是 [0~1]
     * @param opacity 设置的透明度
     */
    public void setFillOpacity(float opacity) {
        // The value is stored as given with no clamping, so 1.5 is stored as "1.5".
        setStyleValue(FILL_OPACITY, String.valueOf(opacity));
    }

    /**
     * 设置 "当前地图要素元素" 边界颜色
     * @param color 颜色值 <a href = "http://developer.android.com/reference/android/graphics/Color.html">颜色</a>
     *              colorToRgbaString(int color) 函数将颜色值转换成对应的 rgba 格式颜色值
     */
    public void setStrokeColor(int color) {
        // The stroke color uses its own key, separate from the fill color.
        setStyleValue(STROKE_COLOR, ColorUtils.colorToRgbaString(color));
    }
}
