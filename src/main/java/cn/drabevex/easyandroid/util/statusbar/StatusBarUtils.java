/*
 * Colors the status bar area by drawing a plain view of the chosen color under a transparent
 * system bar. setStatusBarColor sets icon contrast through setLightMode and lets the window lay
 * out behind the bar. It then inserts or recolors a tagged view at the top of a container, sized
 * by getStatusBarHeight. The tag lets repeated calls find the view they added before instead of
 * stacking new ones.
 */
package cn.drabevex.easyandroid.util.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.system.WindowUtils;

public class StatusBarUtils {
    /**
     * View tag that marks the inserted bar view; findViewWithTag compares tags with equals, so the
     * boxed value still matches on later calls.
     */
    private static final int TAG_KEY_HAVE_SET_STATUS_BAR = -1235;

    
    public static void setStatusBarColor(Activity activity, int color, @Nullable View view) {
        // Light colors get dark icons and dark colors get light ones, so the icons stay readable
        // on the new background.
        setLightMode(activity, ColorUtils.isLightColor(color));

        WindowUtils.addDecorViewSystemUiVisibility(activity.getWindow(), View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        WindowUtils.setDecorViewPadding(activity.getWindow(), 0, 0, 0, 0);
        WindowUtils.setStatusBarColor(activity.getWindow(), Color.TRANSPARENT);

        // With no view, the decor view is the container; otherwise the view's parent is, which
        // must be a ViewGroup or this cast throws.
        ViewGroup decorView = (ViewGroup) (view == null ? activity.getWindow().getDecorView() : view.getParent());
        // Only containers that aren't LinearLayout get the view pushed down by a margin equal to
        // the status bar inset; the view's layout params must be MarginLayoutParams or the cast in
        // the listener throws.
        if (!(decorView instanceof LinearLayout) && view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    final Insets inset = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(inset.left, inset.top, inset.right, inset.bottom);
                    return insets;
                }
            });
        }

        // The first call finds nothing and creates the view; later calls on the same container
        // only recolor it, keeping the height it got at creation.
        View fakeStatusBarView = decorView.findViewWithTag(TAG_KEY_HAVE_SET_STATUS_BAR);
        if (fakeStatusBarView != null) {
            fakeStatusBarView.setBackgroundColor(color);
        } else {
            fakeStatusBarView = new View(activity);
            fakeStatusBarView.setBackgroundColor(color);
            fakeStatusBarView.setTag(TAG_KEY_HAVE_SET_STATUS_BAR);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            fakeStatusBarView.setLayoutParams(layoutParams);
            // Index 0 puts the view before every existing child of the container.
            decorView.addView(fakeStatusBarView, 0);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; getIdentifier gives 0 when it doesn't exist,
        // and the height is then 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static void setLightMode(Activity activity, boolean light) {
        // Adding the flag asks for dark icons on a light bar; removing it brings back light icons.
        if (light) {
            WindowUtils.addDecorViewSystemUiVisibility(activity.getWindow(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            WindowUtils.delDecorViewSystemUiVisibility(activity.getWindow(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
