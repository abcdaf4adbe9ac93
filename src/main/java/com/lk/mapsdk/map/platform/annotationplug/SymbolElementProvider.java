package com.lk.mapsdk.map.platform.annotationplug;

import com.lk.mapsdk.map.platform.style.layers.SymbolLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

import java.util.concurrent.atomic.AtomicLong;

/**
 * symbol图层的创建类
 */
public class SymbolElementProvider implements CoreElementProvider<SymbolLayer> {

    /**
     * Shared by every instance, so the counter hands out a fresh number per provider across all
     * threads; incrementAndGet makes the first id 1.
     */
    public static final AtomicLong idCounter = new AtomicLong(0);

    public final String layerId;
    public final String sourceId;

    /**
     * Creates an instance of {@link SymbolElementProvider}
     * 为source对象和图层创建成id
     */
    public SymbolElementProvider() {
        // Provide unique id's for each source and layer
        long id = idCounter.incrementAndGet();
        // Layer and source take the same number, so for id 3 they are
        // "lk-map-android-symbol-layer-3" and "lk-map-android-symbol-source-3".
        layerId = String.format("lk-map-android-symbol-layer-%s", id);
        sourceId = String.format("lk-map-android-symbol-source-%s", id);
    }

    // Methods shared with other provider classes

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

    // Methods unique to this provider class

    /**
     * Returns a SymbolLayer
     *
     * @return layer
     */
    @Override
    public SymbolLayer getLayer() {
        // A new layer object on each call, always bound to this provider's source id.
        return new SymbolLayer(layerId, sourceId);
    }
}
