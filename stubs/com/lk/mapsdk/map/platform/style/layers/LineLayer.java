// Stand-in for the LK map SDK's LineLayer: a line layer kept as data (see Layer).
package com.lk.mapsdk.map.platform.style.layers;

public class LineLayer extends Layer {

    public LineLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public LineLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }

    public PropertyValue<?> getLineCap() {
        return getProperty("line-cap");
    }

    public PropertyValue<?> getLineDasharray() {
        return getProperty("line-dasharray");
    }

    public PropertyValue<?> getLineMiterLimit() {
        return getProperty("line-miter-limit");
    }

    public PropertyValue<?> getLineRoundLimit() {
        return getProperty("line-round-limit");
    }

    public PropertyValue<?> getLineTranslate() {
        return getProperty("line-translate");
    }

    public PropertyValue<?> getLineTranslateAnchor() {
        return getProperty("line-translate-anchor");
    }
}
