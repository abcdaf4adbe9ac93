// Stand-in for the LK map SDK's GeoJSON Feature: a geometry and its properties.
package com.lk.mapsdk.map.platform.geojson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Holds a geometry and a properties object that is never null, because the constructor puts an
 * empty JsonObject in place of null. fromJson reads only Point, LineString and Polygon geometries
 * and leaves any other type as a null geometry.
 */
public final class Feature {
    public final Geometry geometry;
    public final JsonObject properties;

    public Feature(Geometry geometry, JsonObject properties) {
        this.geometry = geometry;
        this.properties = properties == null ? new JsonObject() : properties;
    }

    public static Feature fromGeometry(Geometry geometry) {
        return new Feature(geometry, null);
    }

    public static Feature fromGeometry(Geometry geometry, JsonObject properties) {
        return new Feature(geometry, properties);
    }

    public Geometry geometry() {
        return geometry;
    }

    public JsonObject properties() {
        return properties;
    }

    public boolean hasProperty(String key) {
        return properties.has(key) && !properties.get(key).isJsonNull();
    }

    public JsonElement getProperty(String key) {
        return properties.get(key);
    }

    static Feature fromJson(JsonObject json) {
        JsonObject g = json.has("geometry") && json.get("geometry").isJsonObject() ? json.getAsJsonObject("geometry") : null;
        Geometry geometry = null;
        if (g != null) {
            String type = g.get("type").getAsString();
            if (type.equals("Point")) {
                geometry = Point.fromJson(g.getAsJsonArray("coordinates"));
            } else if (type.equals("LineString")) {
                geometry = LineString.fromLngLats(LineString.fromJson(g.getAsJsonArray("coordinates")));
            } else if (type.equals("Polygon")) {
                geometry = Polygon.fromLngLats(Polygon.fromJson(g.getAsJsonArray("coordinates")));
            }
        }
        JsonObject properties = json.has("properties") && json.get("properties").isJsonObject() ? json.getAsJsonObject("properties") : null;
        return new Feature(geometry, properties);
    }

    public JsonObject toJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "Feature");
        json.add("geometry", geometry == null ? null : geometry.toJsonObject());
        json.add("properties", properties);
        return json;
    }

    public String toJson() {
        return toJsonObject().toString();
    }
}
