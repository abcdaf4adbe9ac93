// Stand-in for the LK map SDK's PropertyValue: a style property's name and value (a constant or
// an Expression).
package com.lk.mapsdk.map.platform.style.layers;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
