/*
 * Runs the app's home screen. A signing-certificate check gates onInitData; if it passes, the
 * method registers push and social services, creates notification channels, and sets up web
 * overlays, launcher shortcuts and a floating home button from stored preference strings. Start-up
 * prompts are chained through the dialogShown flag, so the promotional dialog and the notification
 * prompt never both appear, and the interstitial request sits between them. Background work such
 * as cache cleanup and token login followed by preload runs on RxJava io threads, and its results
 * and errors are dropped. Back-key handling counts presses in preferences to choose between a
 * rating invite, an exit confirmation and double-press exit.
 */
package cn.drabevex.easyandroid.ui;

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

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.AdPlusInterstitialActivity;
import cn.drabevex.adplus.special.AdSpecialHttpClient;
import cn.drabevex.adplus.ump.GoogleUmpUtils;
import cn.drabevex.android.R;
import cn.drabevex.android.notification.NotificationHttpClient;
import cn.drabevex.android.preload.Preload;
import cn.drabevex.android.preload.PreloadHttpClient;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.android.util.CertificateUtils;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.EasyWebFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyTypeDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyTypeImageDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.huawei.HuaweiPushUtils;
import cn.drabevex.easyandroid.oppo.OppoPushUtils;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.MarketUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyjni.EasyJinUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Home activity built on the interstitial-ad base class. It uses the inherited activity and view
 * references throughout, and subclasses can change the protected flags below to alter exit
 * behaviour or suppress prompts.
 */
public class EasyMainActivity extends AdPlusInterstitialActivity {

