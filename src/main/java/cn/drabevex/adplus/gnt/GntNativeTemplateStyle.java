/*
 * Value holder read by GntNativeTemplateView. Builder fills the one stored field and build hands
 * the object back. Every other getter returns a constant that no builder call can change.
 */
package cn.drabevex.adplus.gnt;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

/**
 * The look GntNativeTemplateView applies to its template. Only the main background can be set (the
 * one thing callers set); the other values are unset (null, 0), so the template keeps its own.
 */
public class GntNativeTemplateStyle {

    /**
     * Null unless the builder set it.
     */
    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public Typeface getPrimaryTextTypeface() {
        return null;
    }

    public Typeface getSecondaryTextTypeface() {
        return null;
    }

    public Typeface getTertiaryTextTypeface() {
        return null;
    }

    public Typeface getCallToActionTextTypeface() {
        return null;
    }

    public int getPrimaryTextTypefaceColor() {
        return 0;
    }

    public int getSecondaryTextTypefaceColor() {
        return 0;
    }

    public int getTertiaryTextTypefaceColor() {
        return 0;
    }

    public int getCallToActionTypefaceColor() {
        return 0;
    }

    public float getPrimaryTextSize() {
        return 0;
    }

    public float getSecondaryTextSize() {
        return 0;
    }

    public float getTertiaryTextSize() {
        return 0;
    }

    public float getCallToActionTextSize() {
        return 0;
    }

    public ColorDrawable getPrimaryTextBackgroundColor() {
        return null;
    }

    public ColorDrawable getSecondaryTextBackgroundColor() {
        return null;
    }

    public ColorDrawable getTertiaryTextBackgroundColor() {
        return null;
    }

    public ColorDrawable getCallToActionBackgroundColor() {
        return null;
    }

    public static class Builder {
        /**
         * One instance per builder, and build returns that same object every time, so a
         * withMainBackgroundColor call after build also changes every style already returned.
         */
        private final GntNativeTemplateStyle styles = new GntNativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            styles.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public GntNativeTemplateStyle build() {
            return styles;
        }
    }
}
