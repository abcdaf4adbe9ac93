package com.lk.mapsdk.map.mapapi.customstyle;

import com.lk.mapsdk.map.platform.utils.ColorUtils;

/**
 *  设置地图要素元素以 "Line 线匹配" 方式渲染的数据类型
 */
public final class LineFeatureElementType extends BaseFeatureElementType{
    /**
     * "Line 线匹配" 渲染方式的模糊度 key 值
     */
    public static final String LINE_BLUR = "line-blur";
    /**
     * "Line 线匹配" 渲染方式的颜色 key 值
     */
    public static final String LINE_COLOR = "line-color";
    /**
     * "Line 线匹配" 渲染方式的虚线模式 key 值
     */
    public static final String LINE_DASHARRAY = "line-dasharray";
    /**
     * "Line 线匹配" 渲染方式的 Line 透明度 key 值
     */
    public static final String LINE_OPACITY = "line-opacity";
    /**
     * "Line 线匹配" 渲染方式的 Line 宽度 key 值
     */
    public static final String LINE_WIDTH = "line-width";

    /**
     * 获取 "当前地图要素元素" line 模糊度
     * @return 设置的模糊度
     */
    public float getLineBlur() {
        // Float.valueOf throws NullPointerException when the key is missing, so setLineBlur must
        // be called first. The same holds for every float getter in this class.
        return Float.valueOf(getStyleValue(LINE_BLUR));
    }

    /**
     * 获取 "当前地图要素元素" line 颜色
     * @return 设置的颜色值
     */
    public int getLineColor() {
        // The color comes back as an int parsed from the text that setLineColor stored.
        return ColorUtils.rgbaToColor(getStyleValue(LINE_COLOR));
    }

    /**
     * 获取 "当前地图要素元素" line 透明度
     * @return 设置的透明度
     */
    public float getLineOpacity() {
        return Float.valueOf(getStyleValue(LINE_OPACITY));
    }

    /**
     * 获取 "当前地图要素元素" line 的宽度
     * @return 设置的宽度
     */
    public float getLineWidth() {
        return Float.valueOf(getStyleValue(LINE_WIDTH));
    }

    /**
     * 设置 "当前地图要素元素" line 模糊度, 该值允许的范围是 [0~1], 小于 0 默认 0, 大于 1 默认 1
     * @param blur 设置的模糊度
     */
    public void setLineBlur(float blur) {
        // Clamped to [0, 1], e.g. a blur of 2 is stored as "1.0".
        if (blur < 0) {
            blur = 0;
        }

        if (blur > 1) {
            blur = 1;
        }
        setStyleValue(LINE_BLUR,String.valueOf(blur));
    }

    /**
     * 设置 "当前地图要素元素" 颜色
     * @param color 颜色值<a href="http://developer.android.com/reference/android/graphics/Color.html">颜色</a>
     */
    public void setLineColor(int color) {
        setStyleValue(LINE_COLOR,ColorUtils.colorToRgbaString(color));
    }

    /**
     * 设置 "当前地图要素元素"  line 透明度, 该值允许的范围是 [0~1]
     * @param opacity 透明度
     */
    public void setLineOpacity(float opacity) {
        // Stored as given with no clamping.
        setStyleValue(LINE_OPACITY,String.valueOf(opacity));
    }

    /**
     * 设置 "当前地图要素元素" line 宽度, 该值允许的范围是 [1 ~ 20], 小于 1 默认 1, 大于 20 默认 20
     * @param width 该 line 宽度
     */
    public void setLineWidth(float width) {
        // Clamped to [1, 20], e.g. 0.5 is stored as "1.0" and 25 as "20.0". NaN fails both tests
        // and is stored as "NaN".
        if (width < 1) {
            width = 1;
        }

        if (width > 20) {
            width = 20;
        }
        setStyleValue(LINE_WIDTH,String.valueOf(width));
    }
}
