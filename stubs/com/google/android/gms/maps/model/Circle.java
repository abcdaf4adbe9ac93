// Stand-in for the Google Maps SDK's Circle: a circle on a map until remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> map;
    private final CircleOptions options;

    public Circle(List<Circle> map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
