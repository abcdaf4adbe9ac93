/*
 * Collects the settings for one polyline. points() converts a LatLng list into a LineString stored
 * in geometry. getPoints() rebuilds a new LatLng list from that LineString, and getOverlay hands
 * it to a new Polyline along with the style fields. Unlike PolygonOptions, the input list is not
 * kept, so geometry is the only store of the coordinates, whether it was set through points() or
 * geometry(). Width, opacity and the other numbers are stored without range checks.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Polyline;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.annotationplug.Options;
import com.lk.mapsdk.map.platform.geojson.LineString;
import com.lk.mapsdk.map.platform.geojson.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * 多点线参数类
 */
public final class PolylineOptions extends Options {

    /**
     * There is no initialiser, so the default is false.
     */
    public boolean draggable; // 多点线是否可拖拽，如果为true，可拖动
    /**
     * The default width is 8. The setter accepts any value.
     */
    public float width = 8.0f; // 线条的宽度
    public float opacity = 1.0f; // 线条的透明度 0-1
    public float blur; // 线条模糊度
    public float gapWidth = 0.0f; // 线条间隙
    /**
     * The default is 0 because the field has no initialiser. A positive value shifts the line to
     * the right of its direction and a negative value shifts it to the left.
     */
    public float offset; // 垂直于线的直线的偏移出现多少个像素；正值表示右，负值表示左边。
    /**
     * There is no initialiser, so the colour is 0 until color() is called.
     */
    public int color; // 线条颜色
    // 线条连接处的样式
    public String joinStyle = "round";
    /**
     * The pattern is null until pattern() is called. getOverlay passes it to setPattern as it is.
     */
    public BitmapDescriptor pattern; // 线条的填充图案
    // 多点线的几何数据
    public LineString geometry;
    // 是否显示虚线
    public boolean dottedLine = false;

    /**
     * 设置线条的模糊度
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions blur(float blur) {
        this.blur = blur;
        return this;
    }

    /**
     * 设置线条颜色值
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * 设置是否为虚线
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    /**
     * 设置多点线是否可拖拽，如果为true，可拖动
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * 设置线条间隙
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions gapWidth(float gapWidth) {
        this.gapWidth = gapWidth;
        return this;
    }

    /**
     * 设置多点线的几何数据
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions geometry(LineString geometry) {
        this.geometry = geometry;
        return this;
    }

    /**
     * 获取线条的模糊度
     *
     * @return 线条的模糊度
     */
    public float getBlur() {
        return blur;
    }

    /**
     * 获取线条颜色值
     *
     * @return 线条颜色值
     */
    public int getColor() {
        return color;
    }

    /**
     * 获取线条间隙
     *
     * @return 线条间隙
     */
    public float getGapWidth() {
        return gapWidth;
    }

    /**
     * 获取多点线的几何数据
     *
     * @return 多点线的几何数据
     */
    public LineString getGeometry() {
        return geometry;
    }

    /**
     * 获取线条连接处的样式
     *
     * @return 线条连接处的样式
     */
    public String getJoinStyle() {
        return joinStyle;
    }

    /**
     * 获取偏移出现多少个像素；正值表示右，负值表示左边。
     *
     * @return 偏移出现多少个像素；正值表示右，负值表示左边。
     */
    public float getOffset() {
        return offset;
    }

    /**
     * 获取多点线的透明度
     *
     * @return 多点线的透明度
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * 获取线条的填充图案
     *
     * @return 线条的填充图案
     */
    public BitmapDescriptor getPattern() {
        return pattern;
    }

    /**
     * 获取经纬度点集合
     *
     * @return 经纬度点集合
     */
    public List<LatLng> getPoints() {
        List<LatLng> latLngs = new ArrayList<>();
        // The list above is allocated before this check, but the method returns null, not an empty
        // list, when no geometry is set.
        if(geometry == null) return null;
        // The coordinates are read back in latitude-first order. For example, a Point built by
        // fromLngLat(116.4, 39.9) becomes LatLng(39.9, 116.4).
        for(Point point : geometry.coordinates())
            latLngs.add(new LatLng(point.latitude(), point.longitude()));
        return latLngs;
    }

    /**
     * 获取多点线的粗细
     *
     * @return 多点线的粗细
     */
    public float getWidth() {
        return width;
    }

    /**
     * 是否为虚线
     *
     * @return 是否为虚线
     */
    public boolean isDottedLine() {
        return dottedLine;
    }

    /**
     * 多点线是否可拖拽
     *
     * @return 多点线是否可拖拽
     */
    public boolean isDraggable() {
        return draggable;
    }

    /**
     * 设置线条连接处的样式
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions joinStyle(String joinStyle) {
        // The string is not checked against any set of styles. The default is "round", and
        // getOverlay passes the value to setJoin.
        this.joinStyle = joinStyle;
        return this;
    }

    /**
     * 设置偏移出现多少个像素；正值表示右，负值表示左边。
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions offset(float offset) {
        this.offset = offset;
        return this;
    }

    /**
     * 多点线的透明度
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions opacity(float opacity) {
        // The value is not clamped, even though the field comment gives a range of 0 to 1.
        this.opacity = opacity;
        return this;
    }

    /**
     * 设置线条的填充图案
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions pattern(BitmapDescriptor pattern) {
        this.pattern = pattern;
        return this;
    }

    /**
     * 设置线条经纬度点集合
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions points(List<LatLng> points) {
        if(points == null) throw new IllegalArgumentException(
                "LKMapSDKException: points list can not be null");
        // A line needs at least two points, so a list of one point throws. Unlike PolygonOptions,
        // repeated neighbouring points are accepted.
        if(points.size() < 2) throw new IllegalArgumentException(
                "LKMapSDKException: points size can not less than 2");
        // Null entries are rejected before the loop reads any coordinate.
        if(points.contains(null)) throw new IllegalArgumentException(
                "LKMapSDKException: points list can not contains null");
        List<Point> geometryList = new ArrayList<>();
        for(LatLng latLng : points)
            geometryList.add(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()));
        // The previous geometry is replaced as a whole, and the LatLng list itself is not kept.
        geometry = LineString.fromLngLats(geometryList);
        return this;
    }

    /**
     * 设置多点线的粗细
     *
     * @return 当前PolylineOptions对象
     */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    @Override
    public Polyline getOverlay() {
        Polyline polyline = new Polyline();
        // getPoints builds a new list on every call, so the Polyline does not share a list with
        // these options. The list is null if no geometry was set.
        polyline.setPoints(this.getPoints());
        polyline.setColor(this.color);
        polyline.setWidth(this.width);
        // The opacity is handed to the Polyline's seOpacity method.
        polyline.seOpacity(this.opacity);
        polyline.setOffset(this.offset);
        polyline.setDraggable(this.draggable);
        polyline.setBlur(this.blur);
        polyline.setGapWidth(this.gapWidth);
        polyline.setJoin(this.joinStyle);
        // The dotted-line flag and the pattern are both passed on, and neither excludes the other
        // here.
        polyline.setDottedLine(this.dottedLine);
        polyline.setPattern(this.pattern);
        return polyline;
    }

}
