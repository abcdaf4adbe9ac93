/*
 * Applies each animated float as the icon rotation of the manager's marker and redraws it with
 * markerManager.updateMarker. Once the manager is stopped or has no marker, the listener removes
 * itself from the manager's animator instead.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.animation.ValueAnimator;

/**
 * Marker动画
 */
public class MarkerAnimatorManeger$1 implements ValueAnimator.AnimatorUpdateListener {
	
	public final MarkerAnimatorManeger this$0;
	
    public MarkerAnimatorManeger$1(MarkerAnimatorManeger paramMarkerAnimatorManeger) {
    	this.this$0 = paramMarkerAnimatorManeger;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator paramValueAnimator) {
        // This cast only works if the animator yields float values.
        Float localFloat = (Float)paramValueAnimator.getAnimatedValue();
        if ((!this.this$0.stopped) && (this.this$0.marker != null)) {
            this.this$0.marker.setIconRotate(localFloat);
            this.this$0.markerManager.updateMarker(this.this$0.marker);
            return;
        }
        if (this.this$0.animator != null) {
            this.this$0.animator.removeUpdateListener(this);
        }
    }
    
}
