// Stand-in for the LK map SDK's click listener of an overlay.
package com.lk.mapsdk.map.platform.annotationplug;

public interface OnAnnotationClickListener<T extends Overlay> {
    void onOverlayClick(T overlay);
}
