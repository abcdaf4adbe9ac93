package cn.drabevex.easyandroid.util.system;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场工具类
 * 
 * 需要权限：无
 * 
 */
public class MarketUtils {
    /**
     * Request code passed to startActivityForResult on every launch in this class; the activity's
     * result handling matches on it.
     */
    public static final int REQUEST_OPEN_MARKET = 10071;

    static public boolean openAppDetail(EasyActivity activity) {
        // Brand matching is on only when the config value open_app_detail_brand_only is exactly
        // "1".
        return openAppDetail(activity, activity.getPackageName(), TextUtils.equals(ConfigUtils.getConfig(activity, "open_app_detail_brand_only"), "1"));
    }

    /**
     * 进入应用市场
     */
    static public boolean openAppDetail(final EasyActivity activity, final String packageName, final boolean brandOnly) {
        // A destroyed activity can neither start activities nor show dialogs, so the call ends
        // with false.
        if (ActivityUtils.isDestroyed(activity)) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        // Both preferences default to empty. ignoreMarkets is matched with String.contains, so a
        // stored value such as "com.a.store,com.b.store" skips either package, and also any
        // package name that is a substring of it.
        String ignoreMarkets = PreferencesUtils.get(activity, "ignore_comment_app_markets", "");
        String onlineChannel = PreferencesUtils.get(activity, "online_channel", "");
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            final List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
            for (int i = 0; i < resolveInfoList.size(); i++) {
                String packageNameTemp = resolveInfoList.get(i).activityInfo.packageName;
                if (ignoreMarkets.contains(packageNameTemp)) {
                    continue;
                }
                // An entry is collected before the brand checks. If any entry matches a brand
                // rule, the method launches it and returns, and the collected list is not used.
                resolveInfos.add(resolveInfoList.get(i));
                // 如果该品牌的市场已经存在了，并且优先匹配品牌
                if (brandOnly && onlineChannel.contains("huawei") && DeviceUtils.isHuaweiDevice(activity) && packageNameTemp.equals("com.huawei.appmarket")) {
                    intent.setPackage(resolveInfoList.get(i).activityInfo.packageName);
                    activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);
                    return true;
                }
                // 如果该品牌的市场已经存在了，并且优先匹配品牌
                if (brandOnly && onlineChannel.contains("xiaomi") && DeviceUtils.isXiaomiDevice() && packageNameTemp.equals("com.xiaomi.market")) {
                    intent.setPackage(resolveInfoList.get(i).activityInfo.packageName);
                    activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);
                    return true;
                }
                // 如果该品牌的市场已经存在了，并且优先匹配品牌
                if (brandOnly && onlineChannel.contains("oppo") && DeviceUtils.isOppoDevice() && packageNameTemp.equals("com.heytap.market")) {
                    intent.setPackage(resolveInfoList.get(i).activityInfo.packageName);
                    activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);
                    return true;
                }
                // 如果该品牌的市场已经存在了，并且优先匹配品牌
                if (brandOnly && onlineChannel.contains("vivo") && DeviceUtils.isVivoDevice() && packageNameTemp.equals("com.bbk.appstore")) {
                    intent.setPackage(resolveInfoList.get(i).activityInfo.packageName);
                    activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);
                    return true;
                }
                // 如果是谷歌渠道，并且有app store，则也优先使用
                if (brandOnly && ChannelUtils.isChannelGoogle(activity) && packageNameTemp.equals("com.android.vending")) {
                    intent.setPackage(resolveInfoList.get(i).activityInfo.packageName);
                    activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);
                    return true;
                }
            }
            // Labels are built in the same order as resolveInfos, so the dialog's which index
            // picks the matching store.
            if (resolveInfos.size() > 1) {
                List<CharSequence> aarrs = new ArrayList<>();
                for (int i = 0; i < resolveInfos.size(); i++) {
                    // 得到手机系统中显示的应用商店的title
                    CharSequence name = activity.getPackageManager().getApplicationLabel(PackageManagerUtils.getApplicationInfo(activity, resolveInfos.get(i).activityInfo.packageName, PackageManager.GET_CONFIGURATIONS));
                    aarrs.add(name);
                }
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_choose_app_market).items(aarrs, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        intent.setPackage(resolveInfos.get(which).activityInfo.packageName);
                        activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);
                    }
                }).show(activity);
                // true here means the dialog was shown, not that a store was opened, since the
                // user may dismiss it.
                return true;
            } else if (resolveInfos.size() == 1) {
                intent.setPackage(resolveInfos.get(0).activityInfo.packageName);
                activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);
                return true;
            }
        }
        // Reached when nothing resolves the intent or every resolved store was ignored.
        ToastUtils.show(activity, R.string.tips_no_app_market);
        return false;
    }
}
