/*
 * Represents a line overlay: vertices are held as a geojson LineString in the inherited mGeometry,
 * line style such as join, width, colour, opacity, blur, offset, gap width, dash flag and
 * draggable flag in the inherited mJsonObject, and a pattern bitmap in a field. setPoints converts
 * LatLng to Point and getPoints converts back, while getOffsetGeometry moves every vertex by the
 * latest drag distance measured in screen pixels. Colours pass through ColorUtils as RGBA strings,
 * and a getter whose key is absent throws NullPointerException.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import android.graphics.PointF;

import com.google.gson.JsonObject;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.geojson.Geometry;
import com.lk.mapsdk.map.platform.geojson.LineString;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.gestures.MoveDistancesObject;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {

    /**
     * Pattern bitmap held outside mJsonObject; setPattern accepts null.
     */
    public BitmapDescriptor pattern;

    /**
     * Hands existing properties and a LineString geometry to Overlay.
     */
    public Polyline(JsonObject jsonObject, LineString geometry) {
        super(jsonObject, geometry);
    }

    public Polyline() {
    }

    /**
     * 设置点集
     *
     * @param latLngs 点集
     */
    public void setPoints(List<LatLng> latLngs) {
        if (latLngs == null) {
            throw new IllegalArgumentException("LKMapSDKException: points list can not be null");
        } else if (latLngs.size() < 2) {
            throw new IllegalArgumentException("LKMapSDKException: points size can not less than 2");
        } else if (latLngs.contains(null)) {
            throw new IllegalArgumentException("LKMapSDKException: points list can not contains null");
        }
        List<Point> pointList = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            // fromLngLat takes longitude first; getPoints swaps back into LatLng(latitude,
            // longitude).
            pointList.add(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()));
        }
        mGeometry = LineString.fromLngLats(pointList);
    }

    /**
     * 获取点集
     *
     * @return
     */
    public List<LatLng> getPoints() {
        // Returns an empty list when there is no geometry, and a new list on each call.
        List<LatLng> latLngs = new ArrayList<>();
        if (mGeometry != null) {
            List<Point> points = ((LineString) mGeometry).coordinates();
            for (Point point : points) {
                latLngs.add(new LatLng(point.latitude(), point.longitude()));
            }
        }
        return latLngs;
    }

    /**
     * 设置连接样式
     *
     * @param join 连接样式
     */
    public void setJoin(String join) {
        mJsonObject.addProperty("line-join", join);
    }

    /**
     * 获取连接类型
     *
     * @return
     */
    public String getJoin() {
        return mJsonObject.get("line-join").getAsString();
    }

    /**
     * polyline 是否可拖动
     *
     * @return
     * - [是，否] 是否可以拖动
     */
    @Override
    public boolean isDraggable() {
        return mJsonObject.get("is-draggable").getAsBoolean();
    }

    /**
     * polyline 按住移动
     *
     * @param isDraggable
     * - [是，否] 是否可以拖动
     */
    @Override
    public void setDraggable(boolean isDraggable) {
        mJsonObject.addProperty("is-draggable", isDraggable);
    }

    /**
     * 线偏移值，单位为像素
     *
     * @param offset
     */
    public void setOffset(float offset) {
        mJsonObject.addProperty("line-offset", offset);
    }

    /**
     * 获取线偏移值
     *
     * @return 像素值
     */
    public float getOffset() {
        return mJsonObject.get("line-offset").getAsFloat();
    }

    /**
     * 设置线模糊值
     *
     * @param blur
     */
    public void setBlur(float blur) {
        mJsonObject.addProperty("line-blur", blur);
    }

    /**
     * 获取线模糊值
     *
     * @return
     */
    public float getBlur() {
        return mJsonObject.get("line-blur").getAsFloat();
    }

    /**
     * 设置线透明度
     *
     * @param opacity 透明度值
     */
    public void seOpacity(float opacity) {
        // Stored without a range check, unlike Marker.setTextOpacity, which maps out-of-range
        // values to 1.
        mJsonObject.addProperty("line-opacity", opacity);
    }

    public float getOpacity() {
        return mJsonObject.get("line-opacity").getAsFloat();
    }

    /**
     * 设置线的宽度
     *
     * @param width 宽度值
     */
    public void setWidth(float width) {
        mJsonObject.addProperty("line-width", width);
    }

    /**
     * 获取线的宽度
     *
     * @return
     */
    public float getWidth() {
        return mJsonObject.get("line-width").getAsFloat();
    }

    /**
     * 设置虚线
     *
     * @param dottedLine true 为虚线
     */
    public void setDottedLine(boolean dottedLine) {
        // Only a boolean is stored under line-dasharray; isDottedLine reads it back with
        // getAsBoolean.
        mJsonObject.addProperty("line-dasharray", dottedLine);
    }

    /**
     * 线间隔
     *
     * @param gap_width
     */
    public void setGapWidth(float gap_width) {
        mJsonObject.addProperty("line-gap-width", gap_width);
    }

    /**
     * gap width
     *
     * @return
     */
    public float geGapWidth() {
        return mJsonObject.get("line-gap-width").getAsFloat();
    }

    /**
     * 获取虚线状态
     *
     * @return
     */
    public boolean isDottedLine() {
        return mJsonObject.get("line-dasharray").getAsBoolean();
    }

    /**
     * polyline 颜色
     *
     * @param color 颜色值
     */
    public void setColor(int color) {
        // Stored as the RGBA string from ColorUtils; getColor parses it back into an int.
        mJsonObject.addProperty("line-color", ColorUtils.colorToRgbaString(color));
    }

    /**
     * 获取线颜色
     *
     * @return
     */
    public int getColor() {
        return ColorUtils.rgbaToColor(mJsonObject.get("line-color").getAsString());
    }


    public void setPattern(BitmapDescriptor iconId) {
        this.pattern = iconId;
    }

    public BitmapDescriptor getPattern() {
        return pattern;
    }

    @Override
    public String getName() {
        return "Polyline";
    }

    @Override
    public Geometry getOffsetGeometry(NativeMap nativeMap, MoveDistancesObject moveDistancesObject,
                                      float left, float top) {
        // mGeometry must already hold a LineString; each vertex goes to screen pixels, is shifted
        // by the distance since the last drag event and comes back as LatLng, so a vertex at pixel
        // (100, 200) with distance (5, -3) is looked up at (95, 203).
        List<Point> tPoints = ((LineString) mGeometry).coordinates();
        List<Point> newPoints = new ArrayList<>(tPoints.size());
        for (Point tPoint : tPoints) {
            PointF pointF = nativeMap.pixelForLatLng(new LatLng(tPoint.latitude(), tPoint.longitude()));
            pointF.x = pointF.x - moveDistancesObject.getDistanceXSinceLast();
            pointF.y = pointF.y - moveDistancesObject.getDistanceYSinceLast();
            LatLng newPoint = nativeMap.latLngForPixel(pointF);
            // Any vertex past the Web Mercator latitude limit cancels the whole move with null, so
            // no partly shifted line is returned.
            if (newPoint.getLatitude() > 85.05112877980659 || newPoint.getLatitude() < -85.05112877980659) {
                return null;
            }
            newPoints.add(Point.fromLngLat(newPoint.getLongitude(), newPoint.getLatitude()));
        }
        return LineString.fromLngLats(newPoints);
    }
}
