// Stand-in for the LK map SDK's GeoJsonSource: holds the features it is given (or the URL it
// would load them from) and its options.
package com.lk.mapsdk.map.platform.style.sources;

import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.Geometry;

import java.net.URI;
import java.util.ArrayList;

/**
 * Every setGeoJson form ends in the FeatureCollection overload, which replaces the held
 * collection; the URI constructors only record the URI and leave an empty collection, loading
 * nothing.
 */
public class GeoJsonSource extends Source {
    public final GeoJsonOptions options;
    public FeatureCollection featureCollection = FeatureCollection.fromFeatures(new ArrayList<Feature>());
    public URI uri;

    public GeoJsonSource(String id) {
        this(id, (GeoJsonOptions) null);
    }

    public GeoJsonSource(String id, GeoJsonOptions options) {
        super(id);
        this.options = options;
    }

    public GeoJsonSource(String id, String geoJson) {
        this(id, geoJson, null);
    }

    public GeoJsonSource(String id, String geoJson, GeoJsonOptions options) {
        this(id, options);
        setGeoJson(geoJson);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        this(id, features, null);
    }

    public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
        this(id, options);
        setGeoJson(features);
    }

    public GeoJsonSource(String id, URI uri) {
        this(id, uri, null);
    }

    public GeoJsonSource(String id, URI uri, GeoJsonOptions options) {
        this(id, options);
        this.uri = uri;
    }

    public void setGeoJson(FeatureCollection features) {
        this.featureCollection = features;
    }

    public void setGeoJson(Feature feature) {
        setGeoJson(FeatureCollection.fromFeature(feature));
    }

    public void setGeoJson(Geometry geometry) {
        setGeoJson(Feature.fromGeometry(geometry));
    }

    public void setGeoJson(String geoJson) {
        setGeoJson(FeatureCollection.fromJson(geoJson));
    }
}
