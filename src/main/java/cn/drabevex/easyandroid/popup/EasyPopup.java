/*
 * Fluent builder that collects popup settings and turns them into an EasyPopupWindow. Use
 * with(context), then optional setters, then build. The constructor sets defaults: width
 * MATCH_PARENT, height WRAP_CONTENT, focusable, outside-touchable and a transparent background. A
 * content view is the one required setting.
 */
package cn.drabevex.easyandroid.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class EasyPopup {

    /**
     * Holds either a ViewGroup.LayoutParams constant or a pixel size, and is passed to the window
     * unchanged.
     */
    private int width;
    private int height;
    private boolean focusable;
    private boolean outsideTouchable;
    private View contentView;
    private Drawable backgroundDrawable;
    /**
     * Stays 0 unless set, and build only applies values above 0.
     */
    private int animationStyle;

    private Context context;

    /**
     * Defaults go through the public setters, so later setter calls simply overwrite them.
     */
    private EasyPopup(Context context) {
        this.context = context;
        width(ViewGroup.LayoutParams.MATCH_PARENT);
        height(ViewGroup.LayoutParams.WRAP_CONTENT);

        focusable(true);
        outsideTouchable(true);
        backgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static EasyPopup with(Context context) {
        return new EasyPopup(context);
    }

    public EasyPopup contentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public EasyPopup width(int width) {
        this.width = width;
        return this;
    }

    public EasyPopup height(int height) {
        this.height = height;
        return this;
    }

    public EasyPopup focusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public EasyPopup outsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public EasyPopup backgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
        return this;
    }

    public EasyPopup animationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    /**
     * Each call creates a new window from the current settings, so one builder can produce several
     * popups.
     */
    public EasyPopupWindow build() {
        // build throws a RuntimeException when no content view was set.
        if (contentView == null) {
            throw new RuntimeException("contentView is null");
        }
        EasyPopupWindow popupWindow = new EasyPopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);

        popupWindow.setFocusable(focusable);
        popupWindow.setOutsideTouchable(outsideTouchable);

        popupWindow.setBackgroundDrawable(backgroundDrawable);

        // A value of 0 or below leaves the window's own animation style in place.
        if (animationStyle > 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        return popupWindow;
    }
}
