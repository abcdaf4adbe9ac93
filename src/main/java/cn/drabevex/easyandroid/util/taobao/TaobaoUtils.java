/*
 * Decides whether a web link belongs to a configured set of shopping domains and, if so, opens it
 * in the installed Taobao app instead of a browser. isTaobaoUrl matches the link's host against a
 * domain list read from preferences. openTaobaoClient applies three checks: a preference switch,
 * that match, and whether the package is installed. It then rewrites promotion ids of the form
 * mm_<digits>_<digits>_<digits> (for example "mm_12_34_56") to the configured pid. Finally it
 * starts the app either through a tbopen deep link or with the plain URL. An Activity caller gets
 * the result back under REQUEST_ACTION_TAOBAO.
 */
package cn.drabevex.easyandroid.util.taobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.URLEncoderUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;

public class TaobaoUtils {

    /**
     * Request code for startActivityForResult, so the calling Activity can recognise Taobao's
     * return in onActivityResult.
     */
    public static final int REQUEST_ACTION_TAOBAO = 10081;

    public static boolean isTaobaoUrl(Context context, String url) {
        // URLUtil.isNetworkUrl accepts only http and https, so empty, scheme-less or other-scheme
        // links return false before any preference is read.
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            // A stored value replaces the whole default list, and entries are separated by ";".
            // Matching is a substring test on the host, so "detail.tmall.com" matches the entry
            // "tmall.com".
            String domains = PreferencesUtils.get(context, "open_taobao_domains", "taobao.com;tmall.com;tmall.hk;ele.me");
            if (!TextUtils.isEmpty(domains)) {
                String[] domainArray = domains.split(";");
                Uri uri = Uri.parse(url);
                for (String domain : domainArray) {
                    if (uri != null && uri.getHost() != null && uri.getHost().contains(domain)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean openTaobaoClient(Context context, String url) {
        // Returns false as soon as any check fails: the "open_taobao_client" switch (default "1",
        // on), the domain match, or the Taobao package being present. The caller can then load the
        // link itself.
        if (TextUtils.equals(PreferencesUtils.get(context, "open_taobao_client", "1"), "1") && isTaobaoUrl(context, url) && AppUtils.hasInstall(context, "com.taobao.taobao")) {
            // 替换链接中的推广位pid
            url = url.replaceAll("mm_[0-9]+_[0-9]+_[0-9]+", PreferencesUtils.get(context, "daogou_partner_pid", ConfigUtils.getConfig(context, "ali_mama_pid")));
            Intent intent = new Intent();
            // Binding the intent to the Taobao package means only that app can resolve it, so no
            // browser or chooser gets involved.
            intent.setPackage("com.taobao.taobao");
            intent.setAction("android.intent.action.VIEW");
            // The rewritten link is URL-encoded and carried as the h5Url parameter of a tbopen
            // link.
            Uri uri = Uri.parse("tbopen://m.taobao.com/tbopen/index.html?action=ali.open.nav&module=h5&h5Url=" + URLEncoderUtils.encode(url, "UTF-8"));
            intent.setData(uri);
            // The deep-link route is used only when "open_taobao_by_tbopen_link" is "1" (default
            // "0") and some activity resolves it. Otherwise the plain-URL branch runs.
            if (TextUtils.equals(PreferencesUtils.get(context, "open_taobao_by_tbopen_link", "0"), "1") && ActivityUtils.hasIntentActivity(context, intent)) {
                ToastUtils.show(context, R.string.tips_entering_taobao);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, REQUEST_ACTION_TAOBAO);
                } else {
                    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. No
                    // result is delivered in this case.
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            } else {
                // Reuses the same intent, keeping its package and VIEW action, and replaces only
                // the data with the rewritten http(s) link.
                intent.setData(Uri.parse(url));
                if (ActivityUtils.hasIntentActivity(context, intent)) {
                    ToastUtils.show(context, R.string.tips_entering_taobao);
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, REQUEST_ACTION_TAOBAO);
                    } else {
                        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return true;
                }
            }
        }
        // Reached when any check fails, or when the Taobao app cannot handle the plain link
        // either.
        return false;
    }
}
