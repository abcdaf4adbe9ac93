/*
 * Configures a symbol layer whose data comes from a local GeoJSON string or a URI. A text property
 * key, text size, color, halo color and halo width describe the labels. An icon property key with
 * a list of icon mappings describes the images, and allowOverlap says whether symbols may overlap.
 * Every setter stores its value unchecked and returns this for chaining. Nothing here chooses
 * between the GeoJSON and the URI when both are set.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.net.URI;
import java.util.List;

/**
 * 自定义文本对象
 */
public final class CustomSymbolOptions extends BaseVisualizationOptions {

    /**
     * 允许图标重叠
     */
    public boolean allowOverlap = false;

    /**
     * 文本大小
     */
    public float textSize = 12.0f;

    /**
     * 文本颜色
     */
    public int textColor = Color.BLACK;

    /**
     * 文本halo颜色
     */
    public int textHaloColor = Color.BLACK;

    /**
     * 文本halo宽度
     */
    public float textHaloWidth = 1.0f;

    /**
     * 文本Key
     */
    public String textKey;

    /**
     * 图像key
     */
    public String iconKey;

    /**
     * 图像映射
     */
    public List<PropertyValue<BitmapDescriptor>> iconMappings;

    /**
     * 本地geojson
     */
    public String geoJson;

    /**
     * 数据Uri
     */
    public URI uri;

    /**
     * 设置文本图标是否允许重合
     *
     */
    public CustomSymbolOptions allowOverlap(boolean allowOverlap) {
        // Defaults to false until set.
        this.allowOverlap = allowOverlap;
        return this;
    }

    /**
     * 设置本地geojson
     *
     */
    public CustomSymbolOptions geojson(String geojson) {
        this.geoJson = geojson;
        return this;
    }

    public String getGeoJson() {
        return geoJson;
    }

    public String getIconKey() {
        return iconKey;
    }

    public List<PropertyValue<BitmapDescriptor>> getIconMappings() {
        return iconMappings;
    }

    @ColorInt
    public int getTextColor() {
        return textColor;
    }

    @ColorInt
    public int getTextHaloColor() {
        return textHaloColor;
    }

    public float getTextHaloWidth() {
        return textHaloWidth;
    }

    public String getTextKey() {
        return textKey;
    }

    public float getTextSize() {
        return textSize;
    }

    public URI getUri() {
        return uri;
    }

    /**
     * 设置自定义的Symbol图标的key
     *
     */
    public CustomSymbolOptions iconKey(String iconKey) {
        // Stored as given; iconKey stays null until this is called.
        this.iconKey = iconKey;
        return this;
    }

    /**
     * 设置自定义Symbol的图层映射
     *
     */
    public CustomSymbolOptions iconMapping(List<PropertyValue<BitmapDescriptor>> iconMappings) {
        // Keeps the caller's list reference, so later edits to that list show through
        // getIconMappings.
        this.iconMappings = iconMappings;
        return this;
    }

    public boolean isAllowOverlap() {
        return allowOverlap;
    }

    /**
     * 设置文字颜色
     *
     */
    public CustomSymbolOptions textColor(@ColorInt int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * 设置文字halo颜色
     *
     */
    public CustomSymbolOptions textHaloColor(@ColorInt int textHaloColor) {
        // The halo color defaults to black, the same as the default text color, and the halo width
        // defaults to 1.0.
        this.textHaloColor = textHaloColor;
        return this;
    }

    /**
     * 设置文字halo宽度
     *
     */
    public CustomSymbolOptions textHaloWidth(float textHaloWidth) {
        this.textHaloWidth = textHaloWidth;
        return this;
    }

    /**
     * 配置自定义Symbol的文本的属性key值
     *
     */
    public CustomSymbolOptions textKey(String textField) {
        // The parameter is named textField but fills textKey, which getTextKey reads back.
        this.textKey = textField;
        return this;
    }

    /**
     * 设置文字大小
     *
     */
    public CustomSymbolOptions textSize(float textSize) {
        // No range check; the default size is 12.0.
        this.textSize = textSize;
        return this;
    }

    /**
     * 设置文字的数据Uri
     *
     */
    public CustomSymbolOptions uri(URI uri) {
        // Stored alongside any GeoJSON set through geojson(...); neither value clears the other.
        this.uri = uri;
        return this;
    }

}
