/*
 * Turns a type, action and args triple into one effect: downloading a URL, opening a web page,
 * starting an activity by class name or by installed package, copying to the clipboard, opening a
 * local file, or firing an implicit intent. Every startAction overload, startActionWithArgs and
 * startActionForResult ends in dispatchAction, which picks a branch by a case-insensitive type
 * match and returns whether something was started. args is a query-style string parsed into an
 * ArrayMap whose entries become string extras. Reserved underscore keys are then applied by
 * applyTypedExtras. A URL that maps to a string resource is re-dispatched as a class.
 */
package cn.drabevex.easyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.collection.ArrayMap;

import androidx.annotation.NonNull;

import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.download.DownloadService;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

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

    /**
     * Type names are matched with equalsIgnoreCase in dispatchAction, so "URL" and "url" pick the
     * same branch.
     */
    public static final String TYPE_DOWNLOAD = "download";
    public static final String TYPE_URL = "url";
    public static final String TYPE_CLASS = "class";
    public static final String TYPE_APP = "app";
    public static final String TYPE_CLIPBOARD = "clipboard";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_ACTION = "action";

    /**
     * Default request codes for startActivityForResult, used whenever the caller passes a
     * requestCode of zero or below, such as the -1 from the overloads without one.
     */
    public static final int WEB_REQUEST_CODE = 10011;
    public static final int CLASS_REQUEST_CODE = 10012;
    public static final int APP_REQUEST_CODE = 10013;
    public static final int ACTION_REQUEST_CODE = 10014;

    /**
     * Serializable holder of one action's title, type, action, args and mini-program ids, so a
     * whole action can travel as a single Intent extra or Bundle value.
     */
    public static class TypeActionArgs implements Serializable {
        private String title;
        private String type;
        private String action;
        private String args;
        private String appid;
        private String ghid;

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

        /** The mini-program ids that startAction passes on with the arguments. */
        public String getAppid() {
            return appid;
        }

        public String getGhid() {
            return ghid;
        }
    }

    /**
     * Maps a dotted class name to a string resource whose value is the real class name. Dots
     * become underscores, so "com.x.Main" is looked up as com_x_Main. When the name is empty or no
     * such resource exists (id 0), the input is returned unchanged.
     */
    public static String exchangeClassName(Context context, String name) {
        if (!TextUtils.isEmpty(name)) {
            String resName = name.replace(".", "_");
            if (ResourceUtils.getStringId(context, resName) > 0) {
                return context.getString(ResourceUtils.getStringId(context, resName));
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
            if (ResourceUtils.getStringId(context, name) > 0) {
                return context.getString(ResourceUtils.getStringId(context, name));
            }
        }

        return null;
    }

    /**
     * Applies the reserved keys of a parsed args map. _flags replaces all intent flags with its
     * integer value and _category adds one category. _boolean, _integer, _float and _double each
     * list comma-separated names of other keys whose values are put again as that type. With a=1
     * and _integer=a, the string extra a put earlier is replaced by the int 1 under the same key.
     */
    private static void applyTypedExtras(Intent intent, ArrayMap<String, String> arrayMap) {
        for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
            // Each key type has its own try, so a bad value in one block leaves the others
            // working; inside a list, the first unparsable or missing value stops the rest of that
            // list.
            try {
                // setFlags overwrites every flag. dispatchAction adds FLAG_ACTIVITY_NEW_TASK or
                // FLAG_ACTIVITY_FORWARD_RESULT only after this method has run, so those flags stay
                // in place.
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
            // A listed name with no entry yields false here rather than an exception, because
            // Boolean.parseBoolean returns false for null.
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

    /**
     * Empty args and a requestCode of -1, so an Activity caller gets the per-type default request
     * code.
     */
    public static boolean startAction(Context context, String title, String type, String action) {
        return startActionWithArgs(context, title, type, action, "");
    }

    public static boolean startAction(Context context, String title, String type, String action, String args) {
        return startActionWithArgs(context, title, type, action, args);
    }

    /**
     * -1 selects the per-type default request code, and false keeps startActivityForResult for the
     * class type.
     */
    public static boolean startAction(Context context, String title, String type, String action, String args, String appid, String ghid) {
        return startAction(context, title, type, action, args, appid, ghid, -1, false);
    }

    public static boolean startAction(Context context, String title, String type, String action, String args, String appid, String ghid, int requestCode) {
        return startAction(context, title, type, action, args, appid, ghid, requestCode, false);
    }

    /**
     * The mini-program ids travel with the other arguments, so the started screen gets them as
     * the extras "appid" and "ghid".
     */
    public static boolean startAction(Context context, String title, String type, String action, String args, String appid, String ghid, int requestCode, boolean startWithoutResult) {
        // Example: args "x=1" with appid "a1" and an empty ghid gives "x=1&appid=a1". Empty args
        // with only ghid "g" gives just "ghid=g", since the separator is added only after existing
        // content.
        String allArgs = TextUtils.isEmpty(args) ? "" : args;
        if (!TextUtils.isEmpty(appid)) {
            allArgs += (allArgs.isEmpty() ? "" : "&") + "appid=" + appid;
        }
        if (!TextUtils.isEmpty(ghid)) {
            allArgs += (allArgs.isEmpty() ? "" : "&") + "ghid=" + ghid;
        }
        return dispatchAction(context, title, type, action, allArgs, requestCode, startWithoutResult);
    }

    /** Whether an installed app can open the "action" type's URI. */
    public static boolean checkActionCanJumpApp(Context context, String action) {
        return !TextUtils.isEmpty(action) && ActivityUtils.hasIntentActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(action)));
    }

    /** A URL starting with "/" is taken as a path on the app's server. */
    public static String buildUrl(Context context, String url) {
        return EasyHttp.url(context, url).toString();
    }

    public static boolean startActionWithArgs(Context context, String title, String type, String action, String args) {
        return dispatchAction(context, title, type, action, args, -1, false);
    }

    /**
     * A requestCode above zero replaces the type's default code; it only matters when the context
     * is an Activity.
     */
    public static boolean startActionForResult(Context context, String title, String type, String action, String args, int requestCode) {
        return dispatchAction(context, title, type, action, args, requestCode, false);
    }

    /**
     * Returns true once an activity, download or copy has been started or requested, and false for
     * an empty or unknown type or when nothing can handle the target. Activity contexts use
     * startActivityForResult with requestCode if positive, or else the type's default code. Other
     * contexts add FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity from
     * outside an activity.
     */
    public static boolean dispatchAction(final Context context, String title, String type, final String action, String args, int requestCode, boolean startWithoutResult) {

        if (TextUtils.isEmpty(type)) {
            return false;
        }

        if (TYPE_DOWNLOAD.equalsIgnoreCase(type)) {
            // Prefixing "" keeps a null args from reaching the parser as a null reference. Each
            // switch counts as on only for "1" or "true", and all three default to on when absent.
            ArrayMap<String, String> params = ArgsParseUtils.parseArgs("" + args);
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
            // Opening after download is turned off only when both autoInstall and autoOpen are
            // off; with just autoInstall=0 the file still opens.
            DownloadService.newDownloadIntent().url(action).autoOpen(autoInstall || autoOpen).showNotification(shouldShowUI).start(context);
            return true;
        } else if (TYPE_URL.equalsIgnoreCase(type) && URLUtil.isNetworkUrl(action)) {
            String titleFromUrl = getUrlTitle(context, action);
            // A matching string resource makes its value the class name, so a native screen opens
            // with the same title and args instead of the page.
            if (!TextUtils.isEmpty(titleFromUrl)) {
                return dispatchAction(context, title, TYPE_CLASS, titleFromUrl, args, requestCode, startWithoutResult);
            }
            Intent in = new Intent(context, EasyWebActivity.class)
                    .putExtra("title", TextUtils.isEmpty(title) ? "" : title)
                    .putExtra("url", TextUtils.isEmpty(action) ? "" : action);
            // Every arg becomes a string extra beside title and url, so the web screen reads its
            // options from the same intent.
            ArrayMap<String, String> arrayMap = ArgsParseUtils.parseArgs("" + args);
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
        } else if (TYPE_CLASS.equalsIgnoreCase(type)) {
            Intent in = new Intent().putExtra("title", TextUtils.isEmpty(title) ? "" : title);
            ArrayMap<String, String> arrayMap = ArgsParseUtils.parseArgs("" + args);
            for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
                in.putExtra(entry.getKey(), entry.getValue());
            }
            applyTypedExtras(in, arrayMap);
            // The target defaults to this app's package; a pkgname arg points the class name at
            // another package.
            String pkgName = context.getPackageName();
            if (arrayMap != null && arrayMap.containsKey("pkgname")) {
                pkgName = arrayMap.get("pkgname");
            }
            String className = exchangeClassName(context, action);
            in.setClassName(pkgName, className);
            // Returns false rather than throwing ActivityNotFoundException when the package and
            // class do not resolve.
            if (!ActivityUtils.hasIntentActivity(context, in)) {
                return false;
            }
            if (context instanceof Activity) {
                // FLAG_ACTIVITY_FORWARD_RESULT hands the caller's own result target to the new
                // activity. Android rejects that flag together with startActivityForResult, so
                // plain startActivity is used here.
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
        } else if (TYPE_APP.equalsIgnoreCase(type)) {
            // action is a package name, and the intent opens that app's launcher entry.
            Intent intent = PackageManagerUtils.getLaunchIntentForPackage(context, action + "");
            // 应用未安装时没有启动Intent
            if (intent == null) {
                return false;
            }
            ArrayMap<String, String> arrayMap = ArgsParseUtils.parseArgs(args + "");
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
        } else if (TYPE_CLIPBOARD.equalsIgnoreCase(type)) {
            // Clipboard copies only happen from an EasyActivity, and action picks how args is
            // copied: as plain text, as an Intent parsed from its URI form, or as a Uri. Other
            // contexts, unknown action names and an unparsable intent URI all end in false.
            if (context instanceof EasyActivity) {
                if (TextUtils.equals(action, "text")) {
                    ClipboardUtils.copyToClipboard((EasyActivity) context, args, null);
                    return true;
                }
                if (TextUtils.equals(action, "intent")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(args, 0);
                        ClipboardUtils.copyToClipboard((EasyActivity) context, intent, null);
                        return true;
                    } catch (URISyntaxException e) {
                        LogUtils.e(e, e.getMessage());
                    }
                }
                if (TextUtils.equals(action, "uri")) {
                    Uri uri = Uri.parse(args);
                    ClipboardUtils.copyToClipboard((EasyActivity) context, uri, null);
                    return true;
                }
            }
        } else if (TYPE_FILE.equalsIgnoreCase(type)) {
            //禁止安装google play的apk
            if (ChannelUtils.isChannelGoogle(context)
                    && action.endsWith("apk")) {
                // Builds for the Google channel refuse to open apk files at all.
                return false;
            }
            //处理跳转安装
            if (action.endsWith("apk")) {
                // From an EasyActivity the install-unknown-apps permission is requested first and
                // true is returned at once, before the user answers. The install intent starts
                // only on grant, and a denial does nothing.
                if (context instanceof EasyActivity) {
                    //请求安装未知应用的权限
                    EasyPermission.with((EasyActivity) context).permissions("android.permission.REQUEST_INSTALL_PACKAGES")
                            .start(new EasyPermission.PermissionCallback() {
                                @Override
                                public void onPermissionGranted(int requestCode, @NonNull String[] permissions) {
                                    // Runs later, after the user's answer, which is why context
                                    // and action are declared final in dispatchAction.
                                    context.startActivity(FileUtils.getFileIntent(context, new File(action)));
                                }

                                @Override
                                public void onPermissionDenied(int requestCode, @NonNull String[] permissions) {
                                }
                            });
                    return true;
                }
            }

            // Other files, and apks from a context that is not an EasyActivity, open with the
            // intent FileUtils builds if something resolves it; otherwise the result is false.
            Intent intent = FileUtils.getFileIntent(context, new File(action));
            if (ActivityUtils.hasIntentActivity(context, intent)) {
                context.startActivity(intent);
                return true;
            }
        } else if (TYPE_ACTION.equalsIgnoreCase(type)) {
            Intent intent = new Intent();
            ArrayMap<String, String> arrayMap = ArgsParseUtils.parseArgs(args + "");
            // With a data arg, action is the intent action and data its URI, for example
            // android.intent.action.DIAL with data=tel:123. Without one, action itself is viewed
            // as a URI, for example geo:0,0 with ACTION_VIEW.
            if (arrayMap.containsKey("data")) {
                intent.setAction(action);
                intent.setData(Uri.parse(arrayMap.get("data")));
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(action));
            }
            // data and pkgname steer the intent but are still copied as string extras by this loop
            // too.
            for (Map.Entry<String, String> entry : arrayMap.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            applyTypedExtras(intent, arrayMap);
            // pkgname limits resolution to one app, so the check below fails if that app cannot
            // handle the intent.
            if (arrayMap != null && arrayMap.containsKey("pkgname")) {
                intent.setPackage(arrayMap.get("pkgname"));
            }
            if (ActivityUtils.hasIntentActivity(context, intent)) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : ACTION_REQUEST_CODE);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }
        }

        // Reached by unknown types and by every branch that could not start anything.
        return false;
    }

}
