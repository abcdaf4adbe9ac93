// Stand-in for the LK map SDK's GeoJSON LineString.
package com.lk.mapsdk.map.platform.geojson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's point list as given. Equality and hash follow that list, and toJsonObject
 * writes each point as a longitude, latitude pair.
 */
public final class LineString implements Geometry {
    public final List<Point> coordinates;

    public LineString(List<Point> coordinates) {
        this.coordinates = coordinates;
    }

    public static LineString fromLngLats(List<Point> points) {
        return new LineString(points);
    }

    public List<Point> coordinates() {
        return coordinates;
    }

    @Override
    public String type() {
        return "LineString";
    }

    static JsonArray toJson(List<Point> points) {
        JsonArray array = new JsonArray();
        for (Point p : points) {
            array.add(p.coordinatesJson());
        }
        return array;
    }

    static List<Point> fromJson(JsonArray array) {
        List<Point> points = new ArrayList<>();
        for (JsonElement e : array) {
            points.add(Point.fromJson(e.getAsJsonArray()));
        }
        return points;
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type());
        json.add("coordinates", toJson(coordinates));
        return json;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LineString && ((LineString) o).coordinates.equals(coordinates);
    }

    @Override
    public int hashCode() {
        return coordinates.hashCode();
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }
}
