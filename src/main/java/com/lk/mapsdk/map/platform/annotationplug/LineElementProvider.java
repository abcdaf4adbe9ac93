/*
 * Gives each line annotation layer a matching pair of style ids, then builds a LineLayer and a
 * GeoJsonSource under them. The layer from getLayer reads from sourceId, which is the id getSource
 * gives its GeoJsonSource, so the two pair up. Each call builds a new object.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import com.lk.mapsdk.map.platform.style.layers.LineLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

import java.util.concurrent.atomic.AtomicLong;

public class LineElementProvider implements CoreElementProvider<LineLayer> {

    public static final AtomicLong idCounter = new AtomicLong(0);
    public final String layerId;
    public final String sourceId;

    public LineElementProvider() {
        // The counter is static, so all instances share it and ids do not repeat within the
        // process. For example, the first instance gets 1 and names lk-map-android-line-layer-1
        // and lk-map-android-line-source-1.
        final long id = idCounter.incrementAndGet();
        layerId = String.format("lk-map-android-line-layer-%s", id);
        sourceId = String.format("lk-map-android-line-source-%s", id);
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
    public LineLayer getLayer() {
        return new LineLayer(layerId, sourceId);
    }
}
