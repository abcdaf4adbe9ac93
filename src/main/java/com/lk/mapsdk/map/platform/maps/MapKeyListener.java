/*
 * Turns D-pad and Enter keys and trackball motion into map pans and zooms around the view center.
 * Arrow keys and trackball moves pan through nativeMap after cancelling any running camera
 * transition. A short center press zooms in, and a long press zooms out. For the trackball, a down
 * event starts a timer on the main looper, and pendingLongPress decides whether the later up event
 * zooms in. Each handled action sets bit 1 in the static LKMap.mMapStatusChangeReason. When the
 * matching gesture is disabled in UiSettings, the methods return false and leave the event
 * unconsumed.
 */
package com.lk.mapsdk.map.platform.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.mapapi.map.UiSettings;

public final class MapKeyListener {

    public final UiSettings uiSettings;
    public final MapGestureDetector gestureDetector;
    public NativeMap nativeMap;
    public LKMap map;

    /**
     * Non-null only from a trackball down until its timer fires, an up, a cancel or the next down.
     */
    public TrackballLongPressTimeOut pendingLongPress;

    public MapKeyListener(LKMap map, MapGestureDetector gestureDetector, NativeMap nativeMap) {
        this.uiSettings = map.getUiSettings();
        this.gestureDetector = gestureDetector;
        this.nativeMap = nativeMap;
        this.map = map;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Pan step in pixels: 10 while the key repeats fewer than 5 times, 50 after that, so a
        // held key speeds up (repeat count 4 gives 10, 5 gives 50).
        double panDelta = event.getRepeatCount() >= 5 ? 50.0 : 10.0;

        switch (keyCode) {
            // Returning true on down after startTracking lets Android deliver onKeyLongPress for
            // this key.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Track the key to detect cancellation
                event.startTracking();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!uiSettings.isScrollGesturesEnabled()) {
                    return false;
                }
                nativeMap.cancelTransitions();
                // OR-ing keeps any reason bits other code has already set.
                LKMap.mMapStatusChangeReason |= 1;
                // Left gives positive x and right negative x; up gives positive y and down
                // negative y.
                nativeMap.moveBy(panDelta, 0.0, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!uiSettings.isScrollGesturesEnabled()) {
                    return false;
                }
                nativeMap.cancelTransitions();
                LKMap.mMapStatusChangeReason |= 1;
                nativeMap.moveBy(0.0, panDelta, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!uiSettings.isScrollGesturesEnabled()) {
                    return false;
                }
                nativeMap.cancelTransitions();
                LKMap.mMapStatusChangeReason |= 1;
                nativeMap.moveBy(-panDelta, 0.0, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!uiSettings.isScrollGesturesEnabled()) {
                    return false;
                }
                nativeMap.cancelTransitions();
                LKMap.mMapStatusChangeReason |= 1;
                nativeMap.moveBy(0.0, -panDelta, 0);
                return true;
        }
        return false;

    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (!uiSettings.isZoomGesturesEnabled()) {
                return false;
            }
            LKMap.mMapStatusChangeReason |= 1;
            // Zoom anchor is the view center, so a 1080x1920 view gives (540, 960).
            PointF pointF = new PointF(map.getMapViewWidth() / 2, map.getMapViewHeight() / 2);
            gestureDetector.zoomOut(pointF, true);
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // If the key has been canceled, don't handle it further
        if (event.isCanceled()) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (!uiSettings.isZoomGesturesEnabled()) {
                return false;
            }
            LKMap.mMapStatusChangeReason |= 1;
            PointF pointF = new PointF(map.getMapViewWidth() / 2, map.getMapViewHeight() / 2);
            // A short press, without a long press before it, zooms in one step at the center.
            gestureDetector.zoomIn(pointF, true);
            return true;
        }
        return false;
    }

    public boolean onTrackballEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancel previous long press
                if (pendingLongPress != null) {
                    pendingLongPress.cancel();
                    pendingLongPress = null;
                }

                // Start a long press detection on button down
                pendingLongPress = new TrackballLongPressTimeOut();
                // Cancelling only sets the runnable's flag and does not remove the post, so a
                // stale runnable still runs later and does nothing.
                new Handler(Looper.getMainLooper())
                        .postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());

                return true;
            case MotionEvent.ACTION_MOVE:
                if (!uiSettings.isScrollGesturesEnabled()) {
                    return false;
                }
                nativeMap.cancelTransitions();
                LKMap.mMapStatusChangeReason |= 1;
                // Trackball X/Y are scaled by -10, so a reading of 0.5 pans by -5 pixels.
                double x = event.getX() * -10.0;
                double y = event.getY() * -10.0;
                nativeMap.moveBy(x, y, 0);
                return true;
            case MotionEvent.ACTION_UP:
                if (!uiSettings.isZoomGesturesEnabled()) {
                    return false;
                }
                // Zoom in only while the long press has not fired yet
                if (pendingLongPress != null) {
                    LKMap.mMapStatusChangeReason |= 1;
                    PointF pointF = new PointF(map.getMapViewWidth() / 2, map.getMapViewHeight() / 2);
                    gestureDetector.zoomIn(pointF, true);
                    // Flagging the timer stops it from also zooming out after this zoom in.
                    pendingLongPress.cancel();
                    pendingLongPress = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel also the long press detection
                if (pendingLongPress != null) {
                    pendingLongPress.cancel();
                    pendingLongPress = null;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs once after the long-press timeout and zooms out unless cancel was called first.
     */
    public class TrackballLongPressTimeOut implements Runnable {

        public boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                PointF pointF = new PointF(map.getMapViewWidth() / 2, map.getMapViewHeight() / 2);
                gestureDetector.zoomOut(pointF, true);
                // Clearing the field here makes the next ACTION_UP skip its zoom in.
                pendingLongPress = null;
            }
        }
    }

}
