/*
 * Launches WeChat from an Android context in two ways: the scan screen through a generic action
 * helper, and a mini program through the WeChat open SDK. The mini program overloads all end in
 * the four-argument one. That one reads the app id from configuration and sends a launch request
 * only when WeChat is installed, the SDK class is present, and the app id, mini program id and
 * path are all non-empty; otherwise it returns with no error.
 */
package cn.drabevex.easyandroid.util.weixin;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信工具类
 */
public class WeixinUtils {

    /**
     * 打开微信扫码界面
     *
     * @param context
     */
    public static void openScan(Context context) {
        // 启动微信扫一扫的 Activity
        EasyTypeAction.startAction(context, "", "class", "com.tencent.mm.ui.LauncherUI", "pkgname=com.tencent.mm&LauncherUI.From.Scaner.Shortcut=true&_boolean=LauncherUI.From.Scaner.Shortcut&_flags=335544320");
    }

    /**
     * 打开微信小程序
     *
     * @param context
     * @param path
     */
    public static void openMiniprogram(Context context, String path) {
        // 0: the released mini program, when no type is stored.
        openMiniprogram(context, path, 0);
    }

    /**
     * Takes the mini program id from decrypted configuration and the type from preferences, where
     * defaultMiniapType is used only when no type is saved.
     */
    public static void openMiniprogram(Context context, String path, int defaultMiniapType) {
        String username = ConfigUtils.getDecryptConfig(context, "social_weixin_miniapp_ghid");
        int miniappType = PreferencesUtils.get(context, "social_weixin_miniapp_type", defaultMiniapType);
        openMiniprogram(context, username, path, miniappType);
    }

    /**
     * 打开微信小程序
     *
     * @param context
     * @param username
     * @param path
     * @param miniappType
     */
    public static void openMiniprogram(Context context, String username, String path, int miniappType) {
        // The app id is read as plain configuration, while the mini program id in the overload
        // above comes from decrypted configuration.
        String appid = ConfigUtils.getConfig(context, "social_weixin_appid");
        // If any check fails, the launch is skipped with no error and nothing returned to the
        // caller.
        if (AppUtils.hasInstall(context, "com.tencent.mm")
                && ClassUtils.hasClass("com.tencent.mm.opensdk.openapi.IWXAPI")
                && !TextUtils.isEmpty(appid)
                && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(path)) {
            // A new API handle, bound to the configured app id, is created for every launch.
            IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = username; // 填小程序原始id
            req.path = path;                 // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = miniappType;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        }
    }

}
