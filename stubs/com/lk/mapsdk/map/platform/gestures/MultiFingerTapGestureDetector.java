// Stand-in for the LK map SDK's MultiFingerTapGestureDetector. Not recognised by this stand-in:
// it keeps its listener and never fires.
package com.lk.mapsdk.map.platform.gestures;

import android.view.MotionEvent;

public class MultiFingerTapGestureDetector extends BaseGesture<MultiFingerTapGestureDetector.OnMultiFingerTapGestureListener> {

    public interface OnMultiFingerTapGestureListener {
        boolean onMultiFingerTap(MultiFingerTapGestureDetector detector, int pointersCount);
    }

    @Override
    public boolean analyzeEvent(MotionEvent event) {
        return false;
    }
}
