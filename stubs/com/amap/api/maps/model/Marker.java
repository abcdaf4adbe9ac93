// Stand-in for AMap's Marker: a marker on a map (its own copy of the options it was made from, and
// the object the app attaches), until remove() takes it off.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final MarkerOptions options = new MarkerOptions();
    private Object object;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options.position = options.position;
        this.options.icon = options.icon;
        this.options.anchorU = options.anchorU;
        this.options.anchorV = options.anchorV;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void remove() {
        map.remove(this);
    }
}
