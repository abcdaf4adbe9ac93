package com.lk.mapsdk.map.mapapi.customstyle;

import com.lk.mapsdk.map.platform.utils.ColorUtils;

/**
 * 设置地图要素元素以 "Symbol 方式渲染" 的数据类型
 * 包括 “兴趣点” 和 “标注”
 */
public final class SymbolFeatureElementType extends BaseFeatureElementType{
    /**
     * "Symbol 方式渲染" 的 icon 透明度 key 值
     */
    public static final String SYMBOL_ICON_OPACITY = "icon-opacity";

    /**
     * "Symbol 方式渲染" 的 icon 旋转角度 key 值
     */
    public static final String SYMBOL_ICON_ROTATE = "icon-rotate";

    /**
     * "Symbol 方式渲染" 的 icon 缩放比例 key 值
     */
    public static final String SYMBOL_ICON_SIZE = "icon-size";

    /**
     * "Symbol 方式渲染" 的 text 颜色 key 值
     */
    public static final String SYMBOL_TEXT_COLOR = "text-color";

    /**
     * "Symbol 方式渲染" 的 text halo 模糊度 key 值
     */
    public static final String SYMBOL_TEXT_HALO_BLUR = "text-halo-blur";

    /**
     * "Symbol 方式渲染" 的 text halo 颜色 key 值
     */
    public static final String SYMBOL_TEXT_HALO_COLOR = "text-halo-color";

    /**
     * "Symbol 方式渲染" 的 text halo 宽度 key 值
     */
    public static final String SYMBOL_TEXT_HALO_WIDTH = "text-halo-width";

    /**
     * "Symbol 方式渲染" 的 text 透明度 key 值
     */
    public static final String SYMBOL_TEXT_OPACITY = "text-opacity";

    /**
     * "Symbol 方式渲染" 的 text 尺寸 key 值
     */
    public static final String SYMBOL_TEXT_SIZE = "text-size";

    /**
     * 获取 "当前地图要素元素" icon 的透明度
     * @return 被设置的透明度
     */
    public float getIconOpacity() {
        // Float.valueOf and Float.parseFloat both throw NullPointerException when the key has not
        // been set. Each getter here needs its setter called first.
        return Float.valueOf(getStyleValue(SYMBOL_ICON_OPACITY));
    }

    /**
     * 获取 "当前地图要素元素" icon 的旋转角度
     * @return 被设置的旋转角度
     */
    public float getIconRotate() {
        return Float.valueOf(getStyleValue(SYMBOL_ICON_ROTATE));
    }

    /**
     * 获取 "当前地图要素元素" icon 的缩放比例
     * @return 被设置的缩放比例
     */
    public float getIconScale() {
        // The key is SYMBOL_ICON_SIZE even though the method is named for scale. setIconScale
        // writes the same key.
        return Float.valueOf(getStyleValue(SYMBOL_ICON_SIZE));
    }

    /**
     * 获取 "当前地图要素元素" text 颜色
     * @return 被设置的颜色
     */
    public int getTextColor() {
        // The color getters turn the text stored through ColorUtils back into an int.
        return ColorUtils.rgbaToColor(getStyleValue(SYMBOL_TEXT_COLOR));
    }

    /**
     * 获取 "当前地图要素元素" text halo 模糊度
     * @return 被设置的模糊度
     */
    public float getTextHaloBlur() {
        return Float.parseFloat(getStyleValue(SYMBOL_TEXT_HALO_BLUR));
    }

    /**
     * 获取 "当前地图要素元素" text halo 颜色
     * @return 被设置的颜色
     */
    public int getTextHaloColor() {
        return ColorUtils.rgbaToColor(getStyleValue(SYMBOL_TEXT_HALO_COLOR));
    }

    /**
     * 获取 "当前地图要素元素" text halo 宽度
     * @return 被设置的宽度
     */
    public float getTextHaloWidth() {
        return Float.valueOf(getStyleValue(SYMBOL_TEXT_HALO_WIDTH));
    }

    /**
     * 获取 "当前地图要素元素" text 透明度
     * @return 被设置的透明度
     */
    public float getTextOpacity() {
        return Float.parseFloat(getStyleValue(SYMBOL_TEXT_OPACITY));
    }

