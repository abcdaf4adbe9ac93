/*
 * Static readers for settings stored in preferences. They cover two URLs with built-in fallbacks,
 * a store-verification check based on version and channel, and an ad switch that only works
 * outside verification.
 */
package cn.drabevex.easyandroid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

public class EasyPreferences {

    public static String getApkUrl(Context context) {
        String url = PreferencesUtils.get(context, "apk_url", "");
        // The stored URL is used only when it is non-empty and a network URL (http or https).
        // Otherwise the default is built from the package name.
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url) ? url : "https://vendor.example/download?pkgname="+context.getPackageName();
    }

    public static String getServerUrl(Context context) {
        String url = PreferencesUtils.get(context, "server_url", "");
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url) ? url : "https://vendor.example";
    }

    /**
     * VIP users are never in verification. Otherwise the result is true when offline, or when
     * "store_vercode" equals the running version code and "store_channel" is empty or contains the
     * channel as a substring. For example, version 12, "12" and "" give true.
     */
    public static boolean isStoreVerify(Context context) {
        if(UserBaseUtils.isVip(context)){
            return false;
        }
        long versionCode = PackageManagerUtils.getVersionCode(context);
        String channel = ChannelUtils.getChannel(context);

        String storeVerCode = PreferencesUtils.get(context, "store_vercode", "");
        String storeChannel = PreferencesUtils.get(context, "store_channel", "");

        if(!NetworkUtils.isConnected(context)
                || (TextUtils.equals(storeVerCode, versionCode+"") && (TextUtils.isEmpty(storeChannel) || storeChannel.contains(channel)))){
            return true;
        } else {
            return false;
        }
    }

    public static boolean isShowAD(Context context) {
        // Ads show only outside verification and when "show_ad" is "1". The default "0" keeps them
        // off.
        if(!isStoreVerify(context) && TextUtils.equals(PreferencesUtils.get(context, "show_ad", "0"), "1")){
            return true;
        } else {
            return false;
        }
    }

}
