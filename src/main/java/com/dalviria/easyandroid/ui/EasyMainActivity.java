/*
 * Runs the app's main screen: onCreate sets the layout, and onFirstResume runs the startup
 * sequence. That sequence checks the signing signature, starts analytics, saves the WebView user
 * agent, may embed web fragments, cleans caches in the background and publishes dynamic shortcuts.
 * It also wires a floating home button and shows at most one startup prompt. The home dialog,
 * notification reminder, interstitial ad and update check are tried in that order, and each runs
 * only while the shared dialogShown flag is still false, then sets it. The back key goes through
 * onKeyDown, which may show a rating invite or an exit prompt before onBackPressed finishes the
 * activity.
 */
package com.dalviria.easyandroid.ui;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.collection.SimpleArrayMap;

import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.adplus.AdPlusInterstitialFullActivity;
import cn.drabevex.adplus.InterstitialAd;
import cn.drabevex.android.R;
import cn.drabevex.android.api.PushApi;
import cn.drabevex.android.autoupdate.AutoUpdateHelper;
import cn.drabevex.android.notification.NotificationShower;
import cn.drabevex.android.sharetoken.ShareTokenHelper;
import cn.drabevex.android.signature.AppSignatureHelper;

import com.umeng.socialize.PlatformConfig;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.EasyUrlConfig;
import com.dalviria.easyandroid.EasyWebFragment;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.EasyTypeDialogFragment;
import com.dalviria.easyandroid.dialog.EasyTypeImageDialogFragment;
import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.helper.AppConfig;
import com.dalviria.easyandroid.helper.ClassUtils;
import com.dalviria.easyandroid.helper.ClickGuard;
import com.dalviria.easyandroid.helper.EasyPreference;
import com.dalviria.easyandroid.helper.ParamsParser;
import com.dalviria.easyandroid.helper.image.ImageLoader;
import com.dalviria.easyandroid.helper.storage.CacheDirUtils;
import com.dalviria.easyandroid.helper.system.ActivityChecks;
import com.dalviria.easyandroid.helper.system.AppInfoUtils;
import com.dalviria.easyandroid.helper.system.InstallPermissionChecker;
import com.dalviria.easyandroid.helper.system.MarketUtils;
import com.dalviria.easyandroid.helper.system.NotificationHelper;
import com.dalviria.easyandroid.util.res.ResourceUtil;
import com.dalviria.easyandroid.util.umeng.CustomActionHandler;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.squareview.SquareImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EasyMainActivity extends AdPlusInterstitialFullActivity {
    protected InterstitialAd interstitialAd;
    /**
     * onResume reads this flag on every resume to decide whether ShareTokenHelper is called; a
     * subclass can set it to false to skip that.
     */
    protected boolean shareTokenEnabled = true;
    /**
     * Shared by the startup prompts in onFirstResume: each prompt checks it and sets it, so within
     * one run only the first prompt whose conditions hold is shown.
     */
    protected boolean dialogShown = false;
    /**
     * Chooses how a back press exits: true shows an OK/cancel confirmation dialog, false hands the
     * press to ClickGuard with the "press again" tip.
     */
    protected boolean exitConfirmRequired = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after super so the Umeng helper receives every result this activity gets,
        // including ones it did not start itself.
        UmengHelper.onActivityResult(EasyMainActivity.this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Finishes with the hold and zoom-out animations. The dialog exit buttons in onKeyDown
        // call this method, so it is the only path by which the back key closes the screen.
        finishWithAnimation(R.anim.easy_hold, R.anim.easy_zoom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UmengHelper.onDestroy(EasyMainActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The stored value is read as a long. The default 0 lets any real
            // version code pass the comparison the first time.
            long lastVerCode = EasyPreference.getLong(this, "back_comment_invite_ver_code", 0L);
            long nowVerCode = AppInfoUtils.getVersionCode(this);

            if (lastVerCode < nowVerCode) {
                // Counts back presses across launches. With the default modNum of 5, the test
                // below is count % 6 == 5, which is true on the 5th, 11th, 17th press and so on.
                int showTimes = EasyPreference.getInt(this, "back_comment_invite_show_times", 0) + 1;
                EasyPreference.putInt(this, "back_comment_invite_show_times", showTimes);
                int modNum = EasyPreference.getInt(this, "back_comment_invite_mod_num", 5);
                // Re-reads the count that was just stored, which is the same value as showTimes.
                if (EasyPreference.getInt(this, "back_comment_invite_show_times", 0) % (modNum + 1) == modNum) {
                    EasyPreference.putLong(this, "back_comment_invite_ver_code", nowVerCode);
                    EasyAlertDialogFragment.newInstance()
                            .title(R.string.dialog_notice)
                            .content(R.string.comment_invite_content)
                            .positiveButton(R.string.comment_invite_ok, new EasyAlertDialogFragment.EasyButtonListener() {
                                @Override
                                public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                                    MarketUtils.openMarket(EasyMainActivity.this);
                                }
                            })
                            .neutralButton(R.string.comment_invite_feedback, new EasyAlertDialogFragment.EasyButtonListener() {
                                @Override
                                public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                                    // Opens the feedback screen through the generic type/action
                                    // dispatcher, using type "class" and an argument string that
                                    // marks the main activity as the source.
                                    EasyTypeAction.start(EasyMainActivity.this, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_main_activity");
                                }
                            })
                            .negativeButton(R.string.dialog_exit, new EasyAlertDialogFragment.EasyButtonListener() {
                                @Override
                                public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                                    // The exit choice in the invite finishes the screen the same
                                    // way a confirmed back press does.
                                    onBackPressed();
                                }
                            })
                            .show(this);
                    // Consumes the key, so the exit prompt below is skipped on a press that shows
                    // the invite.
                    return true;
                }
            }

            if (exitConfirmRequired) {
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.dialog_notice)
                        .message(R.string.tips_sure_to_exit)
                        .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.EasyButtonListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                                // Only the OK button finishes the screen; cancel has no listener
                                // attached.
                                onBackPressed();
                            }
                        })
                        .negativeButton(android.R.string.cancel, null)
                        .show(this);
            } else {
                ClickGuard.onBackClick(this, getString(R.string.tips_click_again_to_exit));
            }
            // The back key is always consumed here, so the default key handling never runs for it.
            // The screen closes only when one of the dialogs or ClickGuard leads to onBackPressed.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips the preference-driven work once the activity has been destroyed. The share-token
        // handling below the block still runs.
        if (!ActivityChecks.isDestroyed(this)) {
            // The flag is cleared before relaunching, so the new instance does not restart again.
            // FLAG_ACTIVITY_CLEAR_TASK is added to the launch intent, and the early return keeps
            // the rest of onResume from running on this finishing instance.
            if (EasyPreference.getInt(this, "restart_app", 0) == 1) {
                EasyPreference.putInt(this, "restart_app", 0);
                Intent intent = AppInfoUtils.getLaunchIntent(this, getPackageName());
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                return;
            }

            // The flag is stored as the string "1" and reset to "0" first, so a changed QQ app id
            // is applied only once per change.
            if (TextUtils.equals(EasyPreference.getString(this, "sp_social_qq_appid_changed", "0"), "1")) {
                EasyPreference.putString(this, "sp_social_qq_appid_changed", "0");

                // 修改QQ分享appid
                if (ClassUtils.exists("com.umeng.socialize.UMShareAPI")) {
                    // The class check means PlatformConfig is only touched when the Umeng share
                    // API is present at runtime.
                    PlatformConfig.setQQZone(AppConfig.getValue(this, "social_qq_appid"), AppConfig.getSecretValue(this, "social_qq_appsecret"));
                }
            }
        }

        if (shareTokenEnabled) {
            // Runs on every resume, outside the destroyed check above.
            ShareTokenHelper.handle(this);
        }
    }

    @Override
    public void onFirstResume() {
        // 获取当前签名
        String currentSignature = AppSignatureHelper.getSignature(this);
        String originSignature = AppConfig.getValue(this, "app_signature");
        // Finishes only when both tests fail: the install-permission check returns false and the
        // current signature differs from the decrypted stored one. If the permission check passes,
        // a mismatch is tolerated.
        if (!InstallPermissionChecker.isGranted(this) && !TextUtils.equals(currentSignature, EasyJinUtils.aesDecrypt(originSignature))) {
            finish();
            return;
        }

        // Analytics is set up only after the signature check, so a finished instance never
        // initialises it.
        UmengHelper.init(getApplicationContext());

        // 设置版本
        EasyPreference.putString(EasyMainActivity.this, "last_ver_code", "" + AppInfoUtils.getVersionCode(this));

        // 获取默认UA
        String ua = new WebView(EasyMainActivity.this).getSettings().getUserAgentString();
        // Joining with an empty string stores the text "null" if the WebView returned no user
        // agent.
        EasyPreference.putString(EasyMainActivity.this, "user_agent", "" + ua);

        // 用户行为统计
        CustomActionHandler.report(getApplicationContext(), null);

        // 更新手机信息
        PushApi.updateDeviceInfo(this, "brand", null);

        // 玩法
        if (!TextUtils.isEmpty(EasyPreference.getString(EasyMainActivity.this, "home_magic_url", "")) && ResourceUtil.getId(EasyMainActivity.this, "home_magic_layout") > 0) {
            String magicUrl = EasyPreference.getString(this, "home_magic_url", "");
            int magicLayoutRes = ResourceUtil.getId(EasyMainActivity.this, "home_magic_layout");
            View magicLayout = ViewBinder.findView(this, magicLayoutRes);
            if (magicLayout != null && URLUtil.isNetworkUrl(magicUrl) && magicLayout.getVisibility() != View.VISIBLE && magicLayout instanceof ViewGroup) {
                getSupportFragmentManager().beginTransaction().replace(magicLayoutRes, new EasyWebFragment().putArgument("url", magicUrl)).commitNowAllowingStateLoss();
            }
        }
        File cacheDir = new File(CacheDirUtils.getDataDir(this));
        // Runs when the data directory is missing, not listable or empty. listFiles returns null
        // when the path is not a readable directory, which is why null is tested before length.
        if ((!cacheDir.exists() || cacheDir.listFiles() == null || cacheDir.listFiles().length <= 0) && ResourceUtil.getId(EasyMainActivity.this, "home_magic_layout") > 0) {
            int magicLayoutRes = ResourceUtil.getId(EasyMainActivity.this, "home_magic_layout");
            View magicLayout = ViewBinder.findView(this, magicLayoutRes);
            String magicUrl = "https://studio.example";
            if (magicLayout != null && URLUtil.isNetworkUrl(magicUrl) && magicLayout.getVisibility() != View.VISIBLE && magicLayout instanceof ViewGroup) {
                getSupportFragmentManager().beginTransaction().replace(magicLayoutRes, new EasyWebFragment().putArgument("url", magicUrl)).commitNowAllowingStateLoss();
            }
        }

        //通知栏
        if (TextUtils.equals(EasyPreference.getString(this, "show_notification_info", "0"), "1")) {
            // The notification is shown only when the preference holds the string "1".
            NotificationShower.show(this);
        }

        // 缓存
        Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer status) throws Throwable {
                        // 缓存超过1天的文件就清除
                        CacheDirUtils.deleteExpired(EasyMainActivity.this, CacheDirUtils.getCacheDir(EasyMainActivity.this), 24 * 60 * 60);
                        CacheDirUtils.deleteExpired(EasyMainActivity.this, CacheDirUtils.getTempDir(EasyMainActivity.this), -1);

                        // Removes the MediaStore image rows whose description equals this app's
                        // package name, so only images saved with that tag are deleted.
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "description= '" + getPackageName() + "'", null);
                        return 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer status) throws Throwable {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                    }
                });

        // 快捷启动
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && TextUtils.equals(EasyPreference.getString(this, "shortcut_enable", "0"), "1")) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfos = new ArrayList<>();
            // Reads up to three entries, shortcut_1 to shortcut_3. An entry is skipped unless it
            // parses and has id, shortlabel, longlabel, classname and an iconid that names an
            // existing drawable. pkgname is optional and defaults to this package.
            for (int i = 1; i <= 3; i++) {
                String shortcutJson = EasyPreference.getString(this, "shortcut_" + i, "");
                if (!TextUtils.isEmpty(shortcutJson)) {
                    SimpleArrayMap<String, String> params = ParamsParser.parse(shortcutJson);
                    if (params != null && params.size() > 0) {
                        if (params.containsKey("id")
                                && params.containsKey("shortlabel")
                                && params.containsKey("longlabel")
                                && params.containsKey("iconid")
                                && ResourceUtil.getDrawableId(this, params.get("iconid")) > 0
                                && params.containsKey("classname")) {
                            shortcutInfos.add(new ShortcutInfo.Builder(this, params.get("id"))
                                    .setShortLabel(params.get("shortlabel"))
                                    .setLongLabel(params.get("longlabel"))
                                    .setIcon(Icon.createWithResource(this, ResourceUtil.getDrawableId(this, params.get("iconid"))))
                                    .setIntent(new Intent(Intent.ACTION_VIEW)
                                            .setClassName(params.containsKey("pkgname") ? params.get("pkgname") : getPackageName(), params.get("classname"))
                                            .putExtra("args", shortcutJson)
                                    ).build());
                        }
                    }
                }
            }
            // Replaces the full set of dynamic shortcuts. If only shortcut_2 is valid, one
            // shortcut is published; if none are valid, an empty list clears any earlier ones.
            shortcutManager.setDynamicShortcuts(shortcutInfos);
        }

        // home_button
        if (!TextUtils.isEmpty(EasyPreference.getString(EasyMainActivity.this, "home_button_type", ""))
                && !TextUtils.isEmpty(EasyPreference.getString(EasyMainActivity.this, "home_button_action", ""))
                && ResourceUtil.getId(EasyMainActivity.this, "home_button_image") > 0) {
            String homeButtonImg = EasyPreference.getString(this, "home_button_img", "");
            SquareImageView homeButtonImage = (SquareImageView) ViewBinder.findView(this, ResourceUtil.getId(EasyMainActivity.this, "home_button_image"));
            if (homeButtonImage != null) {
                ImageLoader.with(this).load(homeButtonImg).into(homeButtonImage);
            }
            // The button layout is shown once type, action and image view are all present, even
            // when no image URL is stored. The delete button hides it only for this session, since
            // nothing is written to preferences.
            ViewBinder.setVisibility(this, R.id.home_button_layout, View.VISIBLE);
            ViewBinder.setOnClickListener(this, R.id.home_button_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewBinder.setVisibility(EasyMainActivity.this, R.id.home_button_layout, View.GONE);
                }
            });
            ViewBinder.setOnClickListener(this, R.id.home_button_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The values are read at click time, so preference changes made after startup
                    // still apply. Empty or null values are turned into "" before dispatch.
                    String title = EasyPreference.getString(EasyMainActivity.this, "home_button_title", "");
                    String type = EasyPreference.getString(EasyMainActivity.this, "home_button_type", "");
                    String action = EasyPreference.getString(EasyMainActivity.this, "home_button_action", "");
                    String args = EasyPreference.getString(EasyMainActivity.this, "home_button_args", "");
                    EasyTypeAction.start(EasyMainActivity.this,
                            TextUtils.isEmpty(title) ? "" : title,
                            TextUtils.isEmpty(type) ? "" : type,
                            TextUtils.isEmpty(action) ? "" : action,
                            TextUtils.isEmpty(args) ? "" : args);
                }
            });
        }

        // 弹窗
        if (!dialogShown && !TextUtils.isEmpty(EasyPreference.getString(EasyMainActivity.this, "home_dialog_type", ""))
                && !TextUtils.isEmpty(EasyPreference.getString(EasyMainActivity.this, "home_dialog_action", ""))) {
            String title = EasyPreference.getString(EasyMainActivity.this, "home_dialog_title", "");
            String content = EasyPreference.getString(EasyMainActivity.this, "home_dialog_content", "");
            String img = EasyPreference.getString(EasyMainActivity.this, "home_dialog_img", "");
            String bigImg = EasyPreference.getString(EasyMainActivity.this, "home_dialog_big_img", "");

            String type = EasyPreference.getString(EasyMainActivity.this, "home_dialog_type", "");
            String action = EasyPreference.getString(EasyMainActivity.this, "home_dialog_action", "");
            String args = EasyPreference.getString(EasyMainActivity.this, "home_dialog_args", "");
            // The interval is compared with elapsed milliseconds. The default of 1000 shows the
            // dialog again after more than one second; a stored 86400000 would limit it to once a
            // day.
            int interval = EasyPreference.getInt(EasyMainActivity.this, "home_dialog_show_interval", 1000);
            long lastShowTime = EasyPreference.getLong(EasyMainActivity.this, "home_dialog_last_show_time", 0L);
            if (System.currentTimeMillis() - lastShowTime > interval) {
                dialogShown = true;
                // The show time is saved before the dialog opens, so the interval counts from this
                // showing.
                EasyPreference.putLong(EasyMainActivity.this, "home_dialog_last_show_time", System.currentTimeMillis());
                // A big image selects the image-only dialog. Otherwise a text dialog with the
                // small image is used. Both dialogs cannot be cancelled by tapping outside or
                // pressing back.
                if (!TextUtils.isEmpty(bigImg)) {
                    EasyTypeImageDialogFragment.newInstance()
                            .image(bigImg)
                            .type(type)
                            .action(action)
                            .args(args)
                            .cancelable(false)
                            .show(this);
                } else {
                    EasyTypeDialogFragment.newInstance()
                            .title(title)
                            .content(content)
                            .image(img)
                            .type(type)
                            .action(action)
                            .args(args)
                            .positiveButton(R.string.dialog_look, null)
                            .negativeButton(android.R.string.cancel, null)
                            .cancelable(false)
                            .show(this);
                }
            }
        }

        // 未打开通知栏提醒
        if (!dialogShown && !EasyUrlConfig.isRestricted(EasyMainActivity.this)
                && !TextUtils.isEmpty(AppInfoUtils.getMetaData(EasyMainActivity.this, "UMENG_MESSAGE_SECRET"))
                && EasyPreference.getInt(EasyMainActivity.this, "notification_enable_ignore", 0) == 0
                && EasyPreference.getInt(EasyMainActivity.this, "app_open_times", 0) % 4 == 3
                && !NotificationHelper.isEnabled(EasyMainActivity.this, null)) {
            dialogShown = true;
            int openTimes = EasyPreference.getInt(EasyMainActivity.this, "app_open_times", 0);
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.tips_notification_enable_message)
                    .positiveButton(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.EasyButtonListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                            PermissionHelper.openSettings(EasyMainActivity.this, 1234);
                        }
                    }).negativeButton(openTimes >= 10 ? R.string.tips_notification_enable_ignore : android.R.string.cancel, new EasyAlertDialogFragment.EasyButtonListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                            if (openTimes >= 10) {
                                EasyPreference.putInt(EasyMainActivity.this, "notification_enable_ignore", 1);
                            }
                        }
                    })
                    .show(this);
        }

        // 插屏
        if (!dialogShown && !AdPlusUtils.isBlocked(EasyMainActivity.this)
                && AdPlusUtils.isInterstitialEnabled(EasyMainActivity.this)) {
            dialogShown = true;
            // A new, non-cancellable interstitial is created each time. It is not stored in the
            // interstitialAd field.
            new InterstitialAd().setCancelable(false).show(EasyMainActivity.this, null);
        }

        // 自动更新
        if (!dialogShown) {
            // The update check runs only when no earlier prompt was shown, so it never appears on
            // top of another startup dialog.
            dialogShown = true;
            AutoUpdateHelper.checkUpdate(this, false);
        }

        // 处理spalsh的
        if (getIntent().hasExtra("splash_type") && getIntent().hasExtra("splash_action")) {
            String title = getIntent().getStringExtra("splash_title");
            String type = getIntent().getStringExtra("splash_type");
            String action = getIntent().getStringExtra("splash_action");
            String args = getIntent().getStringExtra("splash_args");
            EasyTypeAction.start(EasyMainActivity.this,
                    TextUtils.isEmpty(title) ? "" : title,
                    TextUtils.isEmpty(type) ? "" : type,
                    TextUtils.isEmpty(action) ? "" : action,
                    TextUtils.isEmpty(args) ? "" : args);
        }
    }
}
