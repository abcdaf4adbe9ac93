// Stand-in for the Google Maps SDK's PatternItem: one stroke of a line's pattern (Dash, Gap), its
// length in pixels.
package com.google.android.gms.maps.model;

public class PatternItem {
    final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
