/*
 * Answers questions about packages through the package manager: whether one is debuggable, whether
 * this app may request installs, and whether a package has a launch intent.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.PolicyAgreementUtils;

public class AppUtils {

    
    public static boolean isAppInDebug(Context context) {
        return isAppInDebug(context, context.getPackageName());
    }

    public static boolean isAppInDebug(Context context, String packageName) {
        boolean isDebug = false;
        try {
            // Any exception, such as an unknown package name, is swallowed and leaves the answer
            // false.
            ApplicationInfo info = context.getPackageManager().getPackageInfo(packageName, 1).applicationInfo;
            isDebug = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {

        }
        return isDebug;
    }

    
    public static boolean canRequestPackageInstalls(Context context) {
        // Below Android O the method returns true without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfo packageInfo = PackageManagerUtils.getPackageInfo(context, context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // The system's answer counts only when the manifest requests REQUEST_INSTALL_PACKAGES;
            // an app that doesn't request it, or whose package info is null, gets true.
            if (packageInfo != null && packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0) {
                for (String permissionName : packageInfo.requestedPermissions) {
                    if (TextUtils.equals(permissionName, "android.permission.REQUEST_INSTALL_PACKAGES")) {
                        if (!context.getPackageManager().canRequestPackageInstalls()) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return true;
    }

    
    public static boolean hasInstall(Context context, String packageName) {
        // False without a context, with an empty name, or unless the policy agreement value is 1;
        // a package with no launch intent also counts as not installed.
        return context != null
                && !TextUtils.isEmpty(packageName)
                && PolicyAgreementUtils.getPolicyAgreementAllow(context) == 1
                && PackageManagerUtils.getLaunchIntentForPackage(context, packageName) != null;
    }
}
