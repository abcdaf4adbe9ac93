// Stand-in for the LK map SDK's ColorUtils: Android colour ints to and from the style's
// "rgba(r, g, b, a)" strings.
package com.lk.mapsdk.map.platform.utils;

import android.graphics.Color;

import java.util.Locale;

public class ColorUtils {

    public static String colorToRgbaString(int color) {
        String alpha = String.format(Locale.US, "%.3f", Color.alpha(color) / 255f).replaceAll("\\.?0+$", "");
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)", Color.red(color), Color.green(color), Color.blue(color), alpha);
    }

    public static int rgbaToColor(String value) {
        String[] parts = value.substring(value.indexOf('(') + 1, value.lastIndexOf(')')).split(",");
        int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
        return Color.argb(alpha, Math.round(Float.parseFloat(parts[0].trim())), Math.round(Float.parseFloat(parts[1].trim())),
                Math.round(Float.parseFloat(parts[2].trim())));
    }
}
