// Stand-in for the LK map SDK's marker animator: runs one ValueAnimator per marker and lets the
// SDK's update listeners (MarkerAnimatorManeger$1..$5 in the tree) apply each step to the marker
// and hand it back to the manager. It creates no anonymous classes: those names are the tree's.
package com.lk.mapsdk.map.platform.annotationplug;

import android.animation.ValueAnimator;

import com.lk.mapsdk.map.mapapi.annotation.Marker;

public class MarkerAnimatorManeger {
    public static final String ROTATE = "rotate";
    public static final String JUMP = "jump";
    public static final String DROP = "drop";
    public static final String FADE_IN = "fade_in";
    public static final String GROW = "grow";

    public interface OnUpdateMarkerListener {
        void updateMarker(Marker marker);
    }

    public final OnUpdateMarkerListener markerManager;
    public Marker marker;
    public ValueAnimator animator;
    public volatile boolean stopped;

    public MarkerAnimatorManeger(OnUpdateMarkerListener markerManager) {
        this.markerManager = markerManager;
    }

    public void start(String animType, Marker marker) {
        this.marker = marker;
        if (ROTATE.equals(animType)) {
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new MarkerAnimatorManeger$1(this));
        } else if (JUMP.equals(animType)) {
            animator = ValueAnimator.ofInt(0, -30, 0);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new MarkerAnimatorManeger$2(this));
        } else if (DROP.equals(animType)) {
            animator = ValueAnimator.ofInt(-100, 0);
            animator.addUpdateListener(new MarkerAnimatorManeger$3(this));
        } else if (FADE_IN.equals(animType)) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new MarkerAnimatorManeger$4(this));
        } else if (GROW.equals(animType)) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new MarkerAnimatorManeger$5(this));
        } else {
            return;
        }
        animator.setDuration(1000);
        animator.start();
    }

    public void onDestroy() {
        stopped = true;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        marker = null;
    }
}
