/*
 * Lets a finger drag an overlay on the map. Every touch on the MapView is fed to a gesture
 * manager, whose move listener routes begin, move and end to handleMoveBegin, handleMove and
 * stopDrag. On begin, the overlay under the focal point is looked up through annotationController
 * and becomes draggedOverlay if startDrag accepts it. Each move then replaces the overlay's
 * geometry, refreshes its manager's source and notifies drag listeners. draggedOverlay is the
 * shared state: it is set only in startDrag and cleared in finishDrag. While it is non-null, the
 * touch listener consumes events so the MapView's own touch handling does not run.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.lk.mapsdk.map.mapapi.map.MapView;
import com.lk.mapsdk.map.platform.geojson.Geometry;
import com.lk.mapsdk.map.platform.gestures.AndroidGesturesManager;
import com.lk.mapsdk.map.platform.gestures.MoveDistancesObject;
import com.lk.mapsdk.map.platform.gestures.MoveGestureDetector;
import com.lk.mapsdk.map.platform.maps.NativeMap;

import java.util.List;

/**
 * The DraggableAnnotationController manages dragging for {@link Overlay}s
 * and updates the annotation position when moved.
 */
public final class DraggableAnnotationController {
    public final NativeMap nativeMap;
    public AnnotationController annotationController;
    /**
     * Non-null only between a successful startDrag and the next finishDrag.
     */
    public Overlay draggedOverlay;
    public MapView mapView;

    public DraggableAnnotationController(MapView mapView,
                                         NativeMap nativeMap,
                                         AnnotationController annotationController) {
        this.nativeMap = nativeMap;
        this.mapView = mapView;

        // The gesture manager is local, but the touch listener and the move listener keep it alive
        // for as long as the view holds the listener.
        AndroidGesturesManager gesturesManager = new AndroidGesturesManager(mapView.getContext());
        gesturesManager.setMoveGestureListener(new AnnotationMoveGestureListener());

        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gesturesManager.onTouchEvent(motionEvent);
                // This is evaluated after the gesture manager has handled the event, so the event
                // that starts a drag is already consumed.
                return draggedOverlay != null;
            }
        });

        this.annotationController = annotationController;
    }

    /**
     * The inner listener only forwards to the outer methods; the distances and velocities passed
     * in are ignored.
     */
    public class AnnotationMoveGestureListener implements MoveGestureDetector.OnMoveGestureListener {
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return handleMoveBegin(detector);
        }

        @Override
        public boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
            return handleMove(detector);
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY) {
            stopDrag();
        }
    }

    /**
     * Executed when {@link MoveGestureDetector.OnMoveGestureListener#onMoveBegin(MoveGestureDetector)} is triggered.
     *
     * @param detector the incoming MoveGestureDetector
     * @return true if a drag was started
     */
    public boolean handleMoveBegin(MoveGestureDetector detector) {
        if (detector.getPointersCount() != 1) {
            // must be a 1-finger drag
            return false;
        }

        // The focal point of the single pointer picks the overlay; if none is found, the map
        // gesture proceeds normally.
        PointF startPoint = detector.getFocalPoint();
        Overlay overlay = annotationController.queryRenderedFeatures(startPoint);
        if (overlay != null) {
            return startDrag(overlay);
        }

        return false;
    }

    /**
     * Executed when {@link MoveGestureDetector.OnMoveGestureListener#onMove(MoveGestureDetector, float, float)} is triggered.
     *
     * @param detector the incoming MoveGestureDetector
     * @return true if the move was consumed by the drag
     */
    public boolean handleMove(MoveGestureDetector detector) {
        // A second finger, or an overlay that stopped being draggable, ends the drag with finish
        // callbacks; returning true marks the move as consumed.
        if (draggedOverlay != null && (detector.getPointersCount() > 1 || !draggedOverlay.isDraggable())) {
            finishDrag(draggedOverlay);
            return true;
        }

        if (draggedOverlay == null) {
            // not handling a drag at the moment
            return false;
        }

        // Scroll offsets are subtracted so the pointer is in view coordinates before the bounds
        // test. For example, with a measured width of 1080, a pointer at x 1100 ends the drag.
        int offsetX = mapView.getScrollX();
        int offsetY = mapView.getScrollY();
        int leftX = mapView.getMeasuredWidth();
        int bottomY = mapView.getMeasuredHeight();
        MoveDistancesObject distancesObject = detector.getMoveObject(0);
        PointF point = new PointF(distancesObject.getCurrentX() - offsetX, distancesObject.getCurrentY() - offsetY);
        // finish the drag once the pointer leaves the map view
        if (point.x < 0 || point.y < 0 || point.x > leftX || point.y > bottomY) {
            finishDrag(draggedOverlay);
            return true;
        }

        // If getOffsetGeometry gives null, the move is ignored but draggedOverlay stays set, so
        // later moves keep trying.
        Geometry offsetGeometry = draggedOverlay.getOffsetGeometry(nativeMap, distancesObject, offsetX, offsetY);
        if (offsetGeometry == null) {
            return false;
        }

        draggedOverlay.setGeometry(offsetGeometry);
        // The geometry has already changed before listeners are checked, so the map updates even
        // when the method later returns false.
        annotationController.getAnnotationManager(draggedOverlay).refreshSource();

        // With no listeners left, the method returns false although the overlay has already moved.
        List<OnAnnotationDragListener> dragListeners = annotationController.getOnAnnotationDragListener(draggedOverlay);
        if (dragListeners == null || dragListeners.isEmpty()) {
            // No Listeners to notify
            return false;
        }

        for (OnAnnotationDragListener dragListener : dragListeners) {
            dragListener.onOverlayDraging(draggedOverlay);
        }

        return true;
    }

    /**
     * Called from onMoveEnd; it ends whatever drag is active, or does nothing if there is none.
     */
    public void stopDrag() {
        finishDrag(draggedOverlay);
    }


    public void finishDrag(Overlay draggedOverlay) {
        // The field is cleared before the null check and before listeners run, so the controller
        // leaves the drag state even when there is no one to notify.
        this.draggedOverlay = null;
        if (draggedOverlay == null) {
            return;
        }
        List<OnAnnotationDragListener> dragListeners = annotationController.getOnAnnotationDragListener(draggedOverlay);
        if (dragListeners == null || dragListeners.isEmpty()) {
            // No Listeners to notify
            return;
        }

        for (OnAnnotationDragListener dragListener : dragListeners) {
            dragListener.onOverlayDragFinished(draggedOverlay);
        }
    }

    public boolean startDrag(Overlay overlay) {

        // A drag starts only when the overlay is draggable and has at least one drag listener;
        // otherwise the gesture stays with the map.
        if (!overlay.isDraggable()) {
            // annotation not draggable
            return false;
        }

        List<OnAnnotationDragListener> dragListeners = annotationController.getOnAnnotationDragListener(overlay);
        if (dragListeners == null || dragListeners.isEmpty()) {
            // No Listeners to notify
            return false;
        }

        // Listeners hear onOverlayDragStarted before draggedOverlay is set.
        for (OnAnnotationDragListener dragListener : dragListeners) {
            dragListener.onOverlayDragStarted(overlay);
        }

        this.draggedOverlay = overlay;

        return true;
    }

}
