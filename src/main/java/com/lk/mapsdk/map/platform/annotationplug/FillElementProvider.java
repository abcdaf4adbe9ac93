/*
 * Gives each provider instance its own layer id and source id, drawn from a static counter.
 * getSource and getLayer each build a new source or layer object bound to those ids on every call.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import com.lk.mapsdk.map.platform.style.layers.FillLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

import java.util.concurrent.atomic.AtomicLong;

/**
 * CoreElementProvider providing the fill layer and its source.
 */
public class FillElementProvider implements CoreElementProvider<FillLayer> {

    /**
     * The counter is shared by all instances and is atomic, so providers built concurrently still
     * get distinct numbers; the first provider gets 1.
     */
    public static final AtomicLong idCounter = new AtomicLong(0);

    public final String layerId;
    public final String sourceId;

    public FillElementProvider() {
        // For example, the third provider built gets lk-map-android-fill-layer-3 and
        // lk-map-android-fill-source-3.
        long id = idCounter.incrementAndGet();
        layerId = String.format("lk-map-android-fill-layer-%s", id);
        sourceId = String.format("lk-map-android-fill-source-%s", id);
    }

    @Override
    public String getLayerId() {
        return layerId;
    }

    @Override
    public GeoJsonSource getSource(GeoJsonOptions geoJsonOptions) {
        return new GeoJsonSource(sourceId, geoJsonOptions);
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    @Override
    public FillLayer getLayer() {
        return new FillLayer(layerId, sourceId);
    }
}
