// Stand-in for the LK map SDK's BitmapUtils.
package com.lk.mapsdk.map.platform.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * Resolves the drawable against context's theme.
 */
public class BitmapUtils {

    public static Drawable getDrawableFromRes(Context context, int id) {
        return ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme());
    }
}
