// Stand-in for the LK map SDK's scale bar: shown while enabled; knows the map view's width and
// the colours ScaleBarOptions gives it.
package com.lk.mapsdk.map.platform.maps.widgets.scalebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScaleBarWidget extends View {
    public int mapViewWidth;
    public int textColor;
    public int primaryColor;
    public int secondaryColor;

    public ScaleBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapViewWidth(int width) {
        mapViewWidth = width;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setVisibility(enabled ? VISIBLE : GONE);
    }
}
