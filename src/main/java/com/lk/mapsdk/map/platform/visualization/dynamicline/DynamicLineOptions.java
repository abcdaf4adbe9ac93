/*
 * Holds the settings for a dynamic line in public fields. Fluent setters assign a field and return
 * this so that calls can be chained, and getters return the field. getClassName reports this
 * class's fully qualified name.
 */
package com.lk.mapsdk.map.platform.visualization.dynamicline;

import android.graphics.Bitmap;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.util.List;

public class DynamicLineOptions extends BaseVisualizationOptions {
    public boolean showLineCapEnable;
    public int lineWidth;
    public Bitmap lineCapIconBitmap;
    public int lineColor;
    public List<LatLng> points;

    @Override
    public String getClassName() {
        return DynamicLineOptions.class.getName();
    }

    public boolean isShowLineCapEnable() {
        return showLineCapEnable;
    }

    public DynamicLineOptions showLineCapEnable(boolean showLineCapEnable) {
        this.showLineCapEnable = showLineCapEnable;
        return this;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    /**
     * The width is an int here, unlike the float width that the custom line layer uses.
     */
    public DynamicLineOptions lineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public Bitmap getLineCapIconBitmap() {
        return lineCapIconBitmap;
    }

    public DynamicLineOptions lineCapIconBitmap(Bitmap lineCapIconBitmap) {
        this.lineCapIconBitmap = lineCapIconBitmap;
        return this;
    }

    public int getLineColor() {
        return lineColor;
    }

    public DynamicLineOptions lineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through here.
     */
    public DynamicLineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }
}