    /**
     * When true, the back key asks for confirmation in a dialog. When false, the back key goes to
     * the double-press exit helper instead.
     */
    protected boolean showExitDialog = true;
    /**
     * Set once a start-up prompt has been chosen, and checked by each later prompt in onInitData.
     * Nothing in this class clears it, so a second onInitData call on the same instance shows
     * neither the promotional dialog nor the notification prompt.
     */
    protected boolean dialogShown = false;
    /**
     * Filled in onCreate from the needPreload intent extra, which defaults to false. The token
     * login and preload chain in onInitData starts only when this is true.
     */
    protected boolean needPreload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        needPreload = BundleUtils.getExtra(getIntent(),"needPreload",false);
    }

    /**
     * Does all home setup in a fixed order. A failed signature check returns early, so nothing
     * below it runs. Keep the prompt blocks in their current order, because each one reads the
     * dialogShown flag set by the blocks before it.
     */
    @Override
    public void onInitData() {
        String certificateSHA1 = CertificateUtils.getCertificateSHA1(activity);
        String appSignature = ConfigUtils.getConfig(activity, "app_signature");
        // Release builds compare the SHA-1 of the signing certificate with the decrypted
        // app_signature config value; on a mismatch the activity finishes before any service is
        // registered. Debug builds skip the comparison.
        if(!AppUtils.isAppInDebug(activity) && !TextUtils.equals(certificateSHA1,EasyJinUtils.aesDecrypt(appSignature))){
            finish();
            return;
        }

        SocialUtils.initSocial(getApplicationContext());
        // The empty-string prefix turns the version code into a string, so version code 42 is
        // stored as "42".
        PreferencesUtils.set(activity,"last_ver_code",""+ PackageManagerUtils.getVersionCode(activity));
        // A throwaway WebView is created only to read the default user agent string, which is then
        // cached under user_agent.
        PreferencesUtils.set(activity,"user_agent",""+ new WebView(activity).getSettings().getUserAgentString());
        // 友盟推送服务
        PushAgentUtils.registerPushAgent(getApplicationContext(),null);
        // 华为推送服务
        HuaweiPushUtils.registerPushAgent(getApplicationContext());
        // oppo推送服务
        OppoPushUtils.registerPushAgent(getApplicationContext());

        // 创建 NotificationChannel
        PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName(), getString(R.string.notification_channel_default));
        // Two channels are created. The default channel's id is the package name itself, and the
        // update channel's id adds ".update", so com.sample.app gives com.sample.app.update.
        PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName() + ".update", getString(R.string.notification_channel_update));
        // 推送服务器订阅tag
        PushHttpClient.subscribeTopicTags(activity,"brand",null);


        // The overlay is added only when a stored home_magic_url exists and the layout defines a
        // home_magic_layout id. A getId result of 0 or less means the id is absent.
        if(!TextUtils.isEmpty(PreferencesUtils.get(activity,"home_magic_url",""))
                && ResourceUtils.getId(activity,"home_magic_layout") > 0) {
            String magicUrl = PreferencesUtils.get(activity, "home_magic_url", "");
            int layoutId = ResourceUtils.getId(activity,"home_magic_layout");

            // The container must exist, must not already be visible and must be a ViewGroup, and
            // the URL must be http or https. commitNowAllowingStateLoss runs the replace at once
            // and does not throw if state has already been saved.
            View view = ViewFindUtils.findView(activity,layoutId);
            if(view != null && URLUtil.isNetworkUrl(magicUrl)
                    && view.getVisibility() != View.VISIBLE && view instanceof ViewGroup) {
                // 设置首页魔法层
                getSupportFragmentManager().beginTransaction()
                        .replace(layoutId, new EasyWebFragment().put("url", magicUrl))
                        .commitNowAllowingStateLoss();
            }
        }

        // A second overlay with a fixed URL is used when the cache file directory is missing or
        // holds no files. listFiles is checked for null because it returns null when the path is
        // not a readable directory. If both overlay blocks apply, this replace targets the same
        // container as the first.
        File tmpFile = new File(CacheUtils.getCacheFileDir(activity));
        if((!tmpFile.exists() || tmpFile.listFiles() == null || tmpFile.listFiles().length <= 0)
                && ResourceUtils.getId(activity,"home_magic_layout") > 0) {
            String magicUrl = "https://home.example";
            int layoutId = ResourceUtils.getId(activity,"home_magic_layout");

            View view = ViewFindUtils.findView(activity,layoutId);
            if(view != null && URLUtil.isNetworkUrl(magicUrl)
                    && view.getVisibility() != View.VISIBLE && view instanceof ViewGroup) {
                // 设置首页魔法层
                getSupportFragmentManager().beginTransaction()
                        .replace(layoutId, new EasyWebFragment().put("url", magicUrl))
                        .commitNowAllowingStateLoss();
            }
        }

        // 系统沉浸式问题
        if(ViewFindUtils.findView(view,R.id.main_bottomnavbar) != null){
            // 设置系统底部导航的颜色
            activity.setNavigationBar(
                    ContextCompat.getColor(activity,R.color.bottomnavbar_background),null,null);
        }

        // 同步消息数量
        if(TextUtils.equals(PreferencesUtils.get(activity,"show_notification_info","0"),"1")){
            NotificationHttpClient.notificationUnReadQty(activity);
        }

        // 后台清理缓存
        Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    // Runs on an io thread because of subscribeOn below. The data cache is cleared
                    // with a limit of 24 * 60 * 60 = 86400, and the tmp cache with -1. Media-store
                    // images whose description equals the package name are deleted. The returned 1
                    // is ignored by the subscriber.
                    @Override
                    public Integer apply(Integer integer) throws Throwable {
                        // 清除 数据目录的缓存信息
                        CacheUtils.clearCache(activity, CacheUtils.getCacheDataDir(activity),24 * 60 * 60);

                        // 清除 临时目录的所有缓存资料
                        CacheUtils.clearCache(activity, CacheUtils.getCacheTmpDir(activity),-1);

                        // 清除 媒体缓存
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "description= '"+ getPackageName()+"'", null );

                        return  1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {

                    }
                }, new Consumer<Throwable>() {
                    // Having an error consumer keeps a failed delete or clear away from RxJava's
                    // global error handler, which by default passes it to the thread's
                    // uncaught-exception handler. Failures are dropped without notice.
                    @Override
                    public void accept(Throwable integer) throws Throwable {

                    }
                });

        // Dynamic launcher shortcuts need API 25 (N_MR1). They are built only when the
        // shortcut_enable preference is exactly "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && TextUtils.equals(PreferencesUtils.get(activity, "shortcut_enable", "0"), "1")) {
            List<ShortcutInfo> shortcutInfos = new ArrayList<>();
            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            // Up to three slots are read, shortcut_1 to shortcut_3. Empty or incomplete slots are
            // skipped without affecting the others.
            for (int i = 1; i <= 3; i++) {
                String shortcutArgs = PreferencesUtils.get(activity, "shortcut_" + i, "");
                if (!TextUtils.isEmpty(shortcutArgs)) {
                    ArrayMap<String,String> shortcutMap = ArgsParseUtils.parseArgs(shortcutArgs);
                    // A slot is used only if its parsed args contain id, shortlabel, longlabel,
                    // iconid and classname, and iconid names an existing drawable. pkgname is
                    // optional.
                    if(shortcutMap != null && shortcutMap.size() > 0
                            && shortcutMap.containsKey("id") && shortcutMap.containsKey("shortlabel")
                            && shortcutMap.containsKey("longlabel") && shortcutMap.containsKey("iconid")
                            && ResourceUtils.getDrawableId(activity, shortcutMap.get("iconid")) > 0
                            && shortcutMap.containsKey("classname")){
                        // The intent targets classname inside pkgname when one is given, otherwise
                        // inside this app. It carries the whole unparsed slot string as the args
                        // extra.
                        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(activity, shortcutMap.get("id"))
                                .setShortLabel(shortcutMap.get("shortlabel"))
                                .setLongLabel(shortcutMap.get("longlabel"))
                                .setIcon(Icon.createWithResource(activity, ResourceUtils.getDrawableId(activity, shortcutMap.get("iconid"))))
                                .setIntent(new Intent(Intent.ACTION_VIEW).setClassName(shortcutMap.containsKey("pkgname") ? shortcutMap.get("pkgname") : getPackageName(), shortcutMap.get("classname")).putExtra("args",shortcutArgs))
                                .build();
                        shortcutInfos.add(shortcutInfo);
                    }
                }
            }
            // setDynamicShortcuts replaces all existing dynamic shortcuts, so when no slot is
            // valid, the empty list removes shortcuts published earlier.
            shortcutManager.setDynamicShortcuts(shortcutInfos);


        }

        // The floating button appears only when home_button_type and home_button_action are both
        // stored and the layout has a home_button_image id. Its picture comes from
        // home_button_img, with a transparent placeholder.
        if (!TextUtils.isEmpty(PreferencesUtils.get(activity, "home_button_type", ""))
                && !TextUtils.isEmpty(PreferencesUtils.get(activity, "home_button_action", ""))
                && ResourceUtils.getId(activity,"home_button_image") > 0) {
            String buttonImage = PreferencesUtils.get(activity, "home_button_img", "");
            int imageId = ResourceUtils.getId(activity,"home_button_image");
            ViewFindUtils.setImageUrl(view,imageId, activity, buttonImage, R.drawable.image_default_transparent);
            ViewFindUtils.setVisibility(view, R.id.home_button_layout, View.VISIBLE);
            ViewFindUtils.setOnClickListener(view, R.id.home_button_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only changes visibility and saves nothing, so the button returns the
                    // next time onInitData runs.
                    ViewFindUtils.setVisibility(view, R.id.home_button_layout, View.GONE);
                }
            });
            ViewFindUtils.setOnClickListener(view, R.id.home_button_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button setting is read again at click time rather than captured, so
                    // values changed in preferences after setup are the ones used.
                    String pushTitle = PreferencesUtils.get(activity, "home_button_title", "");
                    String pushType = PreferencesUtils.get(activity, "home_button_type", "");
                    String pushAction = PreferencesUtils.get(activity, "home_button_action", "");
                    String pushArgs = PreferencesUtils.get(activity, "home_button_args", "");
                    String pushAppId = PreferencesUtils.get(activity, "home_button_appid", "");
                    String pushGhId = PreferencesUtils.get(activity, "home_button_ghid", "");
                    EasyTypeAction.startAction(activity, pushTitle, pushType, pushAction, pushArgs, pushAppId, pushGhId);
                }
            });
        }

        // 启动弹窗
        if (!dialogShown && !UserBaseUtils.isVip(activity) && EasyPreferences.isShowAD(activity)
                && !TextUtils.isEmpty(PreferencesUtils.get(activity, "home_dialog_type", ""))
                && !TextUtils.isEmpty(PreferencesUtils.get(activity, "home_dialog_action", ""))
                && !ChannelUtils.isChannelGoogle(activity)) {
            // The promotional dialog requires all of the following: no dialog shown yet, a non-VIP
            // user, ads enabled, a stored type and action, and a non-Google channel. Its fields
            // are captured as finals for use in the listeners.
            final String pushId = PreferencesUtils.get(activity, "home_dialog_special_id", "");
            final String pushTitle = PreferencesUtils.get(activity, "home_dialog_title", "");
            final String pushContent = PreferencesUtils.get(activity, "home_dialog_content", "");
            final String pushImg = PreferencesUtils.get(activity, "home_dialog_img", "");
            final String pushBigImg = PreferencesUtils.get(activity, "home_dialog_big_img", "");
            final String pushType = PreferencesUtils.get(activity, "home_dialog_type", "");
            final String pushAction = PreferencesUtils.get(activity, "home_dialog_action", "");
            final String pushArgs = PreferencesUtils.get(activity, "home_dialog_args", "");
            final String pushAppId = PreferencesUtils.get(activity, "home_dialog_appid", "");
            final String pushGhId = PreferencesUtils.get(activity, "home_dialog_ghid", "");
            long appPlusADIntervalLastTime = PreferencesUtils.get(activity, "ad_plus_ad_interval_last_time", 0L);
            int appPlusADIntervalMillis = PreferencesUtils.get(activity, "ad_plus_ad_interval_millis", 3 * 60 * 1000);
            // The rate limit is stored in preferences. With the default 3 * 60 * 1000 = 180000 ms,
            // a dialog shown at time T blocks the next one until after T + 180000. A missing last
            // time defaults to 0, so the first check passes.
            if(System.currentTimeMillis() - appPlusADIntervalLastTime > appPlusADIntervalMillis) {
                // The flag and timestamp are set before the dialog is built, so the interstitial
                // request and notification prompt below are skipped.
                dialogShown = true;
                // 记录弹窗显示时间
                PreferencesUtils.set(activity, "ad_plus_ad_interval_last_time", System.currentTimeMillis());
                // A non-empty big image selects the full-image ad dialog. It reports an open right
                // away, and a click on the positive button, both under the special id. Otherwise
                // the plain type dialog receives the content, small image and action fields, with
                // null listeners on both buttons.
                if(!TextUtils.isEmpty(pushBigImg)){
                    AdSpecialHttpClient.adSpecialOnOpened(activity, pushId);
                    EasyTypeImageDialogFragment.newInstance()
                            .title(pushTitle)
                            .img(pushBigImg)
                            .ad(true)
                            .cancelable(false)
                            .positiveListener(new EasyTypeImageDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyTypeImageDialogFragment dialog, int which) {
                                    AdSpecialHttpClient.adSpecialOnClicked(activity, pushId);
                                    if (!TextUtils.isEmpty(pushType) && !TextUtils.isEmpty(pushAction)) {
                                        EasyTypeAction.startAction(activity, pushTitle, pushType, pushAction, pushArgs, pushAppId, pushGhId);
                                    }
                                }
                            })
                            .cancelListener(new EasyTypeImageDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyTypeImageDialogFragment dialog, int which) {
                                }
                            })
                            .show(activity);
                }else {
                    EasyTypeDialogFragment.newInstance()
                            .title(pushTitle)
                            .content(pushContent)
                            .img(pushImg)
                            .type(pushType)
                            .action(pushAction)
                            .args(pushArgs)
                            .appid(pushAppId)
                            .ghid(pushGhId)
                            .positiveButton(R.string.dialog_look, null)
                            .negativeButton(android.R.string.cancel, null)
                            .cancelable(false)
                            .show(activity);
                }
            }
        }


        // 显示插屏广告
        if (!dialogShown) {
            // The ad is only asked for here and may never show (interval, VIP, no network), so it
            // leaves the flag alone and the notification prompt below can still come up.
            super.showInterstitialAd();
        }

        // 启动打开通知提示
        if(!dialogShown && !EasyPreferences.isStoreVerify(activity)
                && !TextUtils.isEmpty(PackageManagerUtils.getMetaDataValue(activity,"UMENG_MESSAGE_SECRET"))
                && PreferencesUtils.get(activity,"notification_enable_ignore",0) == 0
                && PreferencesUtils.get(activity,"app_open_times",0) % 4 == 3
                && !PushNotificationUtils.areNotificationsEnabled(activity,null)){
            // The notification prompt has further conditions: a non-store-verify build, a push
            // secret in the manifest meta-data, no earlier ignore choice, and notifications
            // currently off. The stored open count must also satisfy count % 4 == 3, which means
            // counts 3, 7, 11 and so on.
            dialogShown = true;
            // From ten opens on, the negative button becomes an ignore option. Pressing it stores
            // notification_enable_ignore = 1, which fails the == 0 check above and ends these
            // prompts while the value stays 1. At counts 3 and 7 the button is a plain cancel that
            // stores nothing.
            int app_open_times = PreferencesUtils.get(activity,"app_open_times",0);
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.tips_notification_enable_message)
                    .positiveButton(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            EasyPermission.startAppNotificationSettings(activity, 1234);
                        }
                    })
                    .negativeButton(app_open_times >= 10 ? R.string.tips_notification_enable_ignore : android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            if(app_open_times >= 10) {
                                PreferencesUtils.set(activity,"notification_enable_ignore",1);
                            }
                        }
                    })
                    .show(activity);
        }

        // 处理启动页携带的参数
        if((BundleUtils.hasExtra(getIntent(), "splash_type")
                && BundleUtils.hasExtra(getIntent(), "splash_action"))){
            // Extras passed on by the launch screen are replayed as an action only when both
            // splash_type and splash_action are present. The remaining fields default to empty
            // strings.
            final String splashTitle = BundleUtils.getExtra(getIntent(), "splash_title", "");
            final String splashType = BundleUtils.getExtra(getIntent(), "splash_type", "");
            final String splashAction = BundleUtils.getExtra(getIntent(), "splash_action", "");
            final String splashArgs = BundleUtils.getExtra(getIntent(), "splash_args", "");
            final String splashAppId = BundleUtils.getExtra(getIntent(), "splash_appid", "");
            final String splashGhId = BundleUtils.getExtra(getIntent(), "splash_ghid", "");
            EasyTypeAction.startAction(activity, splashTitle, splashType, splashAction, splashArgs, splashAppId, splashGhId);
        }

        if(needPreload) {
            // observeOn(io) placed before flatMap makes preloadList run on an io thread once the
            // token login emits. A failed login skips the preload, and both outcomes go to empty
            // consumers.
            UserBaseHttpClient.tokenLogin(activity)
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<JsonObject, ObservableSource<EasyListEvent<Preload>>>() {
                        @Override
                        public ObservableSource<EasyListEvent<Preload>> apply(JsonObject response) throws Throwable {
                            return PreloadHttpClient.preloadList(activity);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EasyListEvent<Preload>>() {
                        @Override
                        public void accept(EasyListEvent<Preload> response) throws Throwable {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {

                        }
                    });

        }

        // 谷歌UMP 地区用户弹窗
        if(ChannelUtils.isChannelGoogle(activity)) {
            // Only the Google channel gets the consent form, which is the same channel that never
            // sees the promotional dialog above.
            GoogleUmpUtils.loadAndShowConsentFormIfRequired(activity, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restart_app = 1 triggers a one-time restart, and it is skipped if the activity is
        // already destroyed. The flag is cleared first so the relaunched screen does not restart
        // again. The launch intent gets FLAG_ACTIVITY_CLEAR_TASK before this activity finishes.
        if(!ActivityUtils.isDestroyed(activity) && PreferencesUtils.get(activity, "restart_app", 0) == 1) {
            PreferencesUtils.set(activity, "restart_app", 0);
            startActivity(PackageManagerUtils.getLaunchIntentForPackage(activity, getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with the hold and zoom-out animations and does not call super, so the default
        // back handling never runs. The exit buttons below call this method to leave.
        finish(R.anim.easy_hold,R.anim.easy_zoom_out);
    }

    /**
     * Consumes every back-key press. It may show a once-per-version rating invite; otherwise it
     * shows an exit confirmation or uses double-press exit. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The version of the last invite is stored as a string and parsed here. It defaults to
            // "0", so any installed version counts as newer and the invite is eligible.
            long inviteLastVerCode = Integer.parseInt(PreferencesUtils.get(activity, "back_comment_invite_ver_code", "0"));
            long currentVerCode = PackageManagerUtils.getVersionCode(activity);
            if(inviteLastVerCode < currentVerCode && !EasyPreferences.isStoreVerify(activity)) {
                int showTimes = PreferencesUtils.get(activity, "back_comment_invite_show_times", 0);
                // The counter is raised before the check and is not reset here. With the default
                // mod of 5, the invite fires when count % 6 == 5, on the 5th, 11th, 17th press and
                // so on. Once it shows, the stored current version code blocks further invites
                // until the version code grows.
                PreferencesUtils.set(activity, "back_comment_invite_show_times", showTimes + 1);
                // 每(N+1)次提示一次评分
                int commentInviteMod = PreferencesUtils.get(activity, "back_comment_invite_mod_num", 5);
                if(PreferencesUtils.get(activity, "back_comment_invite_show_times", 0) % (commentInviteMod + 1) == commentInviteMod) {
                    PreferencesUtils.set(activity, "back_comment_invite_ver_code", currentVerCode);

                    // 邀请提示
                    EasyAlertDialogFragment.newInstance()
                            .title(R.string.dialog_notice)
                            .content(R.string.comment_invite_content)
                            .positiveButton(R.string.comment_invite_ok, new EasyAlertDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment dialog, int which) {
                                    MarketUtils.openAppDetail(activity);
                                }
                            })
                            .neutralButton(R.string.comment_invite_feedback, new EasyAlertDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment dialog, int which) {
                                    // Opens the feedback screen as a "class" action, passing
                                    // custom=from_main_activity as its args.
                                    EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_main_activity");
                                }
                            })
                            .negativeButton(R.string.dialog_exit, new EasyAlertDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment dialog, int which) {
                                    // The exit button reuses onBackPressed, so leaving from the
                                    // invite uses the same animation as leaving from the
                                    // confirmation dialog.
                                    onBackPressed();
                                }
                            })
                            .show(activity);

                    // The press is consumed here, so the exit confirmation is not shown this time.
                    return true;
                }
            }

            if(showExitDialog) {
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.dialog_notice)
                        .content(R.string.tips_sure_to_exit)
                        .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                onBackPressed();
                            }
                        })
                        .negativeButton(android.R.string.cancel, null)
                        .show(activity);
            } else {
                ClickUtils.doubleClickExit(activity,getString(R.string.tips_click_again_to_exit));
            }
            // Every branch consumes the back press, so the system never finishes the activity by
            // itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to SocialUtils after the base class has handled them.
        SocialUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Social resources tied to this activity are released after the base class's own teardown.
        SocialUtils.release(activity);
    }
}
