// Stand-in for the LK map SDK's ScaleBarOptions: the scale bar's default colours.
package com.lk.mapsdk.map.platform.maps.widgets.scalebar;

import android.content.Context;
import android.graphics.Color;

public class ScaleBarOptions {
    public int textColor = Color.BLACK;
    public int primaryColor = Color.BLACK;
    public int secondaryColor = Color.WHITE;

    public ScaleBarOptions(Context context) {
    }

    public ScaleBarWidget build(ScaleBarWidget widget) {
        widget.textColor = textColor;
        widget.primaryColor = primaryColor;
        widget.secondaryColor = secondaryColor;
        return widget;
    }
}
