/*
 * Turns raw touch and mouse events into map camera changes: panning, pinch and one-finger zoom,
 * rotation, pitch (shove), fling, taps and long presses. Events enter through onTouchEvent or
 * onGenericMotionEvent, which hand touches to an AndroidGesturesManager. That manager calls the
 * inner listener classes, and they drive NativeMap directly and notify the single registered LKMap
 * listener for each gesture kind. Inertia animations built when a gesture ends are parked in
 * pendingAnimators and started only when onTouchEvent sees the finger lift. A 150 ms handler task
 * discards them if no lift comes in time. The manager must be installed by initGesturesManager
 * before addGestureListeners runs.
 */
package com.lk.mapsdk.map.platform.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Handler;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.lk.mapsdk.map.R;
import com.lk.mapsdk.map.mapapi.annotation.Arc;
import com.lk.mapsdk.map.mapapi.annotation.Circle;
import com.lk.mapsdk.map.mapapi.annotation.InfoWindow;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.annotation.Polygon;
import com.lk.mapsdk.map.mapapi.annotation.Polyline;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.mapapi.map.UiSettings;
import com.lk.mapsdk.map.platform.annotationplug.AnnotationController;
import com.lk.mapsdk.map.platform.annotationplug.OnAnnotationClickListener;
import com.lk.mapsdk.map.platform.annotationplug.OnAnnotationLongClickListener;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.gestures.AndroidGesturesManager;
import com.lk.mapsdk.map.platform.gestures.MoveGestureDetector;
import com.lk.mapsdk.map.platform.gestures.MultiFingerTapGestureDetector;
import com.lk.mapsdk.map.platform.gestures.RotateGestureDetector;
import com.lk.mapsdk.map.platform.gestures.ShoveGestureDetector;
import com.lk.mapsdk.map.platform.gestures.StandardGestureDetector;
import com.lk.mapsdk.map.platform.gestures.StandardScaleGestureDetector;
import com.lk.mapsdk.map.platform.utils.MathUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MapGestureDetector {

    public NativeMap nativeMap;
    public LKMap map;

    public final UiSettings uiSettings;
    public final AnnotationController annotationController;

    /**
     * Animators built while fingers are still down, from scale or rotate inertia, double tap or
     * two-finger tap. ACTION_UP starts them all. ACTION_CANCEL, a new ACTION_DOWN or the 150 ms
     * timeout in queueAnimator clears them without starting them.
     */
    public final List<Animator> pendingAnimators = new ArrayList<>();
    /**
     * Latest zoom and rotation animators, kept so cancelAnimators can stop one that is already
     * running. Queued entries are dropped separately through pendingAnimators.
     */
    public Animator zoomAnimator;
    public Animator rotateAnimator;

    /**
     * Each gesture kind has a single listener slot. The add methods replace it and the remove
     * methods null it, and every notify method skips a null slot.
     */
    public LKMap.OnFlingListener flingListener;
    public LKMap.OnMapClickListener mapClickListener;
    public LKMap.OnMapLongClickListener mapLongClickListener;
    public LKMap.OnMapMoveListener mapMoveListener;
    public LKMap.OnRotateListener rotateListener;
    public LKMap.OnScaleListener scaleListener;
    public LKMap.OnShoveListener shoveListener;

    public AndroidGesturesManager gesturesManager;
    /**
     * True only while a double tap has switched the move detector off; resetMoveGesture uses it to
     * re-enable only what onDoubleTapEvent disabled.
     */
    public boolean moveGestureSuspended;

    /**
     * Screen position of the second tap's ACTION_DOWN in a double tap. Quick zoom measures its
     * vertical drag from here, and the double-tap zoom uses it as its anchor.
     */
    public PointF lastTouchPoint = new PointF();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this detector.
     */
    public Handler handler = new Handler();

    /**
     * When non-null, this point replaces the gesture's own focal point as the anchor for
     * double-tap zoom, pinch and quick zoom, rotation, rotation inertia and two-finger-tap zoom.
     */
    public PointF focalPoint;

    /**
     * Posted by queueAnimator; if it runs before the finger lifts, queued inertia is discarded
     * instead of started.
     */
    public final Runnable cancelAnimatorsTask = new Runnable() {
        @Override
        public void run() {
            cancelAnimators();
        }
    };

    /**
     * With a null context no gestures manager is created and no listeners are attached, so
     * setGesturesManager must supply one before any touch or gesture call reaches this object.
     */
    public MapGestureDetector(
            Context context, LKMap map,
            NativeMap nativeMap, AnnotationController annotationController) {
        this.uiSettings = map.getUiSettings();
        this.nativeMap = nativeMap;
        this.map = map;
        this.annotationController = annotationController;

        if (context != null) {
            // The manager is assigned inside initGesturesManager, and addGestureListeners calls
            // setters on it, so this order is required.
            initGesturesManager(new AndroidGesturesManager(context), true);
            addGestureListeners(context, true);
        }
    }

    /**
     * Builds one listener per gesture kind, using thresholds read from dimension resources, and
     * installs them on the current gesturesManager. With enabled false nothing is attached and the
     * manager keeps whatever listeners it already has.
     */
    public final void addGestureListeners(Context context, boolean enabled) {
        if (enabled) {
            // The double-tap distance limit reuses the scale span-since-start threshold dimension;
            // the same value is later restored by RotateGestureListener.onRotateEnd.
            StandardGestureListener standardGestureListener = new StandardGestureListener(
                    context.getResources().getDimension(R.dimen.lk_map_defaultScaleSpanSinceStartThreshold));

            MoveGestureListener moveGestureListener = new MoveGestureListener();

            ScaleGestureListener scaleGestureListener = new ScaleGestureListener(
                    context.getResources().getDimension(R.dimen.lk_map_density_constant),
                    context.getResources().getDimension(R.dimen.lk_map_minimum_scale_speed),
                    context.getResources().getDimension(R.dimen.lk_map_minimum_angled_scale_speed),
                    context.getResources().getDimension(R.dimen.lk_map_minimum_scale_velocity)
            );

            RotateGestureListener rotateGestureListener = new RotateGestureListener(
                    context.getResources().getDimension(R.dimen.lk_map_minimum_scale_span_when_rotating),
                    context.getResources().getDimension(R.dimen.lk_map_density_constant),
                    context.getResources().getDimension(R.dimen.lk_map_angular_velocity_multiplier),
                    context.getResources().getDimension(R.dimen.lk_map_minimum_angular_velocity),
                    context.getResources().getDimension(R.dimen.lk_map_defaultScaleSpanSinceStartThreshold)
            );

            ShoveGestureListener shoveGestureListener = new ShoveGestureListener();

            TapGestureListener tapGestureListener = new TapGestureListener();

            gesturesManager.setStandardGestureListener(standardGestureListener);
            gesturesManager.setMoveGestureListener(moveGestureListener);
            gesturesManager.setStandardScaleGestureListener(scaleGestureListener);
            gesturesManager.setRotateGestureListener(rotateGestureListener);
            gesturesManager.setShoveGestureListener(shoveGestureListener);
            gesturesManager.setMultiFingerTapGestureListener(tapGestureListener);
        }
    }

    public void addOnFlingListener(LKMap.OnFlingListener listener) {
        flingListener = listener;
    }

    public void addOnMapClickListener(LKMap.OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void addOnMapLongClickListener(LKMap.OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void addOnMoveListener(LKMap.OnMapMoveListener listener) {
        mapMoveListener = listener;
    }

    public void addOnRotateListener(LKMap.OnRotateListener listener) {
        rotateListener = listener;
    }

    public void addOnScaleListener(LKMap.OnScaleListener listener) {
        scaleListener = listener;
    }

    public void addShoveListener(LKMap.OnShoveListener listener) {
        shoveListener = listener;
    }

    /**
     * removeCallbacksAndMessages(null) drops every post on this handler, so each call restarts the
     * 150 ms window. For example, a zoom animator queued at 0 ms and a rotate animator queued at
     * 100 ms both survive until 250 ms unless ACTION_UP starts them first.
     */
    public final void queueAnimator(Animator animator) {
        pendingAnimators.add(animator);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(cancelAnimatorsTask, 150);
    }

    // True when none of the enabled gestures is currently running.
    public final boolean noGesturesInProgress() {
        // A gesture that is disabled in UiSettings counts as idle even if its detector still
        // reports it as in progress.
        return (!uiSettings.isScrollGesturesEnabled() || !gesturesManager.getMoveGestureDetector().isInProgress())
                && (!uiSettings.isZoomGesturesEnabled()
                || !gesturesManager.getStandardScaleGestureDetector().isInProgress())
                && (!uiSettings.isRotateGesturesEnabled()
                || !gesturesManager.getRotateGestureDetector().isInProgress())
                && (!uiSettings.isOverlookingGesturesEnabled()
                || !gesturesManager.getShoveGestureDetector().isInProgress());
    }

    /**
     * Runs on every ACTION_DOWN and from the delayed task. It removes the pending timeout, forgets
     * queued animators and cancels the zoom or rotate animator if it has already started.
     */
    public void cancelAnimators() {
        handler.removeCallbacksAndMessages(null);
        pendingAnimators.clear();
        cancelAnimator(zoomAnimator);
        cancelAnimator(rotateAnimator);
        noGesturesInProgress();
    }

    public void notifyFling() {
        if (flingListener != null) {
            flingListener.onFling();
        }
    }

    public void notifyMoveBegin() {
        if (mapMoveListener == null) {
            return;
        }
        mapMoveListener.onMoveBegin();
    }

    public void notifyMoveEnd() {
        if (mapMoveListener == null) {
            return;
        }
        mapMoveListener.onMoveEnd();
    }

    public void notifyMove() {
        if (mapMoveListener == null) {
            return;
        }
        mapMoveListener.onMove();
    }

    public AndroidGesturesManager getGesturesManager() {
        return gesturesManager;
    }

    public void notifyRotateBegin() {
        if (rotateListener == null) {
            return;
        }
        rotateListener.onRotateBegin();
    }

    public void notifyRotateEnd() {
        if (rotateListener == null) {
            return;
        }
        rotateListener.onRotateEnd();
    }

    public void notifyRotate() {
        if (rotateListener == null) {
            return;
        }
        rotateListener.onRotate();
    }

    public void notifyScaleBegin() {
        if (scaleListener == null) {
            return;
        }
        scaleListener.onScaleBegin();
    }

    public void notifyScaleEnd() {
        if (scaleListener == null) {
            return;
        }
        scaleListener.onScaleEnd();
    }

    public void notifyScale() {
        if (scaleListener == null) {
            return;
        }
        scaleListener.onScale();
    }

    public void notifyShoveBegin() {
        if (shoveListener == null) {
            return;
        }
        shoveListener.onShoveBegin();
    }

    public void notifyShoveEnd() {
        if (shoveListener == null) {
            return;
        }
        shoveListener.onShoveEnd();
    }

    /**
     * Handles only pointer-class sources, such as a mouse. A vertical wheel value is added
     * directly to the zoom, anchored at the pointer with zero duration, so a value of 1.0 raises
     * the zoom by exactly one level. Unlike the gesture paths, no 2 to 22 clamp is applied here.
     * Returns true only when the scroll was consumed.
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) == InputDevice.SOURCE_CLASS_POINTER) {
            if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
                if (!uiSettings.isZoomGesturesEnabled()) {
                    return false;
                }

                // Stops any running camera transition so it does not fight the new zoom value.
                nativeMap.cancelTransitions();
                float scale = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                nativeMap.setZoom(nativeMap.getZoom() + scale,
                        new PointF(event.getX(), event.getY()), 0);
                LKMap.mMapStatusChangeReason |= 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point for touch input. It refuses events with any button other than primary pressed,
     * resets animation state on ACTION_DOWN, lets the gestures manager dispatch to the inner
     * listeners, and then settles per-sequence state on lift, cancel or an extra pointer. The
     * manager's result is returned unchanged.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        if (event.getButtonState() != 0 && event.getButtonState() != MotionEvent.BUTTON_PRIMARY) {
            return false;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops inertia from the previous gesture and tells the native map a
            // gesture is under way before any listener runs.
            cancelAnimators();
            nativeMap.setGestureInProgress(true);
        }

        boolean result = gesturesManager.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // Done after the manager has processed the lift, so any inertia animator queued by
                // an end callback during that dispatch is started here in the same event.
                resetMoveGesture();
                nativeMap.setGestureInProgress(false);
                if (!pendingAnimators.isEmpty()) {
                    // The timeout task must go first, or it could clear the list while these
                    // animators are starting.
                    handler.removeCallbacksAndMessages(null);
                    for (Animator animator : pendingAnimators) {
                        animator.start();
                    }
                    pendingAnimators.clear();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled sequence drops its queued inertia without playing it.
                pendingAnimators.clear();
                nativeMap.setGestureInProgress(false);
                resetMoveGesture();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends a double tap's move suspension so the new multi-finger
                // gesture can pan.
                resetMoveGesture();
                break;
            default:
                break;
        }

        return result;
    }

    public void notifyShove() {
        if (shoveListener == null) {
            return;
        }
        shoveListener.onShove();
    }

    public void removeOnFlingListener() {
        flingListener = null;
    }

    public void removeOnMapClickListener() {
        mapClickListener = null;
    }

    public void removeOnMapLongClickListener() {
        mapLongClickListener = null;
    }

    public void removeOnMoveListener() {
        mapMoveListener = null;
    }

    public void removeOnRotateListener() {
        rotateListener = null;
    }

    public void removeOnScaleListener() {
        scaleListener = null;
    }

    public void removeShoveListener() {
        shoveListener = null;
    }

    public void setFocalPoint(PointF focalPoint) {
        this.focalPoint = focalPoint;
    }

    public void setGesturesManager(Context context, AndroidGesturesManager gesturesManager,
                                   boolean attachDefaultListeners, boolean setDefaultMutuallyExclusives) {
        initGesturesManager(gesturesManager, setDefaultMutuallyExclusives);
        addGestureListeners(context, attachDefaultListeners);
    }

    /**
     * Re-enables the move detector only if onDoubleTapEvent disabled it. Quick zoom and shove
     * switch the move detector off themselves and turn it back on in their own end callbacks.
     */
    public final void resetMoveGesture() {
        if (moveGestureSuspended) {
            gesturesManager.getMoveGestureDetector().setEnabled(true);
            moveGestureSuspended = false;
        }
    }

    public void zoomOut(PointF focalPoint, boolean animated) {
        animateZoom(false, focalPoint, animated);
    }

    /**
     * Handles single-pointer gestures: double tap, fling, long press and confirmed single tap.
     */
    public final class StandardGestureListener extends StandardGestureDetector.SimpleStandardOnGestureListener {

        /**
         * Largest movement in pixels, on either axis, between the second tap's down and up for it
         * to still count as a double tap.
         */
        public final float doubleTapDistance;

        public StandardGestureListener(float doubleTapDistance) {
            this.doubleTapDistance = doubleTapDistance;
        }

        /**
         * On the second tap's ACTION_DOWN it records the point and suspends panning, so dragging
         * after a double tap is not read as a move. On ACTION_UP, if the finger stayed within
         * doubleTapDistance on both axes and zoom and double-tap gestures are enabled, it zooms in
         * one level. The zoom is queued and starts when onTouchEvent sees the same lift. A drag of
         * 30 px with a 20 px limit returns false and does not zoom.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastTouchPoint = new PointF(e.getX(), e.getY());
                gesturesManager.getMoveGestureDetector().setEnabled(false);
                moveGestureSuspended = true;
            }

            if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                float xDistance = Math.abs(e.getX() - lastTouchPoint.x);
                float yDistance = Math.abs(e.getY() - lastTouchPoint.y);
                if (xDistance > doubleTapDistance || yDistance > doubleTapDistance) {
                    return false;
                }

                if (uiSettings.isZoomGesturesEnabled() && uiSettings.isDoubleTapGesturesEnabled()) {
                    // A set focalPoint overwrites lastTouchPoint here, so the zoom anchors at it
                    // rather than at the tap.
                    lastTouchPoint = focalPoint != null ? focalPoint : lastTouchPoint;
                    zoomIn(lastTouchPoint, false);
                    return true;
                }
                return false;
            }
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        /**
         * A confirmed tap or long press is reported through onSingleTapConfirmed and onLongPress;
         * this only stops camera motion already running.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            nativeMap.cancelTransitions();
            return true;
        }

        /**
         * The fling listener is notified whenever scrolling is enabled, even if no fling animation
         * follows. Velocities are converted by the pixel ratio, and flings slower than 1000 after
         * that conversion are ignored. Example: velocityX 3000, velocityY 0, pixel ratio 2 and
         * pitch 0 give combined velocity 1500, deceleration factor 1.5, offsetX 3000 / 1.5 / 2 =
         * 1000 and duration 150 + 1500 / 7 / 1.5, which is about 292 ms.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!uiSettings.isScrollGesturesEnabled()) {
                return false;
            }

            notifyFling();

            if (!uiSettings.isFlingVelocityAnimationEnabled()) {
                return false;
            }

            float pixelRatio = uiSettings.getPixelRatio();
            double velocityXY = Math.hypot(velocityX / pixelRatio, velocityY / pixelRatio);

            if (velocityXY < 1000) {
                return false;
            }

            nativeMap.cancelTransitions();

            double decelerationFactor = 1.5;
            double pitch = nativeMap.getPitch();
            // Tilted maps slow the fling more: at pitch 30 the factor becomes 1.5 + 3 = 4.5,
            // shrinking both offset and extra duration to a third.
            if (pitch != 0) {
                decelerationFactor += pitch / 10;
            }

            double offsetX = (velocityX / decelerationFactor) / pixelRatio;
            double offsetY = (velocityY / decelerationFactor) / pixelRatio;
            double minFlingDuration = 150;
            long duration = (long) (minFlingDuration + velocityXY / 7 / decelerationFactor);

            // The vertical distance is capped at the map view height scaled by cos(pitch). At
            // pitch 60 that is half the height. Only positive offsetY is compared against the cap.
            double dampener = Math.cos(nativeMap.getPitch() * Math.PI / 180);
            double maxOffsetY = map.getMapViewHeight() * dampener;
            if (offsetY > maxOffsetY) {
                offsetY = maxOffsetY;
            }

            nativeMap.moveBy(offsetX, offsetY, duration);

            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            PointF tapPoint = new PointF(motionEvent.getX(), motionEvent.getY());
            handleLongPress(tapPoint);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            PointF tapPoint = new PointF(motionEvent.getX(), motionEvent.getY());
            handleSingleTap(tapPoint);
            return true;
        }
    }

    /**
     * Cancels any running zoom animation and builds a fresh one from the current zoom, one level
     * in or out over 300 ms. With animated true it starts at once; with false it waits in the
     * queue for the finger to lift.
     */
    public final void animateZoom(boolean zoomIn, PointF focusPoint, boolean animated) {
        cancelAnimator(zoomAnimator);
        zoomAnimator = createZoomAnimator(nativeMap.getZoom(),
                zoomIn ? 1 : -1, focusPoint, 300);

        if (animated) {
            zoomAnimator.start();
        } else {
            queueAnimator(zoomAnimator);
        }
    }

    /**
     * Only an animator that has started is cancelled; one that is still queued is removed through
     * pendingAnimators instead.
     */
    public final void cancelAnimator(Animator animator) {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

    /**
     * The first parameter is the starting zoom and the second the change to apply. Both start and
     * end are clamped to 2 to 22, so a start of 21.5 with a change of +1 animates from 21.5 to 22,
     * and a start of 25 begins at 22. Each frame sets the zoom at focalPoint with zero duration
     * through a decelerating interpolator.
     */
    public final Animator createZoomAnimator(final double zoomBy, double zoomAdded,
                                             final PointF focalPoint, long animationTime) {
        double finalZoom = Math.max(2.0, Math.min(zoomBy, 22.0));
        ValueAnimator zoomValueAnimator = ValueAnimator.ofFloat(
                (float) finalZoom,
                Math.max(2.0F, Math.min((float) (zoomAdded + finalZoom), 22.0F))
        );
        zoomValueAnimator.setDuration(animationTime);
        zoomValueAnimator.setInterpolator(new DecelerateInterpolator());
        zoomValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                nativeMap.setZoom(
                        (Float) animation.getAnimatedValue(),
                        focalPoint,
                        0
                );
            }
        });
        // Native transitions are cancelled when the animation starts and when it is cancelled, so
        // camera motion from elsewhere does not overlap this one.
        zoomValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                nativeMap.cancelTransitions();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                nativeMap.cancelTransitions();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                onAnimationFinished();
            }
        });
        return zoomValueAnimator;
    }

    public final void onAnimationFinished() {
        noGesturesInProgress();
    }

    public void zoomIn(PointF focalPoint, boolean animated) {
        animateZoom(true, focalPoint, animated);
    }

    /**
     * Called at the start of move, scale, rotate and shove so that running camera transitions are
     * stopped only while no enabled gesture detector reports progress.
     */
    public static void cancelTransitionsIfIdle(MapGestureDetector mapGestureDetector) {
        if (mapGestureDetector.noGesturesInProgress()) {
            mapGestureDetector.nativeMap.cancelTransitions();
        }
    }

    /**
     * Pans the map as one or more fingers drag, once scroll gestures are enabled.
     */
    public final class MoveGestureListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
            // Events with no movement are skipped so the move listener is not notified for them.
            // The vertical step is scaled by cos(pitch); at pitch 60 a 40 px drag moves the map 20
            // px, while the horizontal step is applied in full.
            if (distanceX != 0 || distanceY != 0) {
                double dampener = Math.cos(nativeMap.getPitch() * Math.PI / 180);
                nativeMap.moveBy(-distanceX, -distanceY * dampener, 0);
                notifyMove();
            }
            return true;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            if (!uiSettings.isScrollGesturesEnabled()) {
                return false;
            }

            LKMap.mMapStatusChangeReason |= 1;

            cancelTransitionsIfIdle(MapGestureDetector.this);
            notifyMoveBegin();
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY) {
            onAnimationFinished();
            notifyMoveEnd();
        }
    }

    /**
     * Handles both two-finger pinch and one-finger quick zoom, which is a drag after a double tap.
     * onScaleBegin decides the mode from the pointer count, onScale applies zoom, and onScaleEnd
     * may queue an inertia zoom.
     */
    public final class ScaleGestureListener extends StandardScaleGestureDetector.SimpleStandardOnScaleGestureListener {

        /**
         * Density constant times 0.004; onScaleEnd needs the ratio lastSpanDelta / velocity to
         * reach it before queuing inertia.
         */
        public final double densityScale;
        public final float minScaleSpeed;
        public final float minAngledScaleSpeed;
        public final float minScaleVelocity;

        /**
         * Set in onScaleBegin from the system display height, not the map view; quick zoom maps
         * drag distance against it.
         */
        public double screenHeight;
        /**
         * Zoom at gesture start, so quick zoom computes an absolute level from the total drag
         * instead of adding up steps.
         */
        public double startZoom;
        /**
         * Span change of the last scale event, in pixels, used by onScaleEnd.
         */
        public float lastSpanDelta;
        public boolean quickZoom;

        public ScaleGestureListener(double densityScale, float minScaleSpeed,
                                    float minAngledScaleSpeed, float minScaleVelocity) {
            this.minScaleSpeed = minScaleSpeed;
            this.minAngledScaleSpeed = minAngledScaleSpeed;
            this.minScaleVelocity = minScaleVelocity;
            this.densityScale = densityScale * 0.004;
        }

        /**
         * Anchor priority: a set focalPoint, then the map view centre for quick zoom, then the
         * detector's focal point for a pinch.
         */
        public final PointF getFocusPoint(StandardScaleGestureDetector detector) {
            PointF focusPoint = focalPoint;
            if (focusPoint != null) {
                return focusPoint;
            }

            if (quickZoom) {
                return new PointF(map.getMapViewWidth() / 2, map.getMapViewHeight() / 2);
            } else {
                return detector.getFocalPoint();
            }
        }

        @Override
        public boolean onScale(StandardScaleGestureDetector detector) {
            PointF focus = getFocusPoint(detector);
            if (quickZoom) {
                double scaleFactorY;
                double scaleSpan = Math.abs(detector.getCurrentEvent().getY() - lastTouchPoint.y);
                boolean zoomOut = detector.getCurrentEvent().getY() < lastTouchPoint.y;
                // The span is normalised from the range 0 to screenHeight into 0 to 4 and then
                // multiplied by the zoom rate.
                double normalizedSpan = MathUtils.normalize(scaleSpan, 0, screenHeight, 0, 4)
                        * uiSettings.getZoomRate();
                scaleFactorY = zoomOut ? startZoom - normalizedSpan : startZoom + normalizedSpan;
                // The zoom rate multiplies only the step, as in pinch mode.
                double finalZoom = Math.max(2.0, Math.min(scaleFactorY, 22.0));
                nativeMap.setZoom(finalZoom, focus, 0);
            } else {
                double zoom = (Math.log(detector.getScaleFactor())
                        / Math.log(Math.PI / 2)) * 0.65f * uiSettings.getZoomRate();
                double finalZoom = Math.max(2.0, Math.min(nativeMap.getZoom() + zoom, 22.0));
                nativeMap.setZoom(finalZoom, focus, 0);
            }

            notifyScale();
            lastSpanDelta = Math.abs(detector.getCurrentSpan() - detector.getPreviousSpan());
            return true;
        }

        /**
         * Computed before the enabled checks so onScale and onScaleEnd see the mode of this
         * gesture even if it is refused.
         */
        @Override
        public boolean onScaleBegin(StandardScaleGestureDetector detector) {
            quickZoom = detector.getPointersCount() == 1;
            if (!uiSettings.isZoomGesturesEnabled()) {
                return false;
            }

            if (quickZoom) {
                if (!uiSettings.isQuickZoomGesturesEnabled()) {
                    return false;
                }
                LKMap.mMapStatusChangeReason |= 1;
                // Quick zoom is a one-finger drag, so panning must be off or the same drag would
                // also move the map; onScaleEnd turns it back on.
                gesturesManager.getMoveGestureDetector().setEnabled(false);
            } else {
                // A pinch starts only if the span changes fast enough, measured in pixels per
                // millisecond of event time. For example, 10 px over 16 ms is 0.625. It is refused
                // when there is no previous span or when both events share a timestamp, which
                // would divide by zero.
                if (detector.getPreviousSpan() > 0) {
                    float currentSpan = detector.getCurrentSpan();
                    float previousSpan = detector.getPreviousSpan();
                    double timeDelta = detector.getCurrentEvent().getEventTime()
                            - detector.getPreviousEvent().getEventTime();
                    if (timeDelta == 0) {
                        return false;
                    }
                    double spanSinceStartVelocity = Math.abs(currentSpan - previousSpan) / timeDelta;
                    if (spanSinceStartVelocity < minScaleSpeed) {
                        return false;
                    }
                } else {
                    return false;
                }

                // If the fingers are also turning by more than 0.4 since the last event while
                // rotation has not started, the stricter minAngledScaleSpeed must be beaten, which
                // favours rotation over zoom for twisting motions.
                if (!gesturesManager.getRotateGestureDetector().isInProgress()) {
                    float rotationSinceLast = Math.abs(gesturesManager.getRotateGestureDetector()
                            .getDeltaSinceLast());
                    double minAngleToBeat = 0.4;
                    if (rotationSinceLast > minAngleToBeat) {
                        float currentSpan = detector.getCurrentSpan();
                        float previousSpan = detector.getPreviousSpan();
                        double eventTimeDelta = detector.getCurrentEvent().getEventTime()
                                - detector.getPreviousEvent().getEventTime();
                        if (eventTimeDelta == 0) {
                            return false;
                        }
                        double spanSinceStartVelocity = Math.abs(currentSpan - previousSpan) / eventTimeDelta;
                        if (spanSinceStartVelocity < minAngledScaleSpeed) {
                            return false;
                        }
                    }
                    // Optionally locks rotation for the rest of the pinch; onScaleEnd re-enables
                    // it.
                    if (uiSettings.isDisableRotateWhenScaling()) {
                        gesturesManager.getRotateGestureDetector().setEnabled(false);
                    }
                }
            }

            this.screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            this.startZoom = nativeMap.getZoom();
            cancelTransitionsIfIdle(MapGestureDetector.this);
            notifyScaleBegin();
            lastSpanDelta = Math.abs(detector.getCurrentSpan() - detector.getPreviousSpan());
            return true;
        }

        /**
         * Restores the detector this gesture disabled, notifies the end, and then decides on
         * inertia. It skips inertia if inertia is disabled, if summed velocity is below
         * minScaleVelocity, or if lastSpanDelta / velocity is below densityScale. Otherwise the
         * step is velocity × 2.5 × 0.0001 clamped to 0 to 2.5: velocity 4000 gives 1.0 level, and
         * 10000 or more gives 2.5. The sign follows the scaling direction.
         */
        @Override
        public void onScaleEnd(StandardScaleGestureDetector detector,
                               float velocityX, float velocityY) {
            if (quickZoom) {
                gesturesManager.getMoveGestureDetector().setEnabled(true);
            } else {
                gesturesManager.getRotateGestureDetector().setEnabled(true);
            }

            notifyScaleEnd();

            float velocity = Math.abs(velocityX) + Math.abs(velocityY);
            if (!uiSettings.isScaleVelocityAnimationEnabled()) {
                onAnimationFinished();
                return;
            }

            if (velocity < minScaleVelocity) {
                onAnimationFinished();
                return;
            }

            double spanSinceScaleBegin = lastSpanDelta / velocity;
            if (spanSinceScaleBegin < densityScale) {
                onAnimationFinished();
                return;
            }

            boolean scalingOut = detector.isScalingOut();
            double animationInterval = 2.5;
            double factorToBeat = 0.0001;
            double scaleAddition = MathUtils.clamp(velocity * animationInterval * factorToBeat,
                    0, animationInterval);
            scaleAddition = scalingOut ? -scaleAddition : scaleAddition;
            double zoomBy = nativeMap.getZoom();
            PointF focalPoint = getFocusPoint(detector);
            double minZoomAnimationDuration = 150;
            // Duration is (ln(e^-2 + |step|) + 2) × 150: a step of 1.0 gives about 319 ms, 2.5
            // about 445 ms, and a step near 0 gives a duration near 0.
            long animationDuration = (long) ((Math.log((1 / Math.pow(Math.E, 2))
                    + Math.abs(scaleAddition)) + 2) * minZoomAnimationDuration);
            zoomAnimator = createZoomAnimator(zoomBy, scaleAddition, focalPoint, animationDuration);
            // The inertia zoom only plays if the finger lift reaches onTouchEvent within 150 ms;
            // otherwise the timeout discards it.
            queueAnimator(zoomAnimator);
        }
    }

    /**
     * Rotates the bearing with two fingers, filters out slow or tiny twists at the start, and
     * queues a decaying spin when the gesture ends.
     */
    public final class RotateGestureListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        public final float minScaleSpanWhenRotating;
        public final double densityScale;
        public final float angularVelocityMultiplier;
        public final float minAngularVelocity;
        public final float defaultScaleSpanThreshold;

        public RotateGestureListener(float minScaleSpanWhenRotating, double densityScale,
                                     float angularVelocityMultiplier, float minAngularVelocity,
                                     float defaultScaleSpanThreshold) {
            this.minScaleSpanWhenRotating = minScaleSpanWhenRotating;
            this.angularVelocityMultiplier = angularVelocityMultiplier;
            this.minAngularVelocity = minAngularVelocity;
            // Density constant times 0.00022; rotation inertia is skipped while a scale is in
            // progress if the ratio computed in onRotateEnd falls below it.
            this.densityScale = densityScale * 0.00022000000000000003;
            this.defaultScaleSpanThreshold = defaultScaleSpanThreshold;
        }

        /**
         * Angular velocity is the rotation delta per millisecond between the last two events;
         * equal timestamps are refused to avoid dividing by zero. Anything below 0.04 is refused,
         * and faster twists need more total rotation since start: 5 above 0.07, 7 above 0.15 and
         * 15 above 0.5. Because the checks run in order, velocity 0.6 with 10 since start passes
         * the first two but fails the third.
         */
        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            if (!uiSettings.isRotateGesturesEnabled()) {
                return false;
            }

            double angularDeltaSinceLast = Math.abs(detector.getDeltaSinceLast());
            double currentEventTime = detector.getCurrentEvent().getEventTime();
            double prevEventTime = detector.getPreviousEvent().getEventTime();
            if (currentEventTime == prevEventTime) {
                return false;
            }
            double angularVelocity = angularDeltaSinceLast / (currentEventTime - prevEventTime);
            float angleSinceStart = Math.abs(detector.getDeltaSinceStart());
            if (angularVelocity < 0.04) {
                return false;
            } else if (angularVelocity > 0.07 && angleSinceStart < 5) {
                return false;
            } else if (angularVelocity > 0.15 && angleSinceStart < 7) {
                return false;
            } else if (angularVelocity > 0.5 && angleSinceStart < 15) {
                return false;
            }

            LKMap.mMapStatusChangeReason |= 1;

            // Raising the scale threshold and interrupting the scale detector makes an accidental
            // pinch during a rotation less likely; onRotateEnd restores the default threshold.
            if (uiSettings.isIncreaseScaleThresholdWhenRotating()) {
                gesturesManager.getStandardScaleGestureDetector().setSpanSinceStartThreshold(minScaleSpanWhenRotating);
                gesturesManager.getStandardScaleGestureDetector().interrupt();
            }
            cancelTransitionsIfIdle(MapGestureDetector.this);
            notifyRotateBegin();
            return true;
        }

        /**
         * Adds the delta to the current bearing around the chosen focal point with zero duration
         * and keeps the compass in step by passing it the negated bearing.
         */
        @Override
        public boolean onRotate(RotateGestureDetector detector, float rotationDegreesDelta, float v1) {
            double bearing = nativeMap.getBearing() + rotationDegreesDelta;
            PointF focalPoint = MapGestureDetector.this.focalPoint != null
                    ? MapGestureDetector.this.focalPoint : detector.getFocalPoint();
            nativeMap.setBearing(bearing, focalPoint.x, focalPoint.y, 0);
            if (map != null && map.getCompassView() != null) {
                map.getCompassView().update(-bearing);
            }

            notifyRotate();
            return true;
        }

        /**
         * Scales the release velocity by the multiplier and clamps it to ±30. Inertia is skipped
         * if disabled, if the clamped value is below minAngularVelocity, or if a scale is in
         * progress and the delta-to-velocity ratio is below densityScale.
         */
        @Override
        public void onRotateEnd(RotateGestureDetector detector, float x, float y,
                                float angularVelocity) {
            if (uiSettings.isIncreaseScaleThresholdWhenRotating()) {
                gesturesManager.getStandardScaleGestureDetector().setSpanSinceStartThreshold(defaultScaleSpanThreshold);
            }

            notifyRotateEnd();

            angularVelocity = angularVelocity * angularVelocityMultiplier;
            float spanSinceStart = MathUtils.clamp(angularVelocity, -30, 30);
            float velocity = Math.abs(x) + Math.abs(y);
            double spanSinceScaleBegin = Math.abs(detector.getDeltaSinceLast()) / velocity;

            if (!uiSettings.isRotateVelocityAnimationEnabled()) {
                onAnimationFinished();
                return;
            } else if (Math.abs(spanSinceStart) < minAngularVelocity) {
                onAnimationFinished();
                return;
            } else if (gesturesManager.getStandardScaleGestureDetector().isInProgress()
                    && spanSinceScaleBegin < densityScale) {
                onAnimationFinished();
                return;
            }

            double rotationInterval = 150;
            double rotation = Math.abs(spanSinceStart);

            // Same curve as scale inertia: a clamped value of 30 gives (ln(e^-2 + 30) + 2) × 150,
            // about 811 ms.
            long animationDuration = (long) ((Math.log((1 / Math.pow(Math.E, 2))
                    + rotation) + 2) * rotationInterval);

            final PointF focal = focalPoint != null ? focalPoint : detector.getFocalPoint();

            // The animated value runs from the clamped velocity down to 0, and each frame adds the
            // current value itself to the bearing, so it acts as a per-frame step that decays to
            // zero.
            ValueAnimator rotationAnimator = ValueAnimator.ofFloat(spanSinceStart, 0);
            rotationAnimator.setDuration(animationDuration);
            rotationAnimator.setInterpolator(new DecelerateInterpolator());
            rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    nativeMap.cancelTransitions();
                    double bearing = nativeMap.getBearing() + (float) animation.getAnimatedValue();
                    nativeMap.setBearing(bearing, focal.x, focal.y, 0);
                    if (map != null && map.getCompassView() != null) {
                        map.getCompassView().update(-nativeMap.getBearing());
                    }
                }
            });
            rotationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    nativeMap.cancelTransitions();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    onAnimationFinished();
                }
            });
            // Stored in the field before queuing so that cancelAnimators can stop it once it is
            // running.
            MapGestureDetector.this.rotateAnimator = rotationAnimator;
            queueAnimator(rotateAnimator);
        }
    }

    /**
     * Asks the annotation controller for the top overlay at the tap. Only Marker, Circle, Polygon,
     * Polyline and Arc consume the tap, calling each non-null click listener registered for it.
     * For a marker, its info window's click listener also fires if the window was added with a
     * bitmap descriptor. Any other overlay, or none, turns into a map click at the latitude and
     * longitude under the pixel.
     */
    public void handleSingleTap(PointF position) {
        Overlay topOverlay =
                annotationController != null
                        ? annotationController.queryRenderedFeatures(position) : null;
        if (topOverlay != null) {
            if (topOverlay instanceof Marker
                    || topOverlay instanceof Circle
                    || topOverlay instanceof Polygon
                    || topOverlay instanceof Polyline
                    || topOverlay instanceof Arc) {
                List<OnAnnotationClickListener> annotationClickListenerList =
                        annotationController.getOnAnnotationClickListener(topOverlay);
                for (OnAnnotationClickListener annotationClickListener : annotationClickListenerList) {
                    if (annotationClickListener == null) {
                        continue;
                    }
                    annotationClickListener.onOverlayClick(topOverlay);
                }

                if (topOverlay instanceof Marker) {
                    Marker marker = (Marker) topOverlay;
                    InfoWindow associatedInfoWindow = map.getMarkerAssociatedInfoWindow(marker);
                    if (associatedInfoWindow != null
                            && associatedInfoWindow.getInfoWindowClickListener() != null
                            && associatedInfoWindow.isAddWithBitmapDescriptor()) {
                        associatedInfoWindow.getInfoWindowClickListener().onInfoWindowClick(associatedInfoWindow);
                    }
                }
                // Returning here means a tap on one of these overlays never also reaches the map
                // click listener.
                return;
            }
        }

        if (mapClickListener != null) {
            mapClickListener.onMapClick(nativeMap.latLngForPixel(position));
        }
    }

    /**
     * Mirrors handleSingleTap, using long-click listeners on the overlay and its marker's info
     * window, and falls back to the map long-click listener.
     */
    public void handleLongPress(PointF position) {
        Overlay topOverlay =
                annotationController != null
                        ? annotationController.queryRenderedFeatures(position) : null;
        if (topOverlay != null) {
            if (topOverlay instanceof Marker
                    || topOverlay instanceof Circle
                    || topOverlay instanceof Polygon
                    || topOverlay instanceof Polyline
                    || topOverlay instanceof Arc) {
                List<OnAnnotationLongClickListener> annotationLongClickListenerList =
                        annotationController.getOnAnnotationLongClickListener(topOverlay);
                for (OnAnnotationLongClickListener annotationLongClickListener : annotationLongClickListenerList) {
                    if (annotationLongClickListener == null) {
                        continue;
                    }
                    annotationLongClickListener.onOverlayLongClick(topOverlay);
                }

                if (topOverlay instanceof Marker) {
                    Marker marker = (Marker) topOverlay;
                    InfoWindow associatedInfoWindow = map.getMarkerAssociatedInfoWindow(marker);
                    if (associatedInfoWindow != null
                            && associatedInfoWindow.getInfoWindowLongClickListener() != null
                            && associatedInfoWindow.isAddWithBitmapDescriptor()) {
                        associatedInfoWindow.getInfoWindowLongClickListener().onInfoWindowLongClick(associatedInfoWindow);
                    }
                }
                return;
            }
        }

        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(nativeMap.latLngForPixel(position));
        }
    }

    /**
     * A tap with exactly two fingers zooms out one level when zoom gestures are enabled. The zoom
     * is queued and starts when the fingers lift. Other finger counts are not consumed.
     */
    public final class TapGestureListener implements MultiFingerTapGestureDetector.OnMultiFingerTapGestureListener {

        @Override
        public boolean onMultiFingerTap(MultiFingerTapGestureDetector detector, int fingers) {
            if (uiSettings.isZoomGesturesEnabled() && fingers == 2) {
                LKMap.mMapStatusChangeReason |= 1;
                nativeMap.cancelTransitions();
                PointF focal = focalPoint != null ? focalPoint : detector.getFocalPoint();
                zoomOut(focal, false);
                return true;
            }
            return false;
        }
    }

    /**
     * Changes pitch with a vertical two-finger drag and keeps panning off while the shove lasts.
     */
    public final class ShoveGestureListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector, float deltaY, float velocityY) {
            // Each unit of deltaY adds 0.1 degree, clamped to 0 to 85. A deltaY of 50 at pitch 80
            // would give 85, not 85.0 + 5.
            double newPitch = nativeMap.getPitch() + deltaY * 0.1f;
            newPitch = MathUtils.clamp(newPitch, 0.0, 85.0);
            nativeMap.setPitch(newPitch, 0);
            notifyShove();
            return true;
        }

        @Override
        public boolean onShoveBegin(ShoveGestureDetector detector) {
            if (!uiSettings.isOverlookingGesturesEnabled()) {
                return false;
            }

            LKMap.mMapStatusChangeReason |= 1;

            cancelTransitionsIfIdle(MapGestureDetector.this);
            // The two fingers of a shove also move together, so the move detector is disabled
            // until onShoveEnd re-enables it.
            gesturesManager.getMoveGestureDetector().setEnabled(false);
            notifyShoveBegin();
            return true;
        }

        @Override
        public void onShoveEnd(ShoveGestureDetector detector, float velocityX, float velocityY) {
            onAnimationFinished();
            gesturesManager.getMoveGestureDetector().setEnabled(true);
            notifyShoveEnd();
        }
    }

    /**
     * Optionally registers the default sets of mutually exclusive gesture types, given as integer
     * type ids, then installs the manager. The rotate angle threshold of 3 is applied on every
     * call, whatever the flag.
     */
    public final void initGesturesManager(AndroidGesturesManager manager, boolean setDefaultMutuallyExclusives) {
        if (setDefaultMutuallyExclusives) {
            Set<Integer> shoveScale = new HashSet<>();
            shoveScale.add(3);
            shoveScale.add(1);
            Set<Integer> shoveMove = new HashSet<>();
            shoveMove.add(3);
            shoveMove.add(2);
            Set<Integer> rotateScale = new HashSet<>();
            rotateScale.add(1);
            rotateScale.add(6);
            manager.setMutuallyExclusiveGestures(shoveScale, shoveMove, rotateScale);
        }
        gesturesManager = manager;
        gesturesManager.getRotateGestureDetector().setAngleThreshold(3.0F);
    }
}
