// Stand-in for the Google Maps SDK's Dash: a drawn stroke of a line's pattern.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
