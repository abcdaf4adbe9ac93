// Stand-in for Tencent map's PolylineOptions: points, width, colour and dash pattern (on/off
// lengths).
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 9;
    private int color = 0xff000000;
    private List<Integer> pattern;

    public PolylineOptions add(LatLng point, LatLng... more) {
        points.add(point);
        points.addAll(Arrays.asList(more));
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions pattern(List<Integer> pattern) {
        this.pattern = pattern;
        return this;
    }
}
