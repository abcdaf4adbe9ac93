// Stand-in for the LK map SDK's CircleLayer: a circle layer kept as data (see Layer).
package com.lk.mapsdk.map.platform.style.layers;

public class CircleLayer extends Layer {

    public CircleLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public CircleLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }

    public PropertyValue<?> getCirclePitchAlignment() {
        return getProperty("circle-pitch-alignment");
    }

    public PropertyValue<?> getCirclePitchScale() {
        return getProperty("circle-pitch-scale");
    }

    public PropertyValue<?> getCircleTranslate() {
        return getProperty("circle-translate");
    }

    public PropertyValue<?> getCircleTranslateAnchor() {
        return getProperty("circle-translate-anchor");
    }
}
