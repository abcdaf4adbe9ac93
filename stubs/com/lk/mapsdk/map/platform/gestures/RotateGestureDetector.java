// Stand-in for the LK map SDK's RotateGestureDetector (two-finger rotation). Not recognised by
// this stand-in: it keeps its listener and settings and never starts.
package com.lk.mapsdk.map.platform.gestures;

import android.view.MotionEvent;

public class RotateGestureDetector extends BaseGesture<RotateGestureDetector.OnRotateGestureListener> {

    public interface OnRotateGestureListener {
        boolean onRotateBegin(RotateGestureDetector detector);

        boolean onRotate(RotateGestureDetector detector, float rotationDegreesSinceLast, float rotationDegreesSinceFirst);

        void onRotateEnd(RotateGestureDetector detector, float velocityX, float velocityY, float angularVelocity);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector, float rotationDegreesSinceLast, float rotationDegreesSinceFirst) {
            return false;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector, float velocityX, float velocityY, float angularVelocity) {
        }
    }

    public float angleThreshold;
    public float deltaSinceLast;
    public float deltaSinceStart;

    public void setAngleThreshold(float angleThreshold) {
        this.angleThreshold = angleThreshold;
    }

    public float getDeltaSinceLast() {
        return deltaSinceLast;
    }

    public float getDeltaSinceStart() {
        return deltaSinceStart;
    }

    @Override
    public boolean analyzeEvent(MotionEvent event) {
        return false;
    }
}
