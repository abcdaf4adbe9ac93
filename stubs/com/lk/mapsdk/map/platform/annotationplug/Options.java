// Stand-in for the LK map SDK's Options: the base of the overlay options (MarkerOptions,
// PolylineOptions ...), each of which builds its overlay.
package com.lk.mapsdk.map.platform.annotationplug;

public abstract class Options {
    public abstract Overlay getOverlay();
}
