/*
 * Supplies a circle layer and a GeoJSON source whose ids share one number from a process-wide
 * counter, so each provider instance gets a distinct pair, with the layer bound to its source by
 * sourceId.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import com.lk.mapsdk.map.platform.style.layers.CircleLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

import java.util.concurrent.atomic.AtomicLong;

public class CircleElementProvider implements CoreElementProvider<CircleLayer> {
    public static final AtomicLong instanceCounter = new AtomicLong(0L);
    public final String layerId;
    public final String sourceId;

    public CircleElementProvider() {
        // Numbering starts at 1 and stays unique across threads; the third provider gets layer id
        // suffix 3 and source id suffix 3.
        long instanceId = instanceCounter.incrementAndGet();
        layerId = String.format("lk-map-android-circle-layer-%s", instanceId);
        sourceId = String.format("lk-map-android-circle-source-%s", instanceId);
    }

    @Override
    public String getLayerId() {
        return layerId;
    }

    @Override
    public GeoJsonSource getSource(GeoJsonOptions options) {
        return new GeoJsonSource(sourceId, options);
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    @Override
    public CircleLayer getLayer() {
        return new CircleLayer(layerId, sourceId);
    }
}
