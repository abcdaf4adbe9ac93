// Stand-in for the Google Maps SDK's Gap: a blank stroke of a line's pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