    /**
     * 获取 "当前地图要素元素" text 的尺寸
     * @return 被设置的文字尺寸
     */
    public float getTextSize() {
        return Float.parseFloat(getStyleValue(SYMBOL_TEXT_SIZE));
    }

    /**
     * 设置 "当前地图要素元素" icon 透明度, 该值允许的范围是 [0~1], 小于 0 默认 0, 大于 1 默认 1
     * @param opacity icon 的透明度
     */
    public void setIconOpacity(float opacity) {
        // Clamped to [0, 1] before storing. setTextHaloBlur and setTextOpacity clamp the same way.
        if (opacity < 0) {
            opacity = 0;
        }

        if (opacity > 1) {
            opacity = 1;
        }
        setStyleValue(SYMBOL_ICON_OPACITY,String.valueOf(opacity));
    }

    /**
     * 设置 "当前地图要素元素" icon旋转角度, 该值允许的范围是 [0~360]
     * @param rotate icon 的旋转角度
     */
    public void setIconRotate(float rotate) {
        // The angle is wrapped into [0, 360) by whole turns, e.g. -30 becomes 330 and 725 becomes
        // 5. 360 becomes 0, so 0 and 360 are stored the same. The loops run once per turn.
        while (rotate < 0) {
            rotate += 360;
        }
        while (rotate >= 360) {
            rotate -= 360;
        }
        setStyleValue(SYMBOL_ICON_ROTATE, String.valueOf(rotate));
    }

    /**
     * 设置 "当前地图要素元素" icon 的缩放比例
     * @param scale icon 缩放比例
     */
    public void setIconScale(float scale) {
        // Stored as given. Scale, halo width and text size have no range check here.
        setStyleValue(SYMBOL_ICON_SIZE,String.valueOf(scale));
    }

    /**
     * 设置 "当前地图要素元素" text 的颜色
     * @param color 颜色值<a href="http://developer.android.com/reference/android/graphics/Color.html">颜色</a>
     *              colorToRgbaString(int color) 函数将颜色值转换成对应的 rgba 格式颜色值
     */
    public void setTextColor(int color) {
        setStyleValue(SYMBOL_TEXT_COLOR,ColorUtils.colorToRgbaString(color));
    }

    /**
     * 设置 "当前地图要素元素" text halo 模糊度, 该值允许的范围是 [0~1], 小于 0 默认 0, 大于 1 默认 1
     * @param blur 文字周围阴影模糊度
     */
    public void setTextHaloBlur(float blur) {
        if (blur < 0) {
            blur = 0;
        }

        if (blur > 1) {
            blur = 1;
        }
        setStyleValue(SYMBOL_TEXT_HALO_BLUR,String.valueOf(blur));
    }

    /**
     * 设置 "当前地图要素元素" text halo 的颜色
     * @param color 颜色值<a href="http://developer.android.com/reference/android/graphics/Color.html">颜色</a>
     *              colorToRgbaString(int color) 函数将颜色值转换成对应的 rgba 格式颜色值
     */
    public void setTextHaloColor(int color) {
        setStyleValue(SYMBOL_TEXT_HALO_COLOR,ColorUtils.colorToRgbaString(color));
    }

    /**
     * 设置 "当前地图要素元素" text halo 的宽度
     * @param width 文字周围的阴影宽度
     */
    public void setTextHaloWidth(float width) {
        setStyleValue(SYMBOL_TEXT_HALO_WIDTH,String.valueOf(width));
    }

    /**
     * 设置 "当前地图要素元素" text 的不透明度, 该值允许的范围是 [0~1], 小于 0 默认 0, 大于 1 默认 1
     * @param opacity 文字的不透明度
     */
    public void setTextOpacity(float opacity) {
        if (opacity < 0) {
            opacity = 0;
        }

        if (opacity > 1) {
            opacity = 1;
        }
        setStyleValue(SYMBOL_TEXT_OPACITY,String.valueOf(opacity));
    }

    /**
     * 设置 "当前地图要素元素" text 的尺寸
     * @param size 文字尺寸
     */
    public void setTextSize(float size) {
        setStyleValue(SYMBOL_TEXT_SIZE,String.valueOf(size));
    }
}
