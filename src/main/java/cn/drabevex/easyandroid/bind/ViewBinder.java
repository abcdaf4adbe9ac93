/*
 * Static facade that forwards view lookup and text setting to ViewFindUtils, so callers pass any
 * parent object plus a view id.
 */
package cn.drabevex.easyandroid.bind;

import android.view.View;

/**
 * Short names for finding a view and setting its text; the work is ViewFindUtils'.
 */
public class ViewBinder {

    public static <T extends View> T findView(Object parent, int id) {
        return ViewFindUtils.findView(parent, id);
    }

    public static void setText(Object parent, int id, CharSequence text) {
        ViewFindUtils.setText(parent, id, text);
    }
}
