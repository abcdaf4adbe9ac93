// Stand-in for the base of the LK map SDK's gesture detectors (shaped as the Mapbox gestures
// library's): the events of the gesture under way, its focal point and pointers.
package com.lk.mapsdk.map.platform.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class BaseGesture<L> {
    public L listener;
    public boolean enabled = true;
    public boolean inProgress;
    public MotionEvent currentEvent;
    public MotionEvent previousEvent;

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void interrupt() {
        inProgress = false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (previousEvent != null) {
            previousEvent.recycle();
        }
        previousEvent = currentEvent;
        currentEvent = MotionEvent.obtain(event);
        return enabled && analyzeEvent(event);
    }

    public abstract boolean analyzeEvent(MotionEvent event);

    public MotionEvent getCurrentEvent() {
        return currentEvent;
    }

    public MotionEvent getPreviousEvent() {
        return previousEvent;
    }

    public int getPointersCount() {
        return currentEvent == null ? 0 : currentEvent.getPointerCount();
    }

    /** The middle of the pointers down now. */
    public PointF getFocalPoint() {
        float x = 0;
        float y = 0;
        int count = getPointersCount();
        for (int i = 0; i < count; i++) {
            x += currentEvent.getX(i);
            y += currentEvent.getY(i);
        }
        return count == 0 ? new PointF() : new PointF(x / count, y / count);
    }
}
