/*
 * Sets a window's background, the colors of its status and navigation bars, and the padding of its
 * decor view. It can also add or remove system UI visibility flags while keeping the other bits.
 */
package cn.drabevex.easyandroid.util.system;

import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

/**
 * 系统窗口视图的控制，沉浸式或全屏
 */
public class WindowUtils {

    /**
     * 设置窗口背景
     */
    public static void setBackgroundDrawableResource(Window window, @DrawableRes int res) {
        window.setBackgroundDrawableResource(res);
    }

    /**
     * 设置窗口背景
     */
    public static void setBackgroundDrawable(Window window, Drawable drawable) {
        window.setBackgroundDrawable(drawable);
    }

    /**
     * 设置虚拟按键的颜色和透明度
     *
     * @param window window
     * @param color  AARRGGBB
     */
    public static void setNavigationBarColor(Window window, @ColorInt int color) {
        // Bar colors take effect only while the window draws its own bar backgrounds and the bar
        // is not translucent, hence the flag changes before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(color);
    }

    /**
     * 设置状态栏的颜色和透明度
     *
     * @param window window
     * @param color  AARRGGBB
     */
    public static void setStatusBarColor(Window window, @ColorInt int color) {
        // Uses the same flag order as the navigation bar method, for the same reason.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * 视图增加SystemUI Visibility Flag
     */
    public static void addDecorViewSystemUiVisibility(Window window, int visibility) {
        // OR adds the given bits and keeps every flag already set.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | visibility);
    }

    /**
     * 视图减除SystemUI Visibility Flag
     */
    public static void delDecorViewSystemUiVisibility(Window window, int visibility) {
        // OR-ing first and then XOR-ing clears exactly the given bits, even those not yet set. For
        // example, current 0110 with flag 0010 gives 0110, then XOR gives 0100; with flag 1000 it
        // gives 1110, then 0110, which is unchanged.
        window.getDecorView().setSystemUiVisibility((window.getDecorView().getSystemUiVisibility() | visibility) ^ visibility);
    }

    /**
     * Replaces all four padding values of the decor view at once; nothing is added to the previous
     * padding.
     */
    public static void setDecorViewPadding(Window window, int left, int top, int right, int bottom) {
        window.getDecorView().setPadding(left, top, right, bottom);
    }
}
