/*
 * Loads typefaces from the app's assets and caches them in a static ArrayMap keyed by asset path,
 * so repeated requests for one path reuse a single Typeface. The one-argument createFromAsset
 * takes the path from the "font_type_face" config entry and returns null when it is empty. The
 * setTypeface overloads apply a typeface to TextViews passed directly or found by id under a
 * ViewGroup or Activity, skipping nulls and adding SUBPIXEL_TEXT_FLAG.
 */
package cn.drabevex.easyandroid.util.character;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;

/**
 * 设置文本字体
 */

public class TypeFaceUtils {

    /**
     * Created on first use and never cleared, so cached fonts stay for the life of the process;
     * access is not synchronized.
     */
    private static ArrayMap<String, Typeface> map;

    public static Typeface createFromAsset(Context context) {
        String name = ConfigUtils.getConfig(context, "font_type_face");
        if (!TextUtils.isEmpty(name)) {
            return createFromAsset(context, name);
        }
        return null;
    }

    public static Typeface createFromAsset(Context context, String name) {
        if (map == null) {
            map = new ArrayMap<>();
        }
        // If Typeface.createFromAsset throws, for example on a missing asset, nothing is stored
        // and the exception reaches the caller.
        if (!map.containsKey(name)) {
            map.put(name, Typeface.createFromAsset(context.getAssets(), name));
        }
        return map.get(name);
    }

    public static void setTypeface(Typeface typeface, TextView... texts) {
        for (TextView text : texts) {
            if (text != null) {
                text.setTypeface(typeface);
                // OR-ing keeps the view's existing paint flags and only adds subpixel positioning.
                text.setPaintFlags(text.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }

    public static void setTypeface(Typeface typeface, ViewGroup parent, int... texts) {
        for (int viewId : texts) {
            // Ids whose lookup yields null are skipped, so absent views do not stop the loop.
            TextView text = ViewFindUtils.findView(parent, viewId);
            if (text != null) {
                text.setTypeface(typeface);
                text.setPaintFlags(text.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }

    public static void setTypeface(Typeface typeface, Activity activity, int... texts) {
        for (int viewId : texts) {
            TextView text = ViewFindUtils.findView(activity, viewId);
            if (text != null) {
                text.setTypeface(typeface);
                text.setPaintFlags(text.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }
}
