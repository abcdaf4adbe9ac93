// Stand-in for the Google Maps SDK's Marker: a marker on a map (its own copy of the options it was
// made from, and the tag the app attaches), until remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final MarkerOptions options = new MarkerOptions();
    private Object tag;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        // A null position is kept here. The SDK's addMarker throws IllegalArgumentException when
        // no position is set.
        this.options.position = options.position;
        this.options.icon = options.icon;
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

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        map.remove(this);
    }
}
