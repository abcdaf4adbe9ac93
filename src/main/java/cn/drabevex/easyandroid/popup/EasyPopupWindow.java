/*
 * PopupWindow subclass that adds showOnAnchor, which places the popup beside an anchor view using
 * a vertical and a horizontal position constant. The shorter overloads call the six-argument form
 * with x and y set to 0 and clipToScreen set to true. That form measures the content view to learn
 * its size and adjusts the offsets from a base point at the anchor's bottom-left corner. It then
 * either drops the popup down from the anchor or shows it at window coordinates.
 */
package cn.drabevex.easyandroid.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.IntDef;
import androidx.core.widget.PopupWindowCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EasyPopupWindow extends PopupWindow {

    /**
     * Each constructor passes its arguments straight to the matching PopupWindow constructor.
     */
    public EasyPopupWindow(Context context) {
        super(context);
    }

    public EasyPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EasyPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EasyPopupWindow() {
        super();
    }

    public EasyPopupWindow(View contentView) {
        super(contentView);
    }

    public EasyPopupWindow(int width, int height) {
        super(width, height);
    }

    public EasyPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public EasyPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VerticalPosition.CENTER, VerticalPosition.ABOVE, VerticalPosition.BELOW, VerticalPosition.ALIGN_TOP, VerticalPosition.ALIGN_BOTTOM})
    public @interface VerticalPosition {
        /**
         * Center the tooltip vertically on the anchor.
         */
        int CENTER = 0;

        /**
         * Position the tooltip above the anchor.
         */
        int ABOVE = 1;

        /**
         * Position the tooltip below the anchor.
         */
        int BELOW = 2;

        /**
         * Align the tooltip with the top edge of the anchor.
         */
        int ALIGN_TOP = 3;

        /**
         * Align the tooltip with the bottom edge of the anchor.
         */
        int ALIGN_BOTTOM = 4;
    }

    /**
     * Horizontal counterpart of VerticalPosition, with the same source-only checking.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({HorizontalPosition.CENTER, HorizontalPosition.LEFT, HorizontalPosition.RIGHT, HorizontalPosition.ALIGN_LEFT, HorizontalPosition.ALIGN_RIGHT})
    public @interface HorizontalPosition {
        /**
         * Center the tooltip horizontally on the anchor.
         */
        int CENTER = 0;

        /**
         * Position the tooltip toLeft of the anchor.
         */
        int LEFT = 1;

        /**
         * Position the tooltip toRight of the anchor.
         */
        int RIGHT = 2;

        /**
         * Align the tooltip with the left edge of the anchor.
         */
        int ALIGN_LEFT = 3;

        /**
         * Align the tooltip with the right edge of the anchor.
         */
        int ALIGN_RIGHT = 4;
    }

    public void showOnAnchor(View anchor, @VerticalPosition int vertPos, @HorizontalPosition int horizPos) {
        showOnAnchor(anchor, vertPos, horizPos, 0, 0);
    }

    public void showOnAnchor(View anchor, @VerticalPosition int vertPos, @HorizontalPosition int horizPos, boolean clipToScreen) {
        showOnAnchor(anchor, vertPos, horizPos, 0, 0, clipToScreen);
    }

    /**
     * Clipping defaults to on, so the popup is placed with showAsDropDown.
     */
    public void showOnAnchor(View anchor, @VerticalPosition int vertPos, @HorizontalPosition int horizPos, int x, int y) {
        showOnAnchor(anchor, vertPos, horizPos, x, y, true);
    }

    /**
     * A content view must already be set, because the result of getContentView is measured without
     * a null check.
     */
    public void showOnAnchor(View anchor, @VerticalPosition int vertPos, @HorizontalPosition int horizPos, int x, int y, boolean clipToScreen) {
        setClippingEnabled(clipToScreen);
        View contentView = getContentView();
        // The popup's width and height become measure specs, for example a width of 300 becomes
        // EXACTLY 300 and WRAP_CONTENT becomes UNSPECIFIED, so the measured size is known before
        // placing.
        contentView.measure(makeDropDownMeasureSpec(getWidth()), makeDropDownMeasureSpec(getHeight()));
        final int pos[] = new int[2];

        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        // Without clipping, the offsets are turned into window coordinates from the anchor's
        // bottom-left. Example: an anchor at (40,100) with height 50, and x=5, y=0, gives x=45 and
        // y=150.
        if (!clipToScreen) {
            anchor.getLocationInWindow(pos);
            final int offsetX = pos[0];
            final int offsetY = pos[1] + anchor.getHeight();
            x = offsetX + x;
            y = offsetY + y;
        }

        // y starts at the anchor's bottom edge in both modes. Example for ABOVE with content
        // height 80 and anchor height 50: 150 - 130 = 20, so the content spans 20 to 100 and ends
        // at the anchor's top.
        switch (vertPos) {
            case VerticalPosition.ABOVE:
                y -= contentHeight + anchor.getHeight();
                break;
            case VerticalPosition.BELOW:
                // Default position.
                break;
            // Moving up by the anchor height lines the content's top up with the anchor's top.
            // ALIGN_BOTTOM moves up by the content height so the bottom edges match.
            case VerticalPosition.ALIGN_TOP:
                y -= anchor.getHeight();
                break;
            case VerticalPosition.ALIGN_BOTTOM:
                y -= contentHeight;
                break;
            case VerticalPosition.CENTER:
                // Each half is rounded down by integer division before subtracting, so odd heights
                // can be off by a pixel.
                y -= contentHeight / 2 + anchor.getHeight() / 2;
                break;
        }

        // x starts at the anchor's left edge. ALIGN_LEFT and unknown values have no case and keep
        // that edge.
        switch (horizPos) {
            case HorizontalPosition.LEFT:
                x -= contentWidth;
                break;
            case HorizontalPosition.RIGHT:
                x += anchor.getWidth();
                break;
            case HorizontalPosition.ALIGN_RIGHT:
                x -= contentWidth - anchor.getWidth();
                break;
            case HorizontalPosition.CENTER:
                // Example: anchor width 100 and content width 60 give x += 50 - 30 = 20, which
                // centres the content on the anchor.
                x += anchor.getWidth() / 2 - contentWidth / 2;
                break;
        }

        // Clipped popups drop down from the anchor; unclipped ones are placed at window coordinates.
        if (clipToScreen) {
            PopupWindowCompat.showAsDropDown(this, anchor, x, y, Gravity.NO_GRAVITY);
        } else {
            // showAtLocation uses the anchor only to find the window, and x and y are already
            // window coordinates from the step above.
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    private static int makeDropDownMeasureSpec(int measureSpec) {
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), getDropDownMeasureSpecMode(measureSpec));
    }

    /**
     * Only WRAP_CONTENT maps to UNSPECIFIED; MATCH_PARENT and pixel sizes all map to EXACTLY.
     */
    private static int getDropDownMeasureSpecMode(int measureSpec) {
        switch (measureSpec) {
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                return View.MeasureSpec.UNSPECIFIED;
            default:
                return View.MeasureSpec.EXACTLY;
        }
    }
}
