// Stand-in for the LK map SDK's GeoJsonDataUtils: GeoJSON text for a list of points.
package com.lk.mapsdk.map.platform.utils;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.LineString;
import com.lk.mapsdk.map.platform.geojson.Point;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonDataUtils {

    /** One Point feature per position. */
    public static String getPointGenerate(List<LatLng> points) {
        List<Feature> features = new ArrayList<>();
        for (LatLng p : points) {
            features.add(Feature.fromGeometry(Point.fromLngLat(p.getLongitude(), p.getLatitude())));
        }
        return FeatureCollection.fromFeatures(features).toJson();
    }

    /** One LineString feature through the positions. */
    public static String getLinegFeatureCollection(List<LatLng> points) {
        List<Point> line = new ArrayList<>();
        for (LatLng p : points) {
            line.add(Point.fromLngLat(p.getLongitude(), p.getLatitude()));
        }
        return FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromLngLats(line))).toJson();
    }
}
