/*
 * Registers two empty GeoJSON sources under fixed ids when an add event arrives and ignores the
 * options passed in. The update, remove and clear hooks have empty bodies.
 */
package com.lk.mapsdk.map.platform.visualization.dynamicline;

import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DynamicLineManager extends BaseVisualizationAnnotationManager {
    public DynamicLineManager(WeakReference weakReference) {
        super(weakReference);

        List<Point> routeCoords = new ArrayList<>();
    }

    @Override
    public void onAdd(BaseVisualizationOptions options) {
        addSources();
    }

    @Override
    public void onUpdate(BaseVisualizationOptions options) {
        // Delegates to the overload that takes no arguments.
        onUpdate();
    }

    @Override
    public void onRemove(BaseVisualizationOptions options) {
        onRemove();
    }

    /**
     * The ids are literals rather than values from MapIdCreator, and no layer is attached to
     * either source here.
     */
    public void addSources() {
        addSource(new GeoJsonSource("dot-source-id"));
        addSource(new GeoJsonSource("line-source-id"));
    }

    public void onUpdate() {

    }

    public void onRemove() {

    }

    @Override
    public void onClear() {

    }
}
