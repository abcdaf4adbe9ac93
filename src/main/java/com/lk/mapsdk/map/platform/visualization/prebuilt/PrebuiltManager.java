/*
 * Keeps at most one prebuilt source and one prebuilt layer on the map style, created on the first
 * add and reused after. The layer is built on the source's id, so add creates the source first.
 * update changes only the layer's shadow display state and intensity. remove and removeAll take
 * out the layer, then the source, and clear both fields so a later add builds them anew.
 */
package com.lk.mapsdk.map.platform.visualization.prebuilt;

import com.lk.mapsdk.map.mapapi.annotation.options.PrebuiltOption;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.style.layers.PrebuiltLayer;
import com.lk.mapsdk.map.platform.style.sources.PrebuiltSource;
import com.lk.mapsdk.map.platform.style.sources.TileSet;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;

import java.lang.ref.WeakReference;

public class PrebuiltManager extends BaseVisualizationAnnotationManager<PrebuiltOption> {

    public PrebuiltSource prebuiltSource;
    public PrebuiltLayer prebuiltLayer;

    public PrebuiltManager(WeakReference<LKMap> mapView) {
        super(mapView);
    }

    @Override
    public void add(PrebuiltOption option) {

        // A second add while the source exists does nothing, even with a different tile.
        if (this.prebuiltSource == null && option != null) {
            String prebuiltSourceId = MapIdCreator.createId("PREBUILT_SOURCE_ID");
            this.prebuiltSource = new PrebuiltSource(prebuiltSourceId, new TileSet("tileset", option.getTile()));
            mapStyle.addSource(prebuiltSource);
        }

        if (this.prebuiltLayer == null && option != null) {
            String prebuiltLayerId = MapIdCreator.createId("PREBUILT_LAYER_ID");
            // The source id is always set at this point, since a non-null option means the block
            // above either created the source now or it already existed.
            this.prebuiltLayer = new PrebuiltLayer(this.prebuiltSource.getId(), prebuiltLayerId);
            this.prebuiltLayer.setShadowDisplayState(option.isShowShadow());
            this.prebuiltLayer.setShadowIndensity(option.getShadowOpacity());
            mapStyle.addLayer(prebuiltLayer);
        }
    }

    @Override
    public void remove(PrebuiltOption option) {
        // Beyond this null check the option is not read; the single layer and source are removed
        // whatever it holds.
        if (option == null) {
            return;
        }
        if (this.prebuiltLayer != null) {
            mapStyle.removeLayer(this.prebuiltLayer);
            this.prebuiltLayer = null;
        }

        if (this.prebuiltSource != null) {
            mapStyle.removeSource(this.prebuiltSource);
            this.prebuiltSource = null;
        }
    }

    @Override
    public void update(PrebuiltOption option) {
        // Only the shadow settings change; the tile a source was built with stays until the pair
        // is removed and added again.
        if (this.prebuiltLayer != null) {
            this.prebuiltLayer.setShadowDisplayState(option.isShowShadow());
            this.prebuiltLayer.setShadowIndensity(option.getShadowOpacity());
        }
    }

    @Override
    public void removeAll() {
        if (this.prebuiltLayer != null) {
            mapStyle.removeLayer(this.prebuiltLayer);
            this.prebuiltLayer = null;
        }

        if (this.prebuiltSource != null) {
            mapStyle.removeSource(this.prebuiltSource);
            this.prebuiltSource = null;
        }
    }
}
