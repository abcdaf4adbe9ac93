/*
 * Configures a hexagon layer over data from a GeoJSON string or a URI. It holds hexagon radius and
 * gap, fill opacity, stroke color, width and opacity, weight bounds, a number-to-color map, zoom
 * limits and clustering settings. Each setter stores its argument without checks and returns this
 * for chaining, so callers must keep any range rules. Clustering is on by default, with radius 35
 * and clusterMaxZoom 24, while maxZoom defaults to 18.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import androidx.annotation.ColorInt;
import androidx.collection.ArrayMap;

import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.net.URI;

/**
 * 六边形图层操作器
 */
public final class HexagonOptions extends BaseVisualizationOptions {

    /**
     * 数量与颜色的映射
     */
    public ArrayMap<Integer, Integer> numColors;

    /**
     * 数据连接
     */
    public URI uri;

    /**
     * 透明度
     */
    public float opacity = 1.0f;

    /**
     * 间隙
     */
    public float gap;

    /**
     * 六边形半径
     */
    public float radius;

    /**
     * 最大权重密度
     */
    public int maxWeight;

    /**
     * 最大级别
     */
    public int maxZoom = 18;

    /**
     * 六边形描边颜色
     */
    public int strokeColor;

    /**
     * 六边形描边宽度
     */
    public float strokeWidth;

    /**
     * geojson字符串
     */
    public String geojson;

    /**
     * 聚合的最大层级
     */
    public int clusterMaxZoom = 24;

    /**
     * 是否聚合
     */
    public boolean cluster = true;

    /**
     * 最小权重密度
     */
    public int minWeight;

    /**
     * 聚合半径
     */
    public int clusterRadius = 35;

    /**
     * 六边形描边透明度
     */
    public float strokeOpacity;

    /**
     * Defaults to 24, above the default maxZoom of 18; neither setter compares the two.
     */
    public HexagonOptions clusterMaxZoom(int clusterMaxZoom) {
        this.clusterMaxZoom = clusterMaxZoom;
        return this;
    }

    public HexagonOptions clusterRadius(int clusterRadius) {
        this.clusterRadius = clusterRadius;
        return this;
    }

    /**
     * Gap and radius both stay 0 until set.
     */
    public HexagonOptions gap(float gap) {
        this.gap = gap;
        return this;
    }

    public HexagonOptions geoJson(String geojson) {
        this.geojson = geojson;
        return this;
    }

    public int getClusterMaxZoom() {
        return clusterMaxZoom;
    }

    public int getClusterRadius() {
        return clusterRadius;
    }

    public float getGap() {
        return gap;
    }

    public String getGeojson() {
        return geojson;
    }

    public int getMaxWeight() {
        return maxWeight;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public int getMinWeight() {
        return minWeight;
    }

    public ArrayMap<Integer, Integer> getNumColors() {
        return numColors;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeOpacity() {
        return strokeOpacity;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public URI getUri() {
        return uri;
    }

    public boolean isCluster() {
        return cluster;
    }

    /**
     * Not compared with minWeight; both weights default to 0.
     */
    public HexagonOptions maxWeight(int maxWeight) {
        this.maxWeight = maxWeight;
        return this;
    }

    public HexagonOptions maxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }

    public HexagonOptions minWeight(int minWeight) {
        this.minWeight = minWeight;
        return this;
    }

    /**
     * Keeps the caller's ArrayMap reference, so later edits to that map show through getNumColors.
     */
    public HexagonOptions numColors(ArrayMap<Integer, Integer> numColors) {
        this.numColors = numColors;
        return this;
    }

    /**
     * Not clamped, unlike FillExtrusionOptions.opacity, which forces values into 0..1.
     */
    public HexagonOptions opacity(float opacity) {
        this.opacity = opacity;
        return this;
    }

    public HexagonOptions radius(float radius) {
        this.radius = radius;
        return this;
    }

    public HexagonOptions strokeColor(@ColorInt int color) {
        this.strokeColor = color;
        return this;
    }

    /**
     * Stroke opacity starts at 0, while fill opacity starts at 1.0.
     */
    public HexagonOptions strokeOpacity(float opacity) {
        this.strokeOpacity = opacity;
        return this;
    }

    public HexagonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public HexagonOptions uri(URI uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Named like a getter but sets cluster; isCluster() with no argument reads the value back.
     */
    public HexagonOptions isCluster(boolean isCluster) {
        this.cluster = isCluster;
        return this;
    }

}
