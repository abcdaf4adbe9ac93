// Stand-in for the LK map SDK's HexagonLayer: a hexagon-bin layer kept as data (see Layer).
package com.lk.mapsdk.map.platform.style.layers;

public class HexagonLayer extends Layer {

    public HexagonLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public HexagonLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }

    public void setHexagonStrokeColor(int color) {
        setProperties(new PropertyValue<>("hexagon-stroke-color", color));
    }

    public void setHexagonStrokeWidth(float width) {
        setProperties(new PropertyValue<>("hexagon-stroke-width", width));
    }

    public void setHexagonStrokeOpacity(float opacity) {
        setProperties(new PropertyValue<>("hexagon-stroke-opacity", opacity));
    }

    public void setHexagonGap(float gap) {
        setProperties(new PropertyValue<>("hexagon-gap", gap));
    }
}
