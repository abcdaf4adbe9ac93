// Stand-in for the LK map SDK's PrebuiltLayer (prebuilt 3D buildings) kept as data (see Layer).
package com.lk.mapsdk.map.platform.style.layers;

public class PrebuiltLayer extends Layer {

    public PrebuiltLayer(String sourceId, String id) {
        super(id, sourceId);
    }

    public void setShadowDisplayState(boolean show) {
        setProperties(new PropertyValue<>("shadow-display", show));
    }

    public void setShadowIndensity(float intensity) {
        setProperties(new PropertyValue<>("shadow-intensity", intensity));
    }
}
