// Stand-in for the LK map SDK's FillLayer: a fill layer kept as data (see Layer).
package com.lk.mapsdk.map.platform.style.layers;

public class FillLayer extends Layer {

    public FillLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public FillLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }

    @SuppressWarnings("unchecked")
    public PropertyValue<Boolean> getFillAntialias() {
        return (PropertyValue<Boolean>) getProperty("fill-antialias");
    }

    @SuppressWarnings("unchecked")
    public PropertyValue<Float[]> getFillTranslate() {
        return (PropertyValue<Float[]>) getProperty("fill-translate");
    }

    @SuppressWarnings("unchecked")
    public PropertyValue<String> getFillTranslateAnchor() {
        return (PropertyValue<String>) getProperty("fill-translate-anchor");
    }
}
