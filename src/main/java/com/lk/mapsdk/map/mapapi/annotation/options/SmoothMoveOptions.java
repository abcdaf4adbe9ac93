package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;

/**
 * Create smooth animation options
 * <p>
 */

public final class SmoothMoveOptions {
    /**
     * Defaults are step length 2 and step duration 10. Neither setter checks the range, so zero or
     * negative values are stored as given.
     */
    public int animationStepLength = 2;
    public int animationStepDuration = 10;
    /**
     * Both are null until set, and their getters return null until then.
     */
    public PolylineOptions polylineOptions;
    public BitmapDescriptor markerIcon;

    /**
     * Create default smooth animation options
     */
    public SmoothMoveOptions() {

    }

    /**
     * Set the animation step duration
     * @param animationStepDuration Step duration
     * @return Animation options
     */
    public SmoothMoveOptions animationStepDuration(int animationStepDuration) {
        // Returns this so calls can be chained.
        this.animationStepDuration = animationStepDuration;
        return this;
    }

    /**
     * Set the animation step length
     * @param animationStepLength Step length
     * @return Animation options
     */
    public SmoothMoveOptions animationStepLength(int animationStepLength) {
        this.animationStepLength = animationStepLength;
        return this;
    }

    /**
     * Get the animation step duration
     * @return Duration
     */
    public int getAnimationStepDuration() {
        return this.animationStepDuration;
    }

    /**
     * Get the animation step length
     * @return Animation step length
     */
    public int getAnimationStepLength() {
        return this.animationStepLength;
    }

    /**
     * Get the marker icon option
     * @return Marker icon
     */
    public BitmapDescriptor getMarkerIcon() {
        return markerIcon;
    }

    /**
     * Get the polyline options
     * @return Polyline options
     */
    public PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    /**
     * Set the marker icon
     * @param markerIcon Marker icon
     * @return Animation options
     */
    public SmoothMoveOptions markerIcon(BitmapDescriptor markerIcon) {
        this.markerIcon = markerIcon;
        return this;
    }

    /**
     * Set the polyline options
     * @param polylineOptions Polyline options
     * @return SmoothMoveOptions
     */
    public SmoothMoveOptions polylineOptions(PolylineOptions polylineOptions) {
        this.polylineOptions = polylineOptions;
        return this;
    }
}
