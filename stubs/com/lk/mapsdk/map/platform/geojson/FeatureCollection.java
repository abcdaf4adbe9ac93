// Stand-in for the LK map SDK's GeoJSON FeatureCollection, read from and written to GeoJSON text.
package com.lk.mapsdk.map.platform.geojson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps a list of features. fromFeatures(List) keeps the caller's list itself, the array overload
 * copies into a new ArrayList, and toJson writes each feature's object in list order.
 */
public final class FeatureCollection {
    public final List<Feature> features;

    public FeatureCollection(List<Feature> features) {
        this.features = features;
    }

    public static FeatureCollection fromFeatures(List<Feature> features) {
        return new FeatureCollection(features);
    }

    public static FeatureCollection fromFeatures(Feature[] features) {
        return new FeatureCollection(new ArrayList<>(Arrays.asList(features)));
    }

    public static FeatureCollection fromFeature(Feature feature) {
        List<Feature> features = new ArrayList<>();
        features.add(feature);
        return new FeatureCollection(features);
    }

    /** A FeatureCollection, a single Feature or a bare geometry. */
    public static FeatureCollection fromJson(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        List<Feature> features = new ArrayList<>();
        String type = root.has("type") ? root.get("type").getAsString() : "";
        if (type.equals("FeatureCollection")) {
            for (JsonElement e : root.getAsJsonArray("features")) {
                features.add(Feature.fromJson(e.getAsJsonObject()));
            }
        } else if (type.equals("Feature")) {
            features.add(Feature.fromJson(root));
        } else {
            JsonObject wrapped = new JsonObject();
            wrapped.add("geometry", root);
            features.add(Feature.fromJson(wrapped));
        }
        return new FeatureCollection(features);
    }

    public List<Feature> features() {
        return features;
    }

    public String toJson() {
        JsonArray array = new JsonArray();
        for (Feature f : features) {
            array.add(f.toJsonObject());
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", "FeatureCollection");
        json.add("features", array);
        return json.toString();
    }
}
