// Stand-in for the LK map SDK's drag listener of an overlay.
package com.lk.mapsdk.map.platform.annotationplug;

public interface OnAnnotationDragListener<T extends Overlay> {
    void onOverlayDragStarted(T overlay);

    void onOverlayDraging(T overlay);

    void onOverlayDragFinished(T overlay);
}
