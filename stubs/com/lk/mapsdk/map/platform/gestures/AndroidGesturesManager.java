// Stand-in for the LK map SDK's AndroidGesturesManager: hands each touch event to its detectors.
// Of these, the standard (tap, long press, fling) and move detectors recognise gestures here; the
// two-finger ones (scale, rotate, shove, multi-finger tap) never start.
package com.lk.mapsdk.map.platform.gestures;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class AndroidGesturesManager {
    public final StandardGestureDetector standardGestureDetector;
    public final MoveGestureDetector moveGestureDetector;
    public final StandardScaleGestureDetector standardScaleGestureDetector = new StandardScaleGestureDetector();
    public final RotateGestureDetector rotateGestureDetector = new RotateGestureDetector();
    public final ShoveGestureDetector shoveGestureDetector = new ShoveGestureDetector();
    public final MultiFingerTapGestureDetector multiFingerTapGestureDetector = new MultiFingerTapGestureDetector();
    public final List<Set<Integer>> mutuallyExclusiveGestures = new ArrayList<>();

    public AndroidGesturesManager(Context context) {
        standardGestureDetector = new StandardGestureDetector(context);
        moveGestureDetector = new MoveGestureDetector(context);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = standardGestureDetector.onTouchEvent(event);
        handled |= moveGestureDetector.onTouchEvent(event);
        handled |= standardScaleGestureDetector.onTouchEvent(event);
        handled |= rotateGestureDetector.onTouchEvent(event);
        handled |= shoveGestureDetector.onTouchEvent(event);
        handled |= multiFingerTapGestureDetector.onTouchEvent(event);
        return handled;
    }

    @SafeVarargs
    public final void setMutuallyExclusiveGestures(Set<Integer>... exclusives) {
        mutuallyExclusiveGestures.clear();
        mutuallyExclusiveGestures.addAll(Arrays.asList(exclusives));
    }

    public void setStandardGestureListener(StandardGestureDetector.StandardOnGestureListener listener) {
        standardGestureDetector.setListener(listener);
    }

    public void setMoveGestureListener(MoveGestureDetector.OnMoveGestureListener listener) {
        moveGestureDetector.setListener(listener);
    }

    public void setStandardScaleGestureListener(StandardScaleGestureDetector.StandardOnScaleGestureListener listener) {
        standardScaleGestureDetector.setListener(listener);
    }

    public void setRotateGestureListener(RotateGestureDetector.OnRotateGestureListener listener) {
        rotateGestureDetector.setListener(listener);
    }

    public void setShoveGestureListener(ShoveGestureDetector.OnShoveGestureListener listener) {
        shoveGestureDetector.setListener(listener);
    }

    public void setMultiFingerTapGestureListener(MultiFingerTapGestureDetector.OnMultiFingerTapGestureListener listener) {
        multiFingerTapGestureDetector.setListener(listener);
    }

    public MoveGestureDetector getMoveGestureDetector() {
        return moveGestureDetector;
    }

    public StandardScaleGestureDetector getStandardScaleGestureDetector() {
        return standardScaleGestureDetector;
    }

    public RotateGestureDetector getRotateGestureDetector() {
        return rotateGestureDetector;
    }

    public ShoveGestureDetector getShoveGestureDetector() {
        return shoveGestureDetector;
    }
}
