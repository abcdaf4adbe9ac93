package cn.drabevex.easyandroid.util.image;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;

public class RippleDrawableUtils {

    /**
     * Gives the view a press ripple with rounded corners (radiusDp) that shows on the given
     * background colour: dark on a light background, light on a dark one. The view's own
     * background stays transparent.
     */
    public static void createRadiusRipple(Context context, View view, int backgroundColor, int radiusDp) {
        if (view == null) {
            return;
        }
        int rippleColor = ColorUtils.isLightColor(backgroundColor) ? 0x1f000000 : 0x3fffffff;
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.RECTANGLE);
        mask.setCornerRadius(DimenUtils.dp2px(context, radiusDp));
        mask.setColor(Color.WHITE);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), null, mask));
    }
}
