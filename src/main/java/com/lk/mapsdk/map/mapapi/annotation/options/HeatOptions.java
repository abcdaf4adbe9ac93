/*
 * Configures a heat map layer whose points come from a local GeoJSON string or a URI. It also
 * holds a property key for point weight and a minimum and maximum weight. Every setter stores its
 * argument unchecked and returns this for chaining.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.net.URI;

/**
 * 热力图层操作器
 */
public final class HeatOptions extends BaseVisualizationOptions {

    /**
     * 数据连接
     */
    public URI uri;

    /**
     * 本地geojson
     */
    public String geoJson;

    /**
     * 权重密度key
     */
    public String weightKey = "";

    /**
     * 最小权重密度
     */
    public int minWeight;

    /**
     * 最大权重密度
     */
    public int maxWeight;

    /**
     * 设置geojson几何点
     *
     */
    public HeatOptions geoJson(String geojson) {
        // The setter is geoJson(...) while the getter is getGeojson(); both use the geoJson field.
        this.geoJson = geojson;
        return this;
    }

    public String getGeojson() {
        return geoJson;
    }

    public int getMaxWeight() {
        return maxWeight;
    }

    public int getMinWeight() {
        return minWeight;
    }

    public URI getUri() {
        return uri;
    }

    /**
     * Defaults to the empty string, not null.
     */
    public String getWeightKey() {
        return weightKey;
    }

    /**
     * 设置权重密度最大值
     *
     */
    public HeatOptions maxWeight(int maxWeight) {
        // Not compared with minWeight; both weights stay 0 until set.
        this.maxWeight = maxWeight;
        return this;
    }

    /**
     * 设置权重密度最小值
     *
     */
    public HeatOptions minWeight(int minWeight) {
        this.minWeight = minWeight;
        return this;
    }

    /**
     * 设置网络数据链接
     *
     */
    public HeatOptions uri(URI uri) {
        this.uri = uri;
        return this;
    }

    /**
     * 设置权重密度Key
     *
     */
    public HeatOptions weightKey(String weightKey) {
        this.weightKey = weightKey;
        return this;
    }

}
