/*
 * Moves the manager's marker icon vertically by each animated integer, with x held at 0, and
 * redraws it with markerManager.updateMarker. Once the manager is stopped or has no marker, the
 * listener removes itself from the manager's animator.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.animation.ValueAnimator;

/**
 * Marker动画
 */
public class MarkerAnimatorManeger$2 implements ValueAnimator.AnimatorUpdateListener {
	
	public final MarkerAnimatorManeger this$0;
	
    public MarkerAnimatorManeger$2(MarkerAnimatorManeger paramMarkerAnimatorManeger) {
    	this.this$0 = paramMarkerAnimatorManeger;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator paramValueAnimator) {
        if ((!this.this$0.stopped) && (this.this$0.marker != null)) {
            // This cast only works if the animator yields int values.
            this.this$0.marker.setIconOffset(0, (Integer)paramValueAnimator.getAnimatedValue());
            this.this$0.markerManager.updateMarker(this.this$0.marker);
            return;
        }
        if (this.this$0.animator != null) {
            this.this$0.animator.removeUpdateListener(this);
        }
    }
    
}
