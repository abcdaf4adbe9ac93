package com.dalviria.easyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.ParamsParser;
import com.dalviria.easyandroid.helper.file.FileIntentFactory;
import com.dalviria.easyandroid.helper.system.ActivityChecks;
import com.dalviria.easyandroid.helper.system.AppInfoUtils;
import com.dalviria.easyandroid.helper.system.ClipboardHelper;
import com.dalviria.easyandroid.util.res.ResourceUtil;
import com.dalviria.easyandroid.http.download.DownloadService;

import java.io.File;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * <p>
 * 根据指定category和type的方式启动activity，activity可以是http web page，本应用的Activity，外部应用的Activity
 * 或者是下载远程文件，打开本地文件等等
 */
public class EasyTypeAction {

    public static String downloadType = "download";
    public static String urlType = "url";
    public static String classType = "class";
    public static String appType = "app";
    public static String clipboardType = "clipboard";
    public static String fileType = "file";
    public static String actionType = "action";

    public static final int WEB_REQUEST_CODE = 10011;
    public static final int CLASS_REQUEST_CODE = 10012;
    public static final int APP_REQUEST_CODE = 10013;
    public static final int ACTION_REQUEST_CODE = 10014;

    public static class TypeActionArgs implements Serializable {
        private String title;
        private String type;
        private String action;
        private String args;

        public String getAction() {
            return action;
        }

