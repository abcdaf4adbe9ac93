// Stand-in for the LK map SDK's zoom controls: a "+" and a "-" button, each enabled while the
// map can zoom that way.
package com.lk.mapsdk.map.platform.maps.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class ZoomContainer extends LinearLayout {
    public final Button zoomIn;
    public final Button zoomOut;
    public boolean initializeDone;

    public ZoomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        zoomIn = new Button(context);
        zoomIn.setText("+");
        zoomOut = new Button(context);
        zoomOut.setText("-");
        addView(zoomIn);
        addView(zoomOut);
        initializeDone = true;
    }

    public boolean isInitializeDone() {
        return initializeDone;
    }

    public void setOnZoomInClickListener(OnClickListener listener) {
        zoomIn.setOnClickListener(listener);
    }

    public void setOnZoomOutClickListener(OnClickListener listener) {
        zoomOut.setOnClickListener(listener);
    }

    public boolean isIsZoomInEnable() {
        return zoomIn.isEnabled();
    }

    public boolean isIsZoomOutEnable() {
        return zoomOut.isEnabled();
    }

    public void setIsZoomInEnabled(boolean enabled) {
        zoomIn.setEnabled(enabled);
    }

    public void setIsZoomOutEnabled(boolean enabled) {
        zoomOut.setEnabled(enabled);
    }

    public void onDestroy() {
        zoomIn.setOnClickListener(null);
        zoomOut.setOnClickListener(null);
    }
}
