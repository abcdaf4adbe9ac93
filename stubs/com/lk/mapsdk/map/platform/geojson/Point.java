// Stand-in for the LK map SDK's GeoJSON Point (longitude first, as in GeoJSON).
package com.lk.mapsdk.map.platform.geojson;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stores longitude and latitude as given, with no range check. Equality compares both values
 * exactly, and each JSON form writes longitude first.
 */
public final class Point implements Geometry {
    public final double longitude;
    public final double latitude;

    public Point(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public static Point fromLngLat(double longitude, double latitude) {
        return new Point(longitude, latitude);
    }

    public double longitude() {
        return longitude;
    }

    public double latitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public String type() {
        return "Point";
    }

    public JsonArray coordinatesJson() {
        JsonArray array = new JsonArray();
        array.add(longitude);
        array.add(latitude);
        return array;
    }

    static Point fromJson(JsonArray array) {
        return new Point(array.get(0).getAsDouble(), array.get(1).getAsDouble());
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type());
        json.add("coordinates", coordinatesJson());
        return json;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).longitude == longitude && ((Point) o).latitude == latitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(longitude) * 31 + Double.hashCode(latitude);
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }
}
