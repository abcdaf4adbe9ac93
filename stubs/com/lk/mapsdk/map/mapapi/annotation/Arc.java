// Stand-in for the LK map SDK's Arc overlay: keeps its endpoints and style in its feature
// properties (the keys ArcLineManager writes) and the curve as a LineString, as Polyline does.
package com.lk.mapsdk.map.mapapi.annotation;

import android.graphics.PointF;

import com.google.gson.JsonObject;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.platform.annotationplug.ArcLineManager;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.geojson.Geometry;
import com.lk.mapsdk.map.platform.geojson.LineString;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.gestures.MoveDistancesObject;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public final class Arc extends Overlay<LineString> {

    public Arc() {
        mJsonObject = new JsonObject();
    }

    public Arc(JsonObject jsonObject, LineString geometry) {
        super(jsonObject, geometry);
    }

    public void setStart(LatLng start) {
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_START_LAT, start == null ? null : start.getLatitude());
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_START_LNG, start == null ? null : start.getLongitude());
    }

    public void setEnd(LatLng end) {
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_END_LAT, end == null ? null : end.getLatitude());
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_END_LNG, end == null ? null : end.getLongitude());
    }

    public void setRadian(float radian) {
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_ARC, radian);
    }

    public void setColor(int color) {
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_COLOR, ColorUtils.colorToRgbaString(color));
    }

    public void setDottedLine(boolean dottedLine) {
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_DASHARRAY, dottedLine);
    }

    public void setOpacity(float opacity) {
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_OPACITY, opacity);
    }

    public void setWidth(float width) {
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_WIDTH, width);
    }

    public void setVisibility(boolean visibility) {
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_VISIBILITY, visibility);
    }

    @Override
    public boolean isDraggable() {
        return mJsonObject.has(ArcLineManager.ARC_LINE_DRAGABLE) && mJsonObject.get(ArcLineManager.ARC_LINE_DRAGABLE).getAsBoolean();
    }

    @Override
    public void setDraggable(boolean draggable) {
        mJsonObject.addProperty(ArcLineManager.ARC_LINE_DRAGABLE, draggable);
    }

    @Override
    public String getName() {
        return "Arc";
    }

    /** Moves each curve point by the latest drag step in screen pixels. */
    @Override
    public Geometry getOffsetGeometry(NativeMap nativeMap, MoveDistancesObject moveDistancesObject, float x, float y) {
        List<Point> newPoints = new ArrayList<>();
        for (Point p : mGeometry.coordinates()) {
            PointF pointF = nativeMap.pixelForLatLng(new LatLng(p.latitude(), p.longitude()));
            pointF.x -= moveDistancesObject.getDistanceXSinceLast();
            pointF.y -= moveDistancesObject.getDistanceYSinceLast();
            LatLng moved = nativeMap.latLngForPixel(pointF);
            if (moved.getLatitude() > 85.05112877980659 || moved.getLatitude() < -85.05112877980659) {
                return null;
            }
            newPoints.add(Point.fromLngLat(moved.getLongitude(), moved.getLatitude()));
        }
        return LineString.fromLngLats(newPoints);
    }
}
