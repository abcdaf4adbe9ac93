// Stand-in for the LK map SDK's LKMapOptions: the MapView's start-up options. No layout
// attributes are defined for it here, so both factories give the SDK's defaults.
package com.lk.mapsdk.map.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Each option is a public field read back through a plain getter, and the class has no setters.
 * The gravity and flag fields start from the values set here, while the three margin arrays start
 * as null.
 */
public class LKMapOptions {
    public boolean compassEnabled = true;
    public int compassGravity = Gravity.TOP | Gravity.END;
    public int[] compassMargins;
    public int logoGravity = Gravity.BOTTOM | Gravity.START;
    public int[] logoMargins;
    public int scaleWidgetGravity = Gravity.BOTTOM | Gravity.START;
    public int[] scaleWigetMargins;
    public int zoomControlGravity = Gravity.BOTTOM | Gravity.END;
    public int[] zoomControlMargins;
    public boolean zoomGesturesEnabled = true;
    public boolean scrollGesturesEnabled = true;
    public boolean rotateGesturesEnabled = true;
    public boolean tiltGesturesEnabled = true;
    public boolean doubleTapGesturesEnabled = true;
    public boolean quickZoomGesturesEnabled = true;
    public boolean renderSurfaceOnTop = false;
    public String localIdeographFontFamily = "sans-serif";

    public static LKMapOptions createFromAttributes(Context context) {
        return new LKMapOptions();
    }

    public static LKMapOptions createFromAttributes(Context context, AttributeSet attrs) {
        return new LKMapOptions();
    }

    public boolean getCompassEnabled() {
        return compassEnabled;
    }

    public int getCompassGravity() {
        return compassGravity;
    }

    public int[] getCompassMargins() {
        return compassMargins;
    }

    public int getLogoGravity() {
        return logoGravity;
    }

    public int[] getLogoMargins() {
        return logoMargins;
    }

    public int getScaleWidgetGravity() {
        return scaleWidgetGravity;
    }

    public int[] getScaleWigetMargins() {
        return scaleWigetMargins;
    }

    public int getZoomControlGravity() {
        return zoomControlGravity;
    }

    public int[] getZoomControlMargins() {
        return zoomControlMargins;
    }

    public boolean getZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public boolean getScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public boolean getRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public boolean getTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public boolean getDoubleTapGesturesEnabled() {
        return doubleTapGesturesEnabled;
    }

    public boolean getQuickZoomGesturesEnabled() {
        return quickZoomGesturesEnabled;
    }

    public boolean getRenderSurfaceOnTop() {
        return renderSurfaceOnTop;
    }

    public String getLocalIdeographFontFamily() {
        return localIdeographFontFamily;
    }
}
