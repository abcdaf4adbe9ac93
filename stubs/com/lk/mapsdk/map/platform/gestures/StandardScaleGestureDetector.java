// Stand-in for the LK map SDK's StandardScaleGestureDetector (pinch zoom). Two-finger gestures
// are not recognised by this stand-in: it keeps its listener and settings and never starts.
package com.lk.mapsdk.map.platform.gestures;

import android.view.MotionEvent;

public class StandardScaleGestureDetector extends BaseGesture<StandardScaleGestureDetector.StandardOnScaleGestureListener> {

    public interface StandardOnScaleGestureListener {
        boolean onScaleBegin(StandardScaleGestureDetector detector);

        boolean onScale(StandardScaleGestureDetector detector);

        void onScaleEnd(StandardScaleGestureDetector detector, float velocityX, float velocityY);
    }

    public static class SimpleStandardOnScaleGestureListener implements StandardOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(StandardScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(StandardScaleGestureDetector detector) {
            return false;
        }

        @Override
        public void onScaleEnd(StandardScaleGestureDetector detector, float velocityX, float velocityY) {
        }
    }

    public float spanSinceStartThreshold;
    public float currentSpan;
    public float previousSpan;

    public void setSpanSinceStartThreshold(float threshold) {
        spanSinceStartThreshold = threshold;
    }

    public float getCurrentSpan() {
        return currentSpan;
    }

    public float getPreviousSpan() {
        return previousSpan;
    }

    public float getScaleFactor() {
        return previousSpan > 0 ? currentSpan / previousSpan : 1;
    }

    public boolean isScalingOut() {
        return currentSpan < previousSpan;
    }

    @Override
    public boolean analyzeEvent(MotionEvent event) {
        return false;
    }
}
