/*
 * Builds rounded-rectangle backgrounds whose fill and border change with view state. The full
 * overload creates one GradientDrawable per state, all sharing the same corner radii and stroke
 * width, and registers them in a StateListDrawable. The short overload derives a pressed color
 * from the normal one and leaves the other states out.
 */
package cn.drabevex.easyandroid.util.res;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;

public class DrawableUtils {

    /**
     * 获取圆角背景
     * @param normalColor 正常的背景色
     * @param isPressAddStroke 按压时是否使用加深的背景色
     */
    public static Drawable getRadiusGradientDrawable(Context context, @ColorInt int normalColor, boolean isPressAddStroke, int radiusDp) {
        int defColor = normalColor;
        @ColorInt int pressedColor = 0;
        // The pressed fill is the normal color blended 5% toward black; otherwise it stays 0 and
        // no pressed state is added.
        if (isPressAddStroke) {
            pressedColor = androidx.core.graphics.ColorUtils.blendARGB(defColor, Color.BLACK, 0.05f);
        }

        // Checked, disabled and stroke are all 0 here, so the result holds at most a pressed and a
        // default state, with the same radius on every corner.
        return DrawableUtils.getRadiusGradientDrawable(context, defColor, pressedColor, 0, 0, 0, 0, 0, 0, 0, radiusDp, radiusDp, radiusDp, radiusDp);
    }

    /**
     * 设置圆角矩形

     * @param normalColor 正常的背景
     * @param pressedColor 按压的背景色
     * @param checkedColor 选中的背景色
     * @param disabledColor 不可用的背景色
     * @param strokeWidth 边框宽度,是XX像素值
     * @param normalStrokeColor 正常的边框颜色
     * @param pressedStrokeColor 按压的边框颜色
     * @param checkedStrokeColor 选中的边框颜色
     * @param disabledStrokeColor 不可用的时候边框颜色
     */
    public static Drawable getRadiusGradientDrawable(Context context, @ColorInt int normalColor, @ColorInt int pressedColor, @ColorInt int checkedColor, @ColorInt int disabledColor, int strokeWidth, @ColorInt int normalStrokeColor, @ColorInt int pressedStrokeColor, @ColorInt int checkedStrokeColor, @ColorInt int disabledStrokeColor, int topLeftRadiusDp, int topRightRadiusDp, int bottomRightRadiusDp, int bottomLeftRadiusDp) {
        // setCornerRadii takes an x and a y radius per corner in the order top-left, top-right,
        // bottom-right, bottom-left, so each argument is written twice.
        float[] radius = new float[] {topLeftRadiusDp, topLeftRadiusDp, topRightRadiusDp, topRightRadiusDp, bottomRightRadiusDp, bottomRightRadiusDp, bottomLeftRadiusDp, bottomLeftRadiusDp};

        GradientDrawable normal = new GradientDrawable();//创建drawable
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadii(radius);
        normal.setColor(normalColor);
        // A stroke width of 0 or less leaves every state without a border.
        if (strokeWidth > 0) {
            normal.setStroke(strokeWidth, normalStrokeColor);
        }
        GradientDrawable press = new GradientDrawable();
        press.setShape(GradientDrawable.RECTANGLE);
        press.setCornerRadii(radius);
        press.setColor(pressedColor);
        if (strokeWidth > 0) {
            press.setStroke(strokeWidth, pressedStrokeColor);
        }

        GradientDrawable checked = new GradientDrawable();
        checked.setShape(GradientDrawable.RECTANGLE);
        checked.setCornerRadii(radius);
        checked.setColor(checkedColor);
        if (strokeWidth > 0) {
            checked.setStroke(strokeWidth, checkedStrokeColor);
        }
        GradientDrawable disabled = new GradientDrawable();
        disabled.setShape(GradientDrawable.RECTANGLE);
        disabled.setCornerRadii(radius);
        disabled.setColor(disabledColor);
        if (strokeWidth > 0) {
            disabled.setStroke(strokeWidth, disabledStrokeColor);
        }

        // A StateListDrawable uses the first entry whose states match, so this order gives pressed
        // priority over checked and selected, then disabled, then the default.
        StateListDrawable drawable = new StateListDrawable();
        // A color of 0, fully transparent, leaves that state out entirely rather than drawing it
        // transparent.
        if (pressedColor != 0) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, press);
        }
        if(checkedColor != 0){
            drawable.addState(new int[]{android.R.attr.state_checked}, checked);
            drawable.addState(new int[]{android.R.attr.state_selected}, checked);
        }
        if (disabledColor != 0) {
            // The negated attribute matches views that are not enabled.
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        if (normalColor != 0) {
            // The empty state set matches any state, so it has to come last. When normalColor is 0
            // there is no fallback entry and unmatched states draw nothing.
            drawable.addState(new int[]{}, normal);
        }


        return drawable;
    }
}
