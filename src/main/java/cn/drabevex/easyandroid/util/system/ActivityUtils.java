/*
 * Checks whether an activity can be resolved and whether an activity is still usable.
 */
package cn.drabevex.easyandroid.util.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.drabevex.easyandroid.EasyTypeAction;

public class ActivityUtils {
    public static boolean hasActivity(Context context, String appPackage, String className) {
        // Builds an explicit intent from the package and the name that
        // EasyTypeAction.exchangeClassName returns, then resolves it through hasIntentActivity.
        Intent intent = new Intent().setClassName(appPackage, EasyTypeAction.exchangeClassName(context, className));
        return hasIntentActivity(context, intent);
    }

    public static boolean hasIntentActivity(Context context, Intent intent) {
        // A null context or intent gives false; MATCH_DEFAULT_ONLY counts only activities that
        // accept the default category.
        return context != null && intent != null && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    
    public static boolean isDestroyed(Activity activity) {
        // A null activity, or one that is finishing, counts as destroyed, so callers skip work on
        // it.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
