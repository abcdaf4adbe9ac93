package com.lk.mapsdk.map.platform.lkfx.style.layers;

import com.google.gson.JsonElement;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;

public class NativeFXPrebuiltLayer extends Layer {

    /**
     * Wraps a native layer that already exists at nativePtr.
     */
    public NativeFXPrebuiltLayer(long nativePtr) {
        super(nativePtr);
    }

    /**
     * Creates the native peer from layer and source ids, through the native initialize instead of
     * super.
     */
    public NativeFXPrebuiltLayer(String layerId, String sourceId) {
        initialize(layerId, sourceId);
    }

    public native void initialize(String layerId, String sourceId);

    /**
     * The native side releases the layer when the GC finalizes it.
     */
    @Override
    public native void finalize() throws Throwable;

    /**
     * Returns null when the native side reports no filter; otherwise converts its JSON form to an
     * Expression.
     */
    public Expression getFilter() {
        checkThread();
        JsonElement element = nativeGetFilter();
        if (element != null) {
            return Expression.Converter.convert(element);
        } else {
            return null;
        }
    }

    public String getSourceId() {
        checkThread();
        return nativeGetSourceId();
    }

    public String getSourceLayer() {
        checkThread();
        return nativeGetSourceLayer();
    }

    /**
     * Set expression
     *
     * @param filter expression
     */
    public void setFilter(Expression filter) {
        // filter must not be null: it is turned into an array for the native call.
        checkThread();
        nativeSetFilter(filter.toArray());
    }

    /**
     * Set the source-layer used by a vector layer
     *
     * @param sourceLayer id of the source from which the vector layer derives its data, the source-layer
     */
    public void setSourceLayer(String sourceLayer) {
        checkThread();
        nativeSetSourceLayer(sourceLayer);
    }

    /**
     * The with* methods return this so calls can be chained.
     */
    public NativeFXPrebuiltLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    /**
     * Set PropertyValues for a simple layer
     *
     * @param properties collection of properties
     */
    public NativeFXPrebuiltLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public NativeFXPrebuiltLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }
}
