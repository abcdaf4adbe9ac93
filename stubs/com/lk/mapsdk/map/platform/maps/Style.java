// Stand-in for the LK map SDK's Style: the map's sources, layers (bottom to top) and images, kept
// as data for the engine to draw; nothing is drawn here.
package com.lk.mapsdk.map.platform.maps;

import android.graphics.Bitmap;

import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    public final Map<String, Source> sources = new LinkedHashMap<>();
    public final List<Layer> layers = new ArrayList<>();
    public final Map<String, Bitmap> images = new LinkedHashMap<>();
    /**
     * This stays true unless set by hand, so the style counts as loaded from the start. In the
     * SDK, it reports whether the style has finished loading.
     */
    public boolean fullyLoaded = true;

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public boolean removeSource(String id) {
        return sources.remove(id) != null;
    }

    public boolean removeSource(Source source) {
        return removeSource(source.getId());
    }

    public void addLayer(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.add(layer);
    }

    public void addLayerBelow(Layer layer, String below) {
        Layer other = getLayer(below);
        if (other == null) {
            addLayer(layer);
        } else {
            layers.add(layers.indexOf(other), layer);
        }
    }

    public void addLayerAbove(Layer layer, String above) {
        Layer other = getLayer(above);
        if (other == null) {
            addLayer(layer);
        } else {
            layers.add(layers.indexOf(other) + 1, layer);
        }
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId() != null && layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String id) {
        return (T) getLayer(id);
    }

    public boolean removeLayer(String id) {
        return layers.remove(getLayer(id));
    }

    public boolean removeLayer(Layer layer) {
        return layers.remove(layer);
    }

    public void addImage(String id, Bitmap image) {
        images.put(id, image);
    }

    public void removeImage(String id) {
        images.remove(id);
    }

    public void clear() {
        layers.clear();
        sources.clear();
        images.clear();
    }
}
