/*
 * Attaches a child view to a parent. Without explicit params, the child fills the parent using a
 * LayoutParams type that matches the parent's class.
 */
package cn.drabevex.easyandroid.util.system;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 添加View
 */
public class ViewUtils {
    public static void addView(ViewGroup parent, View view) {
        // A null parent or null view makes the call do nothing.
        if (parent != null && view != null) {
            ViewGroup.LayoutParams layoutParams;
            // Checks RelativeLayout, then LinearLayout, then FrameLayout. A subclass of one of
            // these gets that class's params; any other parent gets plain ViewGroup params.
            if (parent instanceof RelativeLayout) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (parent instanceof LinearLayout) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (parent instanceof FrameLayout) {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            parent.addView(view, layoutParams);
        }
    }

    /**
     * Passes the given params as they are; only the parent and view are checked for null.
     */
    public static void addView(ViewGroup parent, View view, ViewGroup.LayoutParams layoutParams) {
        if (parent != null && view != null) {
            parent.addView(view, layoutParams);
        }
    }
}