        public String getArgs() {
            return args;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setArgs(String args) {
            this.args = args;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static String getLocalizedText(Context context, String name) {
        if (!TextUtils.isEmpty(name)) {
            String resName = name.replace(".", "_");
            if (ResourceUtil.getStringId(context, resName) > 0) {
                return context.getString(ResourceUtil.getStringId(context, resName));
            }
        }
        return name;
    }

    public static String getUrlTitle(Context context, String value) {

        String name = value;

        if (value.trim().startsWith("http:") || value.trim().startsWith("https:")) {
            if (value.contains("?")) {
                int index = value.indexOf("?");
                name = value.substring(0, index);
            }
            name = name.replace(":", "").replace(".", "_").replace("/", "__");
            if (ResourceUtil.getStringId(context, name) > 0) {
                return context.getString(ResourceUtil.getStringId(context, name));
            }
        }

        return null;
    }

    private static void applyTypedExtras(Intent intent, ArrayMap<String, String> arrayMap) {
        for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
            try {
                if (TextUtils.equals(entry.getKey(), "_flags")) {
                    intent.setFlags(Integer.parseInt(arrayMap.get(entry.getKey())));
                }
            } catch (Exception e) {
            }
            try {
                if (TextUtils.equals(entry.getKey(), "_category")) {
                    intent.addCategory(arrayMap.get(entry.getKey()));
                }
            } catch (Exception e) {
            }
            try {
                if (TextUtils.equals(entry.getKey(), "_boolean")) {
                    for (String str : entry.getValue().split(",")) {
                        intent.putExtra(str, Boolean.parseBoolean(arrayMap.get(str)));
                    }
                }
            } catch (Exception e) {
            }
            try {
                if (TextUtils.equals(entry.getKey(), "_integer")) {
                    for (String str : entry.getValue().split(",")) {
                        intent.putExtra(str, Integer.parseInt(arrayMap.get(str)));
                    }
                }
            } catch (Exception e) {
            }
            try {
                if (TextUtils.equals(entry.getKey(), "_float")) {
                    for (String str : entry.getValue().split(",")) {
                        intent.putExtra(str, Float.parseFloat(arrayMap.get(str)));
                    }
                }
            } catch (Exception e) {
            }
            try {
                if (TextUtils.equals(entry.getKey(), "_double")) {
                    for (String str : entry.getValue().split(",")) {
                        intent.putExtra(str, Double.parseDouble(arrayMap.get(str)));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static boolean startAction(Context context, String title, String type, String action) {
        return startActionWithArgs(context, title, type, action, "");
    }

    public static boolean startActionWithArgs(Context context, String title, String type, String action, String args) {
        return dispatchAction(context, title, type, action, args, -1, false);
    }

    public static boolean startActionForResult(Context context, String title, String type, String action, String args, int requestCode) {
        return dispatchAction(context, title, type, action, args, requestCode, false);
    }

    public static boolean dispatchAction(Context context, String title, String type, String action, String args, int requestCode, boolean startWithoutResult) {

        if (TextUtils.isEmpty(type)) {
            return false;
        }

        if (downloadType.equalsIgnoreCase(type)) {
            ArrayMap<String, String> params = ParamsParser.parse("" + args);
            boolean shouldShowUI = true;
            boolean autoInstall = true;
            boolean autoOpen = true;
            if (params != null && params.containsKey("showNotification")) {
                shouldShowUI = TextUtils.equals(params.get("showNotification"), "1") || TextUtils.equals(params.get("showNotification"), "true");
            }
            if (params != null && params.containsKey("autoInstall")) {
                autoInstall = TextUtils.equals(params.get("autoInstall"), "1") || TextUtils.equals(params.get("autoInstall"), "true");
            }
            if (params != null && params.containsKey("autoOpen")) {
                autoOpen = TextUtils.equals(params.get("autoOpen"), "1") || TextUtils.equals(params.get("autoOpen"), "true");
            }
            DownloadService.newDownloadIntent().url(action).autoOpen(autoInstall || autoOpen).showNotification(shouldShowUI).start(context);
            return true;
        } else if (urlType.equalsIgnoreCase(type) && URLUtil.isNetworkUrl(action)) {
            String titleFromUrl = getUrlTitle(context, action);
            if (!TextUtils.isEmpty(titleFromUrl)) {
                return dispatchAction(context, title, classType, titleFromUrl, args, requestCode, startWithoutResult);
            }
            Intent in = new Intent(context, EasyWebActivity.class)
                    .putExtra("title", TextUtils.isEmpty(title) ? "" : title)
                    .putExtra("url", TextUtils.isEmpty(action) ? "" : action);
            ArrayMap<String, String> arrayMap = ParamsParser.parse("" + args);
            for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
                in.putExtra(entry.getKey(), entry.getValue());
            }
            applyTypedExtras(in, arrayMap);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(in, requestCode > 0 ? requestCode : WEB_REQUEST_CODE);
            } else {
                context.startActivity(in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return true;
        } else if (classType.equalsIgnoreCase(type)) {
            Intent in = new Intent().putExtra("title", TextUtils.isEmpty(title) ? "" : title);
            ArrayMap<String, String> arrayMap = ParamsParser.parse("" + args);
            for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
                in.putExtra(entry.getKey(), entry.getValue());
            }
            applyTypedExtras(in, arrayMap);
            String pkgName = context.getPackageName();
            if (arrayMap != null && arrayMap.containsKey("pkgname")) {
                pkgName = arrayMap.get("pkgname");
            }
            String className = getLocalizedText(context, action);
            in.setClassName(pkgName, className);
            if (!ActivityChecks.isIntentAvailable(context, in)) {
                return false;
            }
            if (context instanceof Activity) {
                if (startWithoutResult) {
                    in.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    ((Activity) context).startActivity(in);
                } else {
                    ((Activity) context).startActivityForResult(in, requestCode > 0 ? requestCode : CLASS_REQUEST_CODE);
                }
            } else {
                context.startActivity(in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return true;
        } else if (appType.equalsIgnoreCase(type)) {
            Intent intent = AppInfoUtils.getLaunchIntent(context, action + "");
            // 应用未安装时没有启动Intent
            if (intent == null) {
                return false;
            }
            ArrayMap<String, String> arrayMap = ParamsParser.parse(args + "");
            for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            applyTypedExtras(intent, arrayMap);
            if (intent != null) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : APP_REQUEST_CODE);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }
        } else if (clipboardType.equalsIgnoreCase(type)) {
            if (context instanceof EasyActivity) {
                if (TextUtils.equals(action, "text")) {
                    ClipboardHelper.copyText((EasyActivity) context, args, null);
                    return true;
                }
                if (TextUtils.equals(action, "intent")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(args, 0);
                        ClipboardHelper.copyIntent((EasyActivity) context, intent, null);
                        return true;
                    } catch (URISyntaxException e) {
                        EasyLog.error(e, e.getMessage());
                    }
                }
                if (TextUtils.equals(action, "uri")) {
                    Uri uri = Uri.parse(args);
                    ClipboardHelper.copyUri((EasyActivity) context, uri, null);
                    return true;
                }
            }
        } else if (fileType.equalsIgnoreCase(type)) {
            //禁止安装google play的apk
            if ("google".equalsIgnoreCase(AppInfoUtils.getMetaData(context, "UMENG_CHANNEL"))
                    && action.endsWith("apk")) {
                return false;
            }
            //处理跳转安装
            if (action.endsWith("apk")) {
                if (context instanceof EasyActivity) {
                    //请求安装未知应用的权限
                    PermissionHelper.with((EasyActivity) context).permissions("android.permission.REQUEST_INSTALL_PACKAGES")
                            .request(new ApkInstallPermissionCallback(context, action, title, type, args));
                    return true;
                }
            }

            Intent intent = FileIntentFactory.getOpenIntent(context, new File(action));
            if (ActivityChecks.isIntentAvailable(context, intent)) {
                context.startActivity(intent);
                return true;
            }
        } else if (actionType.equalsIgnoreCase(type)) {
            Intent intent = new Intent();
            ArrayMap<String, String> arrayMap = ParamsParser.parse(args + "");
            if (arrayMap.containsKey("data")) {
                intent.setAction(action);
                intent.setData(Uri.parse(arrayMap.get("data")));
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(action));
            }
            for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            applyTypedExtras(intent, arrayMap);
            if (arrayMap != null && arrayMap.containsKey("pkgname")) {
                intent.setPackage(arrayMap.get("pkgname"));
            }
            if (ActivityChecks.isIntentAvailable(context, intent)) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : ACTION_REQUEST_CODE);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }
        }

        return false;
    }

}
