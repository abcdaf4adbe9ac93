// Stand-in for the LK map SDK's FillExtrusionLayer: a fill extrusion layer kept as data (see Layer).
package com.lk.mapsdk.map.platform.style.layers;

public class FillExtrusionLayer extends Layer {

    public FillExtrusionLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public FillExtrusionLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
