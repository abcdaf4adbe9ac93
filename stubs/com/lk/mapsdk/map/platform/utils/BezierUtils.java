// Stand-in for the LK map SDK's BezierUtils: the points of an arc between two positions, a
// quadratic Bezier curve whose control point lies off the chord's middle by radian times half the
// chord, worked out in screen pixels.
package com.lk.mapsdk.map.platform.utils;

import android.graphics.PointF;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.platform.maps.NativeMap;

import java.util.ArrayList;
import java.util.List;

public class BezierUtils {
    public static final int SEGMENTS = 50;

    public static List<LatLng> arcPoint(NativeMap map, LatLng start, LatLng end, float radian) {
        PointF a = map.pixelForLatLng(start);
        PointF b = map.pixelForLatLng(end);
        float mx = (a.x + b.x) / 2;
        float my = (a.y + b.y) / 2;
        // The normal of the chord, scaled to half its length times radian.
        float cx = mx - (b.y - a.y) / 2 * radian;
        float cy = my + (b.x - a.x) / 2 * radian;
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= SEGMENTS; i++) {
            float t = (float) i / SEGMENTS;
            float u = 1 - t;
            points.add(map.latLngForPixel(new PointF(u * u * a.x + 2 * u * t * cx + t * t * b.x, u * u * a.y + 2 * u * t * cy + t * t * b.y)));
        }
        return points;
    }
}
