/*
 * Collects the settings for one polygon. points() checks a LatLng list, derives a single-ring
 * geojson Polygon from it and keeps the list as well. getOverlay copies the list and the style
 * fields onto a new annotation Polygon. geometry() sets the Polygon directly without touching
 * points, so the two can differ, and getOverlay reads only points. The other setters store their
 * values unchecked.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.annotationplug.Options;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.geojson.Polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形参数类
 */
public final class PolygonOptions extends Options {

    public Polygon geometry; // 多边形的地理位置
    /**
     * The list is null until points() succeeds. It holds the caller's list itself, not a copy.
     */
    public List<LatLng> points; // 多边形的点集合
    public int fillColor; // 多边形的填充色
    public BitmapDescriptor fillPattern; // 多边形的填充图形信息
    public boolean draggable = false; // 多边形是否支持拖拽
    /**
     * Unlike the comment's 0-1, the setter does not clamp this value.
     */
    public float opacity = 1.f; // 多边形的透明度 0-1
    public int strokeColor; // 多边形的边框颜色

    /**
     * 设置多边形的是否支持拖拽
     *
     * @return 当前PolygonOptions对象
     */
    public PolygonOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * 设置多边形填充色
     *
     * @return 当前PolygonOptions对象
     */
    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    /**
     * 设置填充图形信息
     *
     * @return 当前PolygonOptions对象
     */
    public PolygonOptions fillPattern(BitmapDescriptor fillPattern) {
        this.fillPattern = fillPattern;
        return this;
    }

    /**
     * 设置多边形的地理位置
     *
     * @return 当前PolygonOptions对象
     */
    public PolygonOptions geometry(Polygon geometry) {
        this.geometry = geometry;
        return this;
    }

    /**
     * 获取多边形填充色
     *
     * @return 多边形填充色
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * 获取填充图形信息
     *
     * @return 填充图形信息
     */
    public BitmapDescriptor getFillPattern() {
        return fillPattern;
    }

    /**
     * 获取多边形的地理位置
     *
     * @return 多边形的地理位置
     */
    public Polygon getGeometry() {
        return geometry;
    }

    /**
     * 获取多边形的透明度
     *
     * @return 多边形的透明度
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * 获取多边形的点集合
     *
     * @return 多边形的点集合
     */
    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * 获取边框的颜色值
     *
     * @return 边框的颜色值
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * 多边形是否支持拖拽
     *
     * @return 多边形是否支持拖拽
     */
    public boolean isDraggable() {
        return draggable;
    }

    /**
     * 设置多边形的透明度
     *
     * @return 当前PolygonOptions对象
     */
    public PolygonOptions opacity(float opacity) {
        this.opacity = opacity;
        return this;
    }

    /**
     * 设置多边形的点集合
     *
     * @return 当前PolygonOptions对象
     */
    public PolygonOptions points(List<LatLng> points) {
        if(points == null) throw new IllegalArgumentException(
                "LKMapSDKException: points list can not be null");
        // Fewer than three points cannot form an area. For example, a list of two points throws
        // here.
        if(points.size() <= 2) throw new IllegalArgumentException(
                "LKMapSDKException: points count can not less than three");
        // This check runs before the loop, so the loop never dereferences a null entry.
        if(points.contains(null)) throw new IllegalArgumentException(
                "LKMapSDKException: points list can not contains null");
        LatLng preLatLng = null;
        List<List<Point>> pointList2D = new ArrayList<>();
        List<Point> pointList1 = new ArrayList<>();
        for(LatLng latLng : points) {
            // Only neighbouring entries are compared, using LatLng.equals. A, A, B is rejected,
            // while A, B, A and A, B, C, A are accepted. If an exception is thrown, no field has
            // been changed yet.
            if((preLatLng != null) && preLatLng.equals(latLng)) throw new IllegalArgumentException(
                    "LKMapSDKException: points list can not has same points");
            // Each point is stored longitude first, as Point.fromLngLat expects.
            pointList1.add(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()));
            preLatLng = latLng;
        }
        // The single list becomes the outer ring, and no inner rings are added.
        pointList2D.add(pointList1);
        geometry = Polygon.fromLngLats(pointList2D);
        // The caller's list is kept by reference, so later changes to it reach getOverlay but not
        // geometry.
        this.points = points;
        return this;
    }

    /**
     * 设置边框的颜色值
     *
     * @return 当前PolygonOptions对象
     */
    public PolygonOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    @Override
    public com.lk.mapsdk.map.mapapi.annotation.Polygon getOverlay() {
        com.lk.mapsdk.map.mapapi.annotation.Polygon polygon = new com.lk.mapsdk.map.mapapi.annotation.Polygon();
        // The overlay is built from the LatLng list, not from geometry. points stays null if only
        // geometry() was called.
        polygon.setPoints(points);
        polygon.setFillColor(fillColor);
        polygon.setDraggable(draggable);
        polygon.setOpacity(opacity);
        polygon.setStrokeColor(strokeColor);
        polygon.setFillPattern(fillPattern);
        return polygon;
    }

}
