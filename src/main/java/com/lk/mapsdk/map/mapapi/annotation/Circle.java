/*
 * Circle annotation whose style is kept as properties in the inherited JSON object and whose
 * centre is the inherited Point geometry. Setters write keys such as "circle-radius" or
 * "circle-color", and getters read them back. Colours are converted between int and RGBA string
 * through ColorUtils. A getter called before its setter finds no property and fails, so values
 * must be set first. getOffsetGeometry turns a drag position into a new centre.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import android.graphics.PointF;

import com.google.gson.JsonObject;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.geojson.Geometry;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.gestures.MoveDistancesObject;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

/**
 * <p>
 *     圆对象，使用该类使地图展示指定的圆
 * </p>
 */

public final class Circle extends Overlay<Point> {

    public Circle(){
        super();
    }

    public Circle(JsonObject jsonObject, Point geometry) {
        super(jsonObject, geometry);
    }

    public void setRadius(float radius) {
        // Stored as a JSON number, which getRadius reads back with getAsFloat.
        mJsonObject.addProperty("circle-radius", radius);
    }

    public float getRadius() {
        return mJsonObject.get("circle-radius").getAsFloat();
    }


    /**
     * @return Get圆边颜色值
     */
    public int getStrokeColor() {
        // Colours are held as strings in the JSON object, so reading one converts it back to an
        // int color.
        return ColorUtils.rgbaToColor(mJsonObject.get("circle-stroke-color").getAsString());

    }

    /**
     * @param color Set圆边颜色值，格式为RGBA，如0xAARRGGBB
     */
    public void setStrokeColor(int color) {
        mJsonObject.addProperty("circle-stroke-color", ColorUtils.colorToRgbaString(color));
    }

    /**
     * @return Get圆边宽度值
     */
    public float getStrokeWidth() {
        return mJsonObject.get("circle-stroke-width").getAsFloat();
    }

    /**
     * @param strokeWidth Set 圆边宽度值
     */
    public void setStrokeWidth(float strokeWidth) {
        mJsonObject.addProperty("circle-stroke-width", strokeWidth);
    }

    /**
     * @return GetFill颜色值
     */
    public int getFillColor() {
        return ColorUtils.rgbaToColor(mJsonObject.get("circle-color").getAsString());
    }

    /**
     * @param color Set Fill颜色值，格式为RGBA，如0xAARRGGBB
     */
    public void setFillColor(int color) {
        mJsonObject.addProperty("circle-color", ColorUtils.colorToRgbaString(color));
    }


    /**
     * @return Get中心点坐标
     */

    public LatLng getCenter() {
        return new LatLng(mGeometry.latitude(), mGeometry.longitude());
    }

    /**
     * @param center Set 中心点坐标
     */
    public void setCenter(LatLng center){
        // A null centre is ignored and the current geometry is kept.
        if (center == null){
            return;
        }
        // Point takes longitude first, the reverse of the order of LatLng's accessors.
        mGeometry = Point.fromLngLat(center.getLongitude(),center.getLatitude());
    }


    /**
     * @return 获取圆边透明度
     */
    public float getStrokeOpacity() {
        return mJsonObject.get("circle-stroke-opacity").getAsFloat();
    }

    /**
     * @param strokeOpacity 设置圆边透明度，范围为[0,1]，值越大越不透明，反之透明
     */
    public void setStrokeOpacity(float strokeOpacity) {
        mJsonObject.addProperty("circle-stroke-opacity", strokeOpacity);
    }

    /**
     * @return 获取Fill透明度
     */
    public float getFillOpacity() {
        return mJsonObject.get("circle-opacity").getAsFloat();
    }

    /**
     * @param fillOpacity 设置Fill透明度，范围为[0,1]，值越大越不透明，反之透明
     */
    public void setFillOpacity(float fillOpacity){
        mJsonObject.addProperty("circle-opacity",fillOpacity);
    }

    public float getBlur(){
        return mJsonObject.get("circle-blur").getAsFloat();
    }

    public void setBlur(float blur){
        mJsonObject.addProperty("circle-blur",blur);
    }

    /**
     * @param draggable 设置是否可拖拽
     */
    @Override
    public void setDraggable(boolean draggable){
        mJsonObject.addProperty("is-draggable",draggable);
    }

    /**
     * @return Get是否可拖拽
     */
    @Override
    public boolean isDraggable(){
        return mJsonObject.get("is-draggable").getAsBoolean();
    }

    @Override
    public String getName() {
        return "Circle";
    }

    @Override
    public Geometry getOffsetGeometry(NativeMap nativeMap,
                                      MoveDistancesObject moveDistancesObject, float x, float y) {
        // Subtracting x and y, the offset between the touch and the centre, keeps that offset
        // during the drag: currentX 300 with x 20 places the centre at pixel 280.
        PointF currentMovePoint = new PointF(moveDistancesObject.getCurrentX() - x,
                moveDistancesObject.getCurrentY() - y);
        LatLng latLng = nativeMap.latLngForPixel(currentMovePoint);
        // About ±85.0511 degrees is the latitude limit of the Web Mercator projection; beyond it
        // no geometry is returned.
        if (latLng.getLatitude() > 85.05112877980659 || latLng.getLatitude() < -85.05112877980659) {
            return null;
        }
        return Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude());
    }
}
