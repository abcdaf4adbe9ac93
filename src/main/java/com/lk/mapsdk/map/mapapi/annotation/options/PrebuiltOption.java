/*
 * Holds the settings for prebuilt-map rendering: a tile address, whether a shadow is shown, and
 * the shadow's opacity. The two shadow setters return this for chaining. setTile returns void, so
 * it has to be called separately or last.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

/**
 * 预制图渲染参数
 * <p>
 * 配置使用预制图渲染时的行为
 */
public class PrebuiltOption extends BaseVisualizationOptions {

    /**
     * The tile address is null until setTile is called.
     */
    public String tile; // 预制图渲染地址
    /**
     * The shadow is shown by default, at full opacity.
     */
    public boolean showShadow = true; // 是否显示阴影
    public float shadowOpacity = 1; // 阴影透明度

    /**
     * 获取预制图阴影透明度
     *
     * @return 预制图阴影透明度
     */
    public float getShadowOpacity() {
        return shadowOpacity;
    }

    /**
     * 获取预制图渲染地址
     *
     * @return 预制图渲染地址
     */
    public String getTile() {
        return tile;
    }

    /**
     * 预制图渲染是否显示阴影
     *
     * @return 预制图渲染是否显示阴影
     */
    public boolean isShowShadow() {
        return showShadow;
    }

    /**
     * 设置预制图阴影透明度
     *
     * @return 当前PrebuiltOption对象
     */
    public PrebuiltOption setShadowOpacity(float shadowOpacity) {
        // The value is not range-checked and is stored as given.
        this.shadowOpacity = shadowOpacity;
        return this;
    }

    /**
     * 设置预制图渲染是否显示阴影
     *
     * @return 当前PrebuiltOption对象
     */
    public PrebuiltOption setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        return this;
    }

    /**
     * 设置预制图渲染地址
     */
    public void setTile(String tile) {
        this.tile = tile;
    }

}
