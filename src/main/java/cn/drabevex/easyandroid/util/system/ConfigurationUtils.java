/*
 * Applies a font scale kept in preferences under font_scale_value, 1.0 when unset, to a context's
 * resources, so text sizes follow the stored setting.
 */
package cn.drabevex.easyandroid.util.system;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

import cn.drabevex.easyandroid.util.PreferencesUtils;

public class ConfigurationUtils {
    
    /**
     * Updates both the application context and the activity's base context, since each can hold
     * its own Resources and configuration.
     */
    public static void updateFontScale(Activity activity) {
        if (activity != null && activity.getApplicationContext() != null) {
            updateFontScale(activity.getApplicationContext());
        }
        if (activity != null && activity.getBaseContext() != null) {
            updateFontScale(activity.getBaseContext());
        }
    }

    /**
     * Does nothing for a null fragment or one without a context.
     */
    public static void updateFontScale(Fragment fragment) {
        if (fragment != null && fragment.getContext() != null) {
            updateFontScale(fragment.getContext());
        }
    }

    public static void updateFontScale(Context context) {
        // The context must not be null, as it is used before any check; the configuration is
        // changed in place and pushed back with the current display metrics.
        if (context.getResources() != null && context.getResources().getConfiguration() != null) {
            float fontScale = PreferencesUtils.get(context, "font_scale_value", 1.0f);
            Configuration configuration = context.getResources().getConfiguration();
            configuration.fontScale = fontScale;
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }
}
