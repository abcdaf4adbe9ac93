// Stand-in for the LK map SDK's style Layer: its id, source, zoom range, filter and the style
// properties set on it, kept as data (the engine that would draw them is not loaded).
package com.lk.mapsdk.map.platform.style.layers;

import com.google.gson.JsonElement;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.utils.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {
    public long nativePtr;
    public String id;
    public String sourceId;
    public Expression filter;
    public float minZoom = 0;
    public float maxZoom = 24;
    public final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    public Layer() {
    }

    public Layer(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    // The engine's side of a layer made by the engine (nativePtr): only such layers call these.

    public native JsonElement nativeGetFilter();

    public native void nativeSetFilter(Object[] filter);

    public native String nativeGetSourceId();

    public native String nativeGetSourceLayer();

    public native void nativeSetSourceLayer(String sourceLayer);

    public void checkThread() {
        ThreadUtils.checkThread("Layer");
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    /** The property as set, or one with a null value when it was never set. */
    public PropertyValue<?> getProperty(String name) {
        PropertyValue<?> value = properties.get(name);
        return value != null ? value : new PropertyValue<>(name, null);
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public Expression getFilter() {
        return filter;
    }
}
