/*
 * Checks the server for a newer app build and tells the user about it. It first consults a stored
 * preference and stops early if it is set. Otherwise it posts the current version code and channel
 * to /api/common/autoUpdate and compares the returned AppInfo with the installed version.
 * Depending on the minimum version and the app_auto_update config value, it shows a forced dialog,
 * an optional dialog, or a toast. The showAllTips flag only controls the "no update" and "no
 * network" toasts; the dialogs appear regardless of it.
 */
package cn.drabevex.android.autoupdate;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.system.MarketUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class AutoUpdateHttpClient {

    public static void autoUpdate(EasyActivity activity, boolean showAllTips) {
        // Only the exact value "1" enables either update dialog further down. Any other value,
        // including an empty config, leads to the toast branch at most.
        String appAutoUpdate = ConfigUtils.getConfig(activity, "app_auto_update");
        final String updatedVerCode = PreferencesUtils.get(activity, "store_vercode", "");
        final long curVerCode = PackageManagerUtils.getVersionCode(activity);

        // A non-empty store_vercode preference skips the network request entirely and is treated
        // like "no update".
        if (!TextUtils.isEmpty(updatedVerCode)) {
            if (showAllTips) {
                ToastUtils.show(activity, R.string.tips_check_update_dialog_no_update);
            }
            return;
        }

        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("verCode", curVerCode + "");
        args.put("channel", ChannelUtils.getChannel(activity) + "");
        EasyHttp.post(activity).url("/api/common/autoUpdate").params(args).observeToEasyObject(AppInfo.class)
                .subscribe(new Consumer<EasyObjectEvent<AppInfo>>() {
                    @Override
                    public void accept(EasyObjectEvent<AppInfo> event) throws Throwable {
                        // A non-zero code or missing data falls through to the same toast handling
                        // as a network error.
                        if (event.code == 0 && event.data != null) {
                            AppInfo app = event.data;
                            // Example: an installed version 12 against a server verCode of 12 or
                            // less returns here. So every branch below runs only when the server
                            // version is strictly higher.
                            if (curVerCode >= app.getVerCode()) {
                                if (showAllTips) {
                                    ToastUtils.show(activity, R.string.tips_check_update_dialog_no_update);
                                }
                                return;
                            }

                            // This check comes after the version comparison. A Google-channel
                            // build therefore still gets the "no update" toast when it is current,
                            // but stays silent when a newer version exists.
                            if (ChannelUtils.isChannelGoogle(activity)) {
                                return;
                            }

                            String title = activity.getString(R.string.tips_check_update_dialog_find_version_title) + " " + (TextUtils.isEmpty(app.getVerName()) ? "" : app.getVerName());
                            String message = TextUtils.isEmpty(app.getUpdateContent()) ? activity.getString(R.string.tips_check_update_dialog_find_version_message) : app.getUpdateContent();
                            // When the response names a download package that differs from the
                            // app's own package, the title and message switch to the ad strings,
                            // with the download name formatted into the message.
                            if (!TextUtils.isEmpty(app.getDownloadName()) && !TextUtils.isEmpty(app.getDownloadPackage()) && !TextUtils.equals(app.getDownloadPackage(), app.getAppPackage())) {
                                title = activity.getString(R.string.tips_check_update_dialog_find_ad_title);
                                message = String.format(activity.getString(R.string.tips_check_update_dialog_find_ad_message), app.getDownloadName());
                            }
                            // Example: installed 10, minVerCode 11, verCode 12 and config "1"
                            // leads here. The message is replaced by the too-low text, while the
                            // title, possibly the ad title, is kept. The dialog is not cancelable,
                            // and both buttons call onBackPressed, so the user leaves the screen
                            // whichever one they pick.
                            if (curVerCode < app.getMinVerCode() && TextUtils.equals("1", appAutoUpdate)) {
                                message = activity.getString(R.string.tips_check_update_dialog_find_version_to_low);
                                EasyAlertDialogFragment.newInstance().title(title).content(message)
                                        .positiveButton(R.string.tips_check_update_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                                                MarketUtils.openAppDetail(activity);
                                                activity.onBackPressed();
                                            }
                                        }).negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                                                activity.onBackPressed();
                                            }
                                        }).cancelable(false).show(activity);
                            } else if (curVerCode < app.getVerCode() && TextUtils.equals("1", appAutoUpdate)) {
                                EasyAlertDialogFragment.newInstance().title(title).content(message)
                                        .positiveButton(R.string.tips_check_update_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                                                MarketUtils.openAppDetail(activity);
                                            }
                                        }).negativeButton(R.string.tips_check_update_dialog_close, null).show(activity);
                            } else {
                                if (showAllTips) {
                                    if (NetworkUtils.isConnected(activity)) {
                                        ToastUtils.show(activity, R.string.tips_check_update_no);
                                    } else {
                                        ToastUtils.show(activity, R.string.tips_no_network);
                                    }
                                }
                            }
                        } else {
                            if (showAllTips) {
                                if (NetworkUtils.isConnected(activity)) {
                                    ToastUtils.show(activity, R.string.tips_check_update_no);
                                } else {
                                    ToastUtils.show(activity, R.string.tips_no_network);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        if (showAllTips) {
                            if (NetworkUtils.isConnected(activity)) {
                                ToastUtils.show(activity, R.string.tips_check_update_no);
                            } else {
                                ToastUtils.show(activity, R.string.tips_no_network);
                            }
                        }
                    }
                });
    }
}
