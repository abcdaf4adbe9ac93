// Stand-in for the LK map SDK's MathUtils.
package com.lk.mapsdk.map.platform.utils;

public class MathUtils {

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Maps value from [min, max] linearly onto [newMin, newMax]. */
    public static double normalize(double value, double min, double max, double newMin, double newMax) {
        return (value - min) / (max - min) * (newMax - newMin) + newMin;
    }
}
