/*
 * Wraps PackageManager lookups for package, application, component and metadata information; the
 * short overloads default to the calling app's package and the GET_CONFIGURATIONS flag. The
 * lookups that can raise NameNotFoundException catch it and return null, so callers check for null
 * instead of handling the exception. getVersionCode and the metadata helpers build on these
 * lookups and turn missing data into 0 or an empty string. hasConfigPermissions checks the
 * permissions declared in the manifest rather than the ones granted at runtime.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * 包管理器工具类
 * 
 * 需要权限：无
 * 
 */
public class PackageManagerUtils {

    /**
     * 获取启动该包的意图
     */
    static public Intent getLaunchIntentForPackage(Context context,String packageName){
        // Returns null when the package is not installed or has no launchable entry activity.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * 获取版本号
     */
    static public long getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
    }
    
    /**
     * 获取版本号
     */
    static public long getVersionCode(Context context, String packageName,int flags) {
        PackageInfo packageInfo = getPackageInfo(context, packageName, flags);
        if (packageInfo != null) {
            // From API 28 the full 64-bit code is read; older releases only have the int
            // versionCode, which widens to long, so a package with version code 42 returns 42
            // either way.
            if(Build.VERSION.SDK_INT>= 28){
                return packageInfo.getLongVersionCode();
            }else{
                return packageInfo.versionCode;
            }
        }else{
            // 0 stands for a package that could not be found.
            return 0;
        }
    }

    /**
     * 获取包信息
     */
    static public PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context,context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
    }
    
    /**
     * 获取包信息
     */
    static public PackageInfo getPackageInfo(Context context,String packageName,int flag) {
        try {
            // A package that is not found becomes null, and getVersionCode relies on that to
            // return 0.
            return context.getPackageManager().getPackageInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
    /**
     * 获取应用信息
     */
    static public ApplicationInfo getApplicationInfo(Context context) {
        return getApplicationInfo(context, context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    }
    
    /**
     * 获取应用信息
     */
    static public ApplicationInfo getApplicationInfo(Context context, String packageName,int flag) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
    /**
     * 获取activity信息
     */
    static public ActivityInfo getActivityInfo(Context context,String className){
        return getActivityInfo(context,className,PackageManager.GET_CONFIGURATIONS);
    }
    
    /**
     * 获取activity信息
     */
    static public ActivityInfo getActivityInfo(Context context,String className,int flag){
        try {
            // The ComponentName takes its package from this context, so className must name a
            // component of the calling app by its fully qualified class name.
            return context.getPackageManager().getActivityInfo(new ComponentName(context, className), flag);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
    /**
     * 获取服务信息
     */
    static public ServiceInfo getServiceInfo(Context context,String className){
        return getServiceInfo(context, className, PackageManager.GET_CONFIGURATIONS);
    }
    
    /**
     * 获取服务信息
     */
    static public ServiceInfo getServiceInfo(Context context,String className,int flag){
        try {
            // Same lookup rule as getActivityInfo: the service must belong to the context's own
            // package.
            return context.getPackageManager().getServiceInfo(new ComponentName(context, className), flag);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
    /**
     * 获取接收者信息
     */
    static public ActivityInfo getReceiverInfo(Context context,String className){
        return getReceiverInfo(context,className,PackageManager.GET_CONFIGURATIONS);
    }
    
    /**
     * 获取接收者信息
     */
    static public ActivityInfo getReceiverInfo(Context context,String className,int flag){
        try {
            // Same lookup rule as getActivityInfo: the receiver must belong to the context's own
            // package.
            return context.getPackageManager().getReceiverInfo(new ComponentName(context, className), flag);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
    /**
     * 获取应用信息的metaData
     */
    static public Bundle getMetaData(Context context){
        // GET_META_DATA is needed for metaData to be filled in; a lookup without it leaves the
        // field null.
        ApplicationInfo applicationInfo = getApplicationInfo(context, context.getPackageName(), PackageManager.GET_META_DATA);
        if( applicationInfo != null ){
            // metaData itself is null when the manifest declares no meta-data entries, so this can
            // still return null.
            return applicationInfo.metaData;
        }else{
            // The empty Bundle is used only when the app's own package cannot be found.
            return new Bundle();
        }
    }

    /**
     * 获取应用信息的metaData的值
     */
    static public String getMetaDataValue(Context context,String key){
        Bundle bundle = getMetaData(context);
        if(bundle != null && bundle.containsKey(key)){
            // A value of any type is turned into text by concatenation; for example, an integer 5
            // yields "5" and a boolean true yields "true".
            return "" + bundle.get(key);
        }
        // A missing key, a null bundle and an unknown package all give "".
        return "";
    }

    /**
     * 有某些权限
     */
    static public boolean hasConfigPermissions(Context context, String... permissions) {
        try {
            // GET_PERMISSIONS fills requestedPermissions with the permissions declared in the
            // manifest; whether they are granted is not checked.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none, so nothing is declared.
            if (packageInfo.requestedPermissions == null) {
                return false;
            }
            List<String> eventPermissionList = Arrays.asList(packageInfo.requestedPermissions);
            // With no permissions passed, the method returns false. Otherwise every one must be
            // declared, so asking for CAMERA and INTERNET when only INTERNET is declared returns
            // false.
            if(eventPermissionList.size() > 0 && permissions.length>0) {
                for (String permission : permissions) {
                    if (!eventPermissionList.contains(permission)) {
                        return false;
                    }
                }
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
