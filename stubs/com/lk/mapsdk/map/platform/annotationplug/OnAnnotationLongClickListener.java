// Stand-in for the LK map SDK's long-click listener of an overlay.
package com.lk.mapsdk.map.platform.annotationplug;

public interface OnAnnotationLongClickListener<T extends Overlay> {
    void onOverlayLongClick(T overlay);
}
