/*
 * Renders a view into a new ARGB_8888 bitmap of the view's size. It can measure and lay the view
 * out first, so a detached view gets a size.
 */
package cn.drabevex.easyandroid.util.system;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a bitmap, e.g. to use a view as a map marker icon or to share a page.
 */
public class ScreenShotUtils {

    /**
     * Uses the view's current size, so a view that has never been laid out gives null.
     */
    public static Bitmap viewShot(View view) {
        return viewShot(view, false);
    }

    /**
     * With measure, the view is first measured at its wanted size and laid out, which a view that
     * is not on screen needs. Returns null when the view has no size.
     */
    public static Bitmap viewShot(View view, boolean measure) {
        if (view == null) {
            return null;
        }
        if (measure) {
            // UNSPECIFIED with size 0 lets the view take its wrap-content size in both directions.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Offsets the canvas by the view's scroll, so the visible part of the content, not its
        // origin, lands at the bitmap's top left.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
}
