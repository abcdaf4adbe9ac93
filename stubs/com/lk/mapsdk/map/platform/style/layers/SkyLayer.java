// Stand-in for the LK map SDK's SkyLayer kept as data (see Layer).
package com.lk.mapsdk.map.platform.style.layers;

public class SkyLayer extends Layer {

    public SkyLayer(String id) {
        super(id, null);
    }

    public SkyLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
