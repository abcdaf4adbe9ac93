// Stand-in for the LK map SDK's MoveGestureDetector: a drag of the first pointer past the touch
// slop begins a move; each further step reports the distance since the last event (previous
// minus current, as the SDK's listeners expect) until the pointer is lifted.
package com.lk.mapsdk.map.platform.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class MoveGestureDetector extends BaseGesture<MoveGestureDetector.OnMoveGestureListener> {

    public interface OnMoveGestureListener {
        boolean onMoveBegin(MoveGestureDetector detector);

        boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY);

        void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY) {
        }
    }

    public final int touchSlop;
    public MoveDistancesObject moveObject;
    public VelocityTracker velocityTracker;

    public MoveGestureDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The index is not used: this stub tracks only the first pointer, so every index gives the
     * same object, or null when no drag is under way. The SDK's detector keeps one such object for
     * each pointer.
     */
    public MoveDistancesObject getMoveObject(int index) {
        return moveObject;
    }

    @Override
    public boolean analyzeEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moveObject = new MoveDistancesObject(event.getX(), event.getY());
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (moveObject == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                if (!inProgress) {
                    if (Math.hypot(event.getX() - moveObject.currentX, event.getY() - moveObject.currentY) < touchSlop) {
                        return false;
                    }
                    inProgress = listener == null || listener.onMoveBegin(this);
                    if (!inProgress) {
                        return false;
                    }
                }
                moveObject.addNewPosition(event.getX(), event.getY());
                return listener != null && listener.onMove(this, moveObject.getDistanceXSinceLast(), moveObject.getDistanceYSinceLast());
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    if (listener != null) {
                        listener.onMoveEnd(this, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                moveObject = null;
                return false;
            default:
                return false;
        }
    }
}
