/*
 * Represents a filled polygon overlay: vertices live in a geojson Polygon held in the inherited
 * mGeometry, while fill colour, outline colour, opacity and the draggable flag live in the
 * inherited mJsonObject, and the fill pattern bitmap in a field. setPoints validates the input and
 * stores a single outer ring, getPoints reads that ring back as LatLng, and getOffsetGeometry
 * shifts every ring by the latest drag distance in screen pixels. Colours pass through ColorUtils
 * as RGBA strings, and a getter whose key is absent throws NullPointerException.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import android.graphics.PointF;

import com.google.gson.JsonObject;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.geojson.Geometry;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.gestures.MoveDistancesObject;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends Overlay {
    /**
     * 面填充 图案 图标
     */
    public BitmapDescriptor mFillPatternBitmap;

    /**
     * The fully qualified geometry type is needed because this class is also named Polygon.
     */
    public Polygon(JsonObject jsonObject, com.lk.mapsdk.map.platform.geojson.Polygon geometry) {
        super(jsonObject, geometry);
    }

    public Polygon() {
    }

    /**
     * 设置面状填充图案图标
     *
     * @param fillPatternBitmap
     */
    public void setFillPattern(BitmapDescriptor fillPatternBitmap) {
        // Null is accepted, unlike Marker.setIcon.
        this.mFillPatternBitmap = fillPatternBitmap;
    }

    /**
     * 获取面状图案图标
     *
     * @return
     * @see BitmapDescriptor
     */
    public BitmapDescriptor getFillPattern() {
        return mFillPatternBitmap;
    }

    /**
     * 设置不透明度
     *
     * @param opacity
     */
    public void setOpacity(float opacity) {
        mJsonObject.addProperty("fill-opacity", opacity);
    }

    /**
     * get 面不透明度
     *
     * @return
     */
    public float getOpacity() {
        return mJsonObject.get("fill-opacity").getAsFloat();
    }


    /**
     * polygon 按住移动
     *
     * @param isDraggable
     * - [是，否] 是否可以拖动
     */
    @Override
    public void setDraggable(boolean isDraggable) {
        mJsonObject.addProperty("is-draggable", isDraggable);
    }

    /**
     * polygon 是否可拖动
     *
     * @return
     * - [是，否] 是否可以拖动
     */
    @Override
    public boolean isDraggable() {
        return mJsonObject.get("is-draggable").getAsBoolean();
    }

    /**
     * 描边颜色。
     *
     * @param strokeColor 颜色值
     */
    public void setStrokeColor(int strokeColor) {
        // Stored as an RGBA string like the fill colour. The getter converts it back through
        // ColorUtils to match.
        mJsonObject.addProperty("fill-outline-color", ColorUtils.colorToRgbaString(strokeColor));
    }

    /**
     * get stroke color
     *
     * @return
     */
    public int getStrokeColor() {
        return ColorUtils.rgbaToColor(mJsonObject.get("fill-outline-color").getAsString());
    }

    /**
     * 填充颜色.
     *
     * @param color 颜色值
     */
    public void setFillColor(int color) {
        mJsonObject.addProperty("fill-color", ColorUtils.colorToRgbaString(color));
    }

    /**
     * @return 获取填充颜色
     */
    public int getFillColor() {
        return ColorUtils.rgbaToColor(mJsonObject.get("fill-color").getAsString());
    }

    @Override
    public String getName() {
        return "Polygon";
    }

    /**
     * 获取多边形展示的点集
     *
     * @return
     */
    public List<LatLng> getPoints() {
        // Returns null, not an empty list, when there is no geometry or no ring;
        // Polyline.getPoints returns an empty list in the same case.
        if (mGeometry == null || ((com.lk.mapsdk.map.platform.geojson.Polygon) mGeometry).coordinates() == null ||
                ((com.lk.mapsdk.map.platform.geojson.Polygon) mGeometry).coordinates().isEmpty()) {
            return null;
        }
        // Only the first ring, the outer boundary, is converted; any inner rings are left out.
        List<Point> points = ((com.lk.mapsdk.map.platform.geojson.Polygon) mGeometry).coordinates().get(0);
        List<LatLng> latLngs = new ArrayList<>();
        for (Point point : points) {
            latLngs.add(new LatLng(point.latitude(), point.longitude()));
        }
        return latLngs;
    }

    /**
     * 设置多边形需要展示的点集
     *
     * @param points 需要展示的点集
     */
    public void setPoints(List<LatLng> points) {
        // At least three non-null points are required; a two-point list fails here.
        if (points == null) {
            throw new IllegalArgumentException("LKMapSDKException: points list can not be null");
        } else if (points.size() <= 2) {
            throw new IllegalArgumentException("LKMapSDKException: points count can not less than three");
        } else if (points.contains(null)) {
            throw new IllegalArgumentException("LKMapSDKException: points list can not contains null");
        }
        LatLng lastLatLng = null;
        List<List<Point>> points2D = new ArrayList<>();
        List<Point> pointList = new ArrayList<>();
        for (LatLng latLng : points) {
            // Only neighbours are compared, so [A, B, A, C] passes while [A, A, B] fails, and a
            // last point equal to the first is accepted; the ring is stored as given, not closed
            // automatically.
            if (lastLatLng != null && lastLatLng.equals(latLng)) {
                throw new IllegalArgumentException("LKMapSDKException: points list can not has same points");
            }
            lastLatLng = latLng;
            pointList.add(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()));
        }
        points2D.add(pointList);
        // Replaces the whole geometry with a one-ring polygon, so any earlier holes are dropped.
        mGeometry = com.lk.mapsdk.map.platform.geojson.Polygon.fromLngLats(points2D);
    }

    @Override
    public Geometry getOffsetGeometry(NativeMap nativeMap, MoveDistancesObject moveDistancesObject,
                                      float left, float top) {
        // mGeometry must already hold a Polygon; each vertex is projected to screen pixels,
        // shifted by the distance moved since the last event and projected back, so the shape
        // moves rigidly on screen rather than by a fixed offset in degrees.
        List<List<Point>> newPoints = null;
        List<List<Point>> tPoints = ((com.lk.mapsdk.map.platform.geojson.Polygon) mGeometry).coordinates();
        if (tPoints != null && !tPoints.isEmpty()) {
            newPoints = new ArrayList<>(tPoints.size());
            for (List<Point> tempPoints : tPoints) {
                List<Point> list = new ArrayList<>();
                for (Point tPoint : tempPoints) {
                    PointF pointF = nativeMap.pixelForLatLng(new LatLng(tPoint.latitude(), tPoint.longitude()));
                    pointF.x = pointF.x - moveDistancesObject.getDistanceXSinceLast();
                    pointF.y = pointF.y - moveDistancesObject.getDistanceYSinceLast();
                    LatLng newPoint = nativeMap.latLngForPixel(pointF);
                    // One vertex past the Web Mercator latitude limit cancels the whole move by
                    // returning null.
                    if (newPoint.getLatitude() > 85.05112877980659 || newPoint.getLatitude() < -85.05112877980659) {
                        return null;
                    }
                    list.add(Point.fromLngLat(newPoint.getLongitude(), newPoint.getLatitude()));
                }
                newPoints.add(list);
            }
        }
        if (newPoints != null) {
            return com.lk.mapsdk.map.platform.geojson.Polygon.fromLngLats(newPoints);
        }
        // Also null when the geometry has no rings.
        return null;
    }
}
