/*
 * Colors the navigation bar and keeps chosen views clear of it. setNavigationBarColor first picks
 * light or dark bar icons from the color's brightness. On Android 10 and later it then reads the
 * system navigation mode. In gesture mode the bar turns transparent and the inset listeners drop
 * the bottom spacing; otherwise the bar gets the color and the listeners space the views by the
 * system bar height. The other methods read framework dimensions and the navigation mode setting
 * used by that decision.
 */
package cn.drabevex.easyandroid.util.navigationbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.system.WindowUtils;

public class NavigationBarUtils {

    /**
     * 设置导航栏颜色
     *
     * @param activity 当前activity
     * @param color    设置颜色
     */
    public static void setNavigationBarColor(Activity activity, int color, View marginView, View paddingView) {
        // The icon style is set on every version before the color, but setLightMode makes no
        // change below Android 8.0.
        setLightMode(activity, ColorUtils.isLightColor(color));
        // Below Android 10 no inset listeners are installed, so the views keep their current
        // margin and padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // navigation_mode 2 为全面屏手势导航
            if (getNavigationMode(activity) == 2) {
                // A view holds only one insets listener, so marginView and paddingView should be
                // different views; on the same view the padding listener replaces the margin one.
                setOnApplyWindowInsetsMargin(marginView, true);
                setOnApplyWindowInsetsPadding(paddingView, true);
                // Transparent, so content laid out with zero bottom spacing shows through behind
                // the gesture bar.
                WindowUtils.setNavigationBarColor(activity.getWindow(), Color.TRANSPARENT);
            } else {
                setOnApplyWindowInsetsMargin(marginView, false);
                setOnApplyWindowInsetsPadding(paddingView, false);
                WindowUtils.setNavigationBarColor(activity.getWindow(), color);
            }
        } else {
            WindowUtils.setNavigationBarColor(activity.getWindow(), color);
        }
    }

    /**
     * Installs a listener that rewrites only the bottom margin each time insets are dispatched,
     * keeping left, top and right as they are. The view's layout params must be MarginLayoutParams
     * or the cast throws. A null view is ignored.
     */
    public static void setOnApplyWindowInsetsMargin(View view, boolean edgeToEgde) {
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    Insets gestureInsets = insets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());
                    // Edge-to-edge applies only when the dispatched insets carry a nonzero
                    // mandatory gesture inset. Otherwise the margin becomes the system bar bottom
                    // inset, e.g. 126 px above a three-button bar.
                    if (edgeToEgde && gestureInsets.bottom > 0) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);
                        v.setLayoutParams(mlp);
                    } else {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, systemInsets.bottom);
                        v.setLayoutParams(mlp);
                    }
                    // Insets are returned unconsumed so child views still receive them.
                    return insets;
                }
            });
        }
    }

    /**
     * Same rule as the margin listener, applied to the bottom padding, so the view's own
     * background still reaches the screen edge.
     */
    public static void setOnApplyWindowInsetsPadding(View view, boolean edgeToEgde) {
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    Insets gestureInsets = insets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());
                    if (edgeToEgde && gestureInsets.bottom > 0) {
                        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), 0);
                    } else {
                        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemInsets.bottom);
                    }
                    return insets;
                }
            });
        }
    }

    public static int getNavigationBarHeight(Context context) {
        // Reads the framework's own dimension by name; getIdentifier gives 0 for an unknown name,
        // which makes this return 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getNavigationBarGestureHeight(Context context) {
        // Same lookup for the gesture bar height dimension, also 0 when the name is absent.
        int resourceId = context.getResources().getIdentifier("navigation_bar_gesture_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getNavigationMode(Context context) {
        // Returns 0 when the secure setting is absent.
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0);
    }

    /**
     * 设置导航栏样式是浅色还是深色
     *
     * @param activity 当前activity
     * @param isLight  是否浅色模式
     */
    public static void setLightMode(Activity activity, boolean isLight) {
        // The light navigation bar flag exists only from Android 8.0, so older versions keep their
        // icon style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        if (isLight) {
            WindowUtils.addDecorViewSystemUiVisibility(activity.getWindow(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            WindowUtils.delDecorViewSystemUiVisibility(activity.getWindow(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
}
