// Stand-in for the LK map SDK's BaseVisualizationAnnotationManager: the base of the
// data-visualization managers, which put their own sources, layers and images into the map's
// Style. The subclasses in the SDK's tree override the add/update/remove hook under different
// names; each name is declared here (they do nothing unless overridden).
package com.lk.mapsdk.map.platform.visualization;

import android.graphics.Bitmap;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.sources.Source;

import java.lang.ref.WeakReference;

public abstract class BaseVisualizationAnnotationManager<T extends BaseVisualizationOptions> {
    public final WeakReference<LKMap> mapReference;
    public final Style style;
    public final Style mapStyle;
    public final Style layerManager;

    public BaseVisualizationAnnotationManager(WeakReference<LKMap> mapReference) {
        this.mapReference = mapReference;
        LKMap map = mapReference == null ? null : mapReference.get();
        this.style = map == null ? null : map.getCurrentMapStyle();
        this.mapStyle = style;
        this.layerManager = style;
    }

    public boolean isStyleReady() {
        return style != null && style.isFullyLoaded();
    }

    public boolean isAvailable() {
        return isStyleReady();
    }

    public boolean isMapReady() {
        return mapReference != null && mapReference.get() != null && isStyleReady();
    }

    public void addSource(Source source) {
        style.addSource(source);
    }

    public void addLayer(Layer layer) {
        style.addLayer(layer);
    }

    public void addLayerBelow(Layer layer, String below) {
        style.addLayerBelow(layer, below);
    }

    public void removeSource(String id) {
        style.removeSource(id);
    }

    public void removeLayer(String id) {
        style.removeLayer(id);
    }

    public void addImage(String id, Bitmap image) {
        style.addImage(id, image);
    }

    public void addBitmap(String id, Bitmap image) {
        addImage(id, image);
    }

    public void removeImage(String id) {
        style.removeImage(id);
    }

    /** Removes every source filed in ids (options key -> source id) and forgets them. */
    public void removeSources(ArrayMap<String, String> ids) {
        for (String id : ids.values()) {
            style.removeSource(id);
        }
        ids.clear();
    }

    public void removeLayers(ArrayMap<String, String> ids) {
        for (String id : ids.values()) {
            style.removeLayer(id);
        }
        ids.clear();
    }

    public void removeImages(ArrayMap<String, String> ids) {
        for (String id : ids.values()) {
            style.removeImage(id);
        }
        ids.clear();
    }

    /** A colour given as 0xRRGGBB (no alpha) is taken as opaque. */
    public int convertColor(int color) {
        return (color >>> 24) == 0 && color != 0 ? color | 0xFF000000 : color;
    }

    public int toMapColor(int color) {
        return convertColor(color);
    }

    public void add(T options) {
    }

    public void update(T options) {
    }

    public void remove(T options) {
    }

    public void removeAll() {
    }

    public void clear() {
    }

    public void addAnnotation(T options) {
    }

    public void updateAnnotation(T options) {
    }

    public void removeAnnotation(T options) {
    }

    public void removeAllAnnotations() {
    }

    public void onAdd(T options) {
    }

    public void onUpdate(T options) {
    }

    public void onRemove(T options) {
    }

    public void onClear() {
    }

    public void addVisualization(T options) {
    }

    public void removeVisualization(T options) {
    }

    public void releaseVisualization(T options) {
    }

    public void removeAllVisualizations() {
    }
}
