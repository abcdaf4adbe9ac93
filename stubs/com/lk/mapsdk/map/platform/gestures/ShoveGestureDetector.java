// Stand-in for the LK map SDK's ShoveGestureDetector (two-finger vertical drag that tilts the
// map). Not recognised by this stand-in: it keeps its listener and never starts.
package com.lk.mapsdk.map.platform.gestures;

import android.view.MotionEvent;

public class ShoveGestureDetector extends BaseGesture<ShoveGestureDetector.OnShoveGestureListener> {

    public interface OnShoveGestureListener {
        boolean onShoveBegin(ShoveGestureDetector detector);

        boolean onShove(ShoveGestureDetector detector, float deltaPixelsSinceLast, float deltaPixelsSinceStart);

        void onShoveEnd(ShoveGestureDetector detector, float velocityX, float velocityY);
    }

    public static class SimpleOnShoveGestureListener implements OnShoveGestureListener {
        @Override
        public boolean onShoveBegin(ShoveGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onShove(ShoveGestureDetector detector, float deltaPixelsSinceLast, float deltaPixelsSinceStart) {
            return false;
        }

        @Override
        public void onShoveEnd(ShoveGestureDetector detector, float velocityX, float velocityY) {
        }
    }

    @Override
    public boolean analyzeEvent(MotionEvent event) {
        return false;
    }
}
