// Stand-in for the LK map SDK's GeoJSON Polygon: outer ring first, then holes.
package com.lk.mapsdk.map.platform.geojson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class Polygon implements Geometry {
    public final List<List<Point>> coordinates;

    public Polygon(List<List<Point>> coordinates) {
        this.coordinates = coordinates;
    }

    public static Polygon fromLngLats(List<List<Point>> rings) {
        return new Polygon(rings);
    }

    public List<List<Point>> coordinates() {
        return coordinates;
    }

    @Override
    public String type() {
        return "Polygon";
    }

    static List<List<Point>> fromJson(JsonArray array) {
        List<List<Point>> rings = new ArrayList<>();
        for (JsonElement e : array) {
            rings.add(LineString.fromJson(e.getAsJsonArray()));
        }
        return rings;
    }

    @Override
    public JsonObject toJsonObject() {
        JsonArray rings = new JsonArray();
        for (List<Point> ring : coordinates) {
            rings.add(LineString.toJson(ring));
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", type());
        json.add("coordinates", rings);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Polygon && ((Polygon) o).coordinates.equals(coordinates);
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
