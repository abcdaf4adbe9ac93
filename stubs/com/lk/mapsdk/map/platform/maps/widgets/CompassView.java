// Stand-in for the LK map SDK's CompassView: an image turned to the map's bearing; shown only
// while enabled and the map is rotated. As a Runnable it ends the reset animation.
package com.lk.mapsdk.map.platform.maps.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lk.mapsdk.map.mapapi.map.LKMap;

public class CompassView extends ImageView implements Runnable {
    public boolean compassEnabled;
    public boolean animating;
    public float bearing;
    public LKMap.OnCompassAnimationListener animationListener;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setCompassImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void injectCompassAnimationListener(LKMap.OnCompassAnimationListener listener) {
        animationListener = listener;
    }

    public void isAnimating(boolean animating) {
        this.animating = animating;
    }

    /** Turns the needle to the given rotation (the negative map bearing). */
    public void update(double bearing) {
        this.bearing = (float) bearing;
        setRotation(this.bearing);
        setVisibility(compassEnabled && this.bearing % 360 != 0 ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        compassEnabled = enabled;
        update(bearing);
    }

    public void resetAnimation() {
        removeCallbacks(this);
        animating = false;
    }

    @Override
    public void run() {
        animating = false;
        update(bearing);
        if (animationListener != null) {
            animationListener.onCompassAnimationFinished();
        }
    }
}
