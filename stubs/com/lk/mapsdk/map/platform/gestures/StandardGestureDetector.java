// Stand-in for the LK map SDK's StandardGestureDetector: taps, double taps, long press and fling
// through android.view.GestureDetector.
package com.lk.mapsdk.map.platform.gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class StandardGestureDetector extends BaseGesture<StandardGestureDetector.StandardOnGestureListener> {

    public interface StandardOnGestureListener extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    }

    public static class SimpleStandardOnGestureListener extends GestureDetector.SimpleOnGestureListener implements StandardOnGestureListener {
    }

    public final GestureDetector gestureDetector;

    public StandardGestureDetector(Context context) {
        // Only onDown, onSingleTapUp, onSingleTapConfirmed, onDoubleTapEvent, onLongPress and
        // onFling reach the listener. The other callbacks, such as onDoubleTap, onScroll and
        // onShowPress, fall to the no-op defaults, whereas the SDK's detector hands every callback
        // to its listener.
        gestureDetector = new GestureDetector(context, new SimpleStandardOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener != null && listener.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener != null && listener.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return listener != null && listener.onDoubleTapEvent(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return listener != null && listener.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    @Override
    public boolean analyzeEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
