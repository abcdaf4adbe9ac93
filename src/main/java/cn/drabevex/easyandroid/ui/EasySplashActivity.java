/*
 * Runs an app's launch screen. It waits for optional preloading, a policy agreement and runtime
 * permissions, then shows a logo, an image or an ad while a one-second counter runs, and finally
 * opens the subclass's main activity and finishes. onInitData leads to checkPolicy, which leads to
 * checkPermission or directly to onSplash. onSplash starts the counter and a second chain whose
 * only lasting effect on timing is setting confirmNow. The counter, the ad listener and the image
 * click all read curSeconds, showSeconds, confirmNow, resumeNow and timingStartDisposable, and
 * each of these exits disposes the counter before finishing.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.android.R;
import cn.drabevex.android.preload.Preload;
import cn.drabevex.android.preload.PreloadHttpClient;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.android.util.CertificateUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyApplicationManager;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.huawei.HuaweiPushUtils;
import cn.drabevex.easyandroid.oppo.OppoPushUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyjni.EasyJinUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Subclasses supply the main-activity intent and two hooks. onPreloadFinish runs on the main
 * thread before the ad or image is chosen, and onVersionUpdate runs when the installed version
 * code is higher than the stored one.
 */
public abstract class EasySplashActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Read from the launch intent extra of the same name. When true, every exit only finishes this
     * screen and starts no main activity.
     */
    protected boolean isAppBackToFront = false;
    /**
     * Kept in step with onResume and onPause, so the counter never leaves the screen while it is
     * paused.
     */
    protected boolean resumeNow = false;
    /**
     * Set once the login or local chain in onSplash completes or fails. Until then the counter
     * waits, unless the network is down or timeoutSeconds has passed.
     */
    protected boolean confirmNow = false;
    /**
     * Cleared in onCreate for the channel that ChannelUtils.isChannelGoogle reports. This skips
     * both the preload request and the token login.
     */
    protected boolean needPreload = true;
    /**
     * Counter ticks since onSplash started. Every path into onSplash resets it to 0 first.
     */
    protected int curSeconds = 0;
    /**
     * Minimum seconds before the screen may close. onAdLoaded moves it to four ticks after the
     * current one.
     */
    protected int showSeconds = 3;
    /**
     * Last ad type reported by onAdLoaded; nothing in this class reads it back.
     */
    protected String showAdBaseType = "";
    /**
     * Tick count after which the counter leaves even if confirmNow is still false.
     */
    protected int timeoutSeconds = 10;
    /**
     * Handle to the repeating counter, disposed on every exit and in onDestroy.
     */
    protected Disposable timingStartDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so activity and the base helpers are ready before the checks
        // below.
        super.onCreate(savedInstanceState);
        // A launch that only brought an existing task forward finishes at once with hold
        // animations. The return skips the layout and checks below.
        if(getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish(R.anim.easy_hold, R.anim.easy_hold);
            return;
        }
        if(ChannelUtils.isChannelGoogle(activity)){
            needPreload = false;
            // A stored last_ver_code of "0" (or none, via the default) turns show_ad on for that
            // channel. A non-numeric stored value makes parseInt throw NumberFormatException.
            if(Integer.parseInt(PreferencesUtils.get(activity, "last_ver_code", "0")) == 0){
                PreferencesUtils.set(activity, "show_ad", "1");
            }
        }
        isAppBackToFront = BundleUtils.getExtra(getIntent(), "isAppBackToFront", false);

        // Outside debug builds, the signing certificate's SHA-1 is compared with the decrypted
        // app_signature config. On mismatch, finish() is called but the method does not return, so
        // the layout is still set.
        String sha1 = CertificateUtils.getCertificateSHA1(activity);
        String signature = ConfigUtils.getConfig(activity, "app_signature");
        if(!AppUtils.isAppInDebug(activity) && !TextUtils.equals(sha1, EasyJinUtils.aesDecrypt(signature))){
            finish();
        }

        setContentView(R.layout.splash_activity);
        // Makes the status bar transparent so the splash layout is drawn beneath it.
        activity.setStatusBar(Color.TRANSPARENT, null);
        activity.setNavigationBar(-1, null, null);
    }

    @Override
    public void onInitData() {
        // The preload result itself is ignored. Success and error both continue to checkPolicy, so
        // a failed request never blocks the launch.
        if(needPreload){
            PreloadHttpClient.preloadList(activity)
                    .subscribe(new Consumer<EasyListEvent<Preload>>() {
                        @Override
                        public void accept(EasyListEvent<Preload> preloadEasyListEvent) throws Throwable {
                            checkPolicy();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            checkPolicy();
                        }
                    });
        }else{
            checkPolicy();
        }
    }

    public void checkPolicy(){
        // Shows the agreement dialog when the user has not agreed (value other than 1), or when
        // store verification is on and there is no current user. Otherwise the SDKs are set up
        // directly.
        if(PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1 ||
                (EasyPreferences.isStoreVerify(activity) && UserBaseUtils.getCurUser(activity, false) == null)){
            // The first listener sets up analytics, social and optional push before asking for
            // permissions. The second skips all of that and goes straight to the splash.
            PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    AppAgentUtils.initAppAgent(getApplicationContext());
                    SocialUtils.initSocial(getApplicationContext());
                    // Push registration and both notification channels happen only when the
                    // register_push_agent config is exactly "1".
                    if(TextUtils.equals(ConfigUtils.getConfig(getApplicationContext(), "register_push_agent"), "1")){
                        PushAgentUtils.registerPushAgent(getApplicationContext(), null);
                        HuaweiPushUtils.registerPushAgent(getApplicationContext());
                        OppoPushUtils.registerPushAgent(getApplicationContext());

                        PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName(), getString(R.string.notification_channel_default));
                        // The update channel's id is the package name plus ".update". For a
                        // package "a.b" this gives "a.b.update", kept separate from the default
                        // channel "a.b".
                        PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName() + ".update", getString(R.string.notification_channel_update));

                        PushHttpClient.subscribeTopicTags(getApplicationContext(), "brand", null);
                    }
                    checkPermission();
                }
            }, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    curSeconds = 0;
                    onSplash();
                }
            });
        }else if(PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1){
            // The same setup as the dialog's first listener, run without asking again because the
            // agreement is already stored as 1.
            AppAgentUtils.initAppAgent(getApplicationContext());
            SocialUtils.initSocial(getApplicationContext());
            if(TextUtils.equals(ConfigUtils.getConfig(getApplicationContext(), "register_push_agent"), "1")){
                PushAgentUtils.registerPushAgent(getApplicationContext(), null);
                HuaweiPushUtils.registerPushAgent(getApplicationContext());
                OppoPushUtils.registerPushAgent(getApplicationContext());

                PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName(), getString(R.string.notification_channel_default));
                PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName() + ".update", getString(R.string.notification_channel_update));

                PushHttpClient.subscribeTopicTags(getApplicationContext(), "brand", null);
            }
            checkPermission();
        }else{
            curSeconds = 0;
            onSplash();
        }
    }

    public void checkPermission(){
        // Both values come from preferences. Permissions are asked only when both the list and its
        // explanation text are non-empty.
        String permission = PreferencesUtils.get(activity, "app_required_permission", "");
        String permissionDes = PreferencesUtils.get(activity, "app_required_permission_content", "");
        if(!TextUtils.isEmpty(permission) && !TextUtils.isEmpty(permissionDes)){
            // The list is split on ";", so "p1;p2" requests two permissions. The explanation alert
            // is shown only once.
            EasyPermission.with(activity).permissions(permission.split(";")).askAlertShowOnce(true).askAlertContent(permissionDes).start(new EasyPermission.PermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode, String[] permissions) {
                    // Grant, denial, rationale and never-ask all reset the counter and start the
                    // splash, so the launch continues whatever the user picks.
                    curSeconds = 0;
                    onSplash();
                }

                @Override
                public void onPermissionDenied(int requestCode, String[] permissions) {
                    curSeconds = 0;
                    onSplash();
                }
            }, new EasyPermission.PermissionListener() {
                @Override
                public void onShowRationale(int requestCode, String[] permissions) {
                    curSeconds = 0;
                    onSplash();
                }

                @Override
                public void onShowNeverAsk(int requestCode, String[] permissions) {
                    curSeconds = 0;
                    onSplash();
                }
            });
        }else{
            curSeconds = 0;
            onSplash();
        }
    }

    /**
     * Both images are drawn straight away from stored values, and the open count is increased by
     * one. Then two chains start: the counter, and a login or local chain that chooses ad versus
     * image and sets confirmNow.
     */
    public void onSplash(){
        setSplashLogo();
        setSplashImage();
        PreferencesUtils.set(activity, "app_open_times", PreferencesUtils.get(activity, "app_open_times", 0) + 1);
        // defer runs the supplier again on each repeat. Every subscription sleeps one second on an
        // io thread, increments curSeconds and emits it, which gives a tick of about one second
        // (1, 2, 3, ...) with no end of its own.
        timingStartDisposable = Observable.defer(new Supplier<ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> get() throws Throwable {
                Thread.sleep(1000);
                curSeconds++;
                return Observable.just(curSeconds);
            }
        }).subscribeOn(Schedulers.io())
        .repeat()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer seconds) throws Throwable {
                // Shows showSeconds minus the current count before the skip text. With showSeconds
                // 3, tick 1 shows "2".
                ViewFindUtils.setText(view, R.id.ad_plus_splash_template_view_special_skip, (showSeconds - curSeconds) + " " + activity.getString(R.string.ad_plus_skip));

                // Leaves only when all of these hold: at least showSeconds ticks, the screen is
                // resumed, and the chain has confirmed or there is no network or timeoutSeconds is
                // reached. With the defaults 3 and 10 on a connected device, it leaves at tick 3
                // if confirmed by then, otherwise at the first confirmed tick or at tick 10.
                if(seconds >= showSeconds && resumeNow && (confirmNow || !NetworkUtils.isConnected(activity) || seconds >= timeoutSeconds) && !ActivityUtils.isDestroyed(activity)){
                    if(!isAppBackToFront){
                        EasyApplicationManager.get().getCurrentActivity();
                        // The needPreload extra carries the negation of this screen's flag.
                        // CLEAR_TOP brings an existing main activity forward rather than stacking
                        // a new one.
                        startActivity(getMainActivityIntent().putExtra("needPreload", !needPreload).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    // The counter is disposed before finish so no later tick starts the main
                    // activity a second time.
                    if(timingStartDisposable != null && !timingStartDisposable.isDisposed()){
                        timingStartDisposable.dispose();
                    }
                    finish(R.anim.easy_fade_in, R.anim.easy_hold);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // A counter error also leaves the screen, without waiting for showSeconds or
                // confirmNow.
                if(!ActivityUtils.isDestroyed(activity)){
                    if(!isAppBackToFront){
                        EasyApplicationManager.get().getCurrentActivity();
                        startActivity(getMainActivityIntent().putExtra("needPreload", !needPreload).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    if(timingStartDisposable != null && !timingStartDisposable.isDisposed()){
                        timingStartDisposable.dispose();
                    }
                    finish(R.anim.easy_fade_in, R.anim.easy_hold);
                }
            }
        });

        if(needPreload){
            // Login runs only when preloading is on. Its JSON result is dropped, and an empty
            // event built here is passed on, so onPreloadFinish never sees the preload list.
            UserBaseHttpClient.tokenLogin(activity).observeOn(Schedulers.io())
                    .flatMap(new Function<JsonObject, ObservableSource<EasyListEvent<Preload>>>() {
                        @Override
                        public ObservableSource<EasyListEvent<Preload>> apply(JsonObject userEasyEvent) throws Throwable {
                            return Observable.just(new EasyListEvent<Preload>(0, "", null, null));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<EasyListEvent<Preload>>() {
                        @Override
                        public void accept(EasyListEvent<Preload> preloadEasyListEvent) throws Throwable {
                            onPreloadFinish(preloadEasyListEvent);
                            setSplashLogo();
                            if(!UserBaseUtils.isVip(activity) && EasyPreferences.isShowAD(activity)){
                                ViewFindUtils.setVisible(view, R.id.splash_ad_layout, true);
                                ViewFindUtils.setVisible(view, R.id.splash_image, false);
                                // Stores the logo's measured height, or 0 when it is not visible,
                                // before the ad loads into the layout.
                                if(ViewFindUtils.findView(view, R.id.splash_logo).getVisibility() == View.VISIBLE){
                                    PreferencesUtils.set(activity, "splash_logo_view_height", ViewFindUtils.findView(view, R.id.splash_logo).getMeasuredHeight());
                                }else{
                                    PreferencesUtils.set(activity, "splash_logo_view_height", 0);
                                }
                                setSplashAd();
                            }else{
                                ViewFindUtils.setVisible(view, R.id.splash_ad_layout, false);
                                ViewFindUtils.setVisible(view, R.id.splash_image, true);
                                setSplashImage();
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<EasyListEvent<Preload>>() {
                        @Override
                        public void accept(EasyListEvent<Preload> preloadEasyListEvent) throws Throwable {
                            // A missing stored code counts as 0, so a fresh install with any
                            // positive version code calls onVersionUpdate. A non-numeric stored
                            // value throws, which reaches the error consumer.
                            long lastVersionCode = Integer.parseInt(PreferencesUtils.get(activity, "last_ver_code", "0"));
                            long curVersionCode = PackageManagerUtils.getVersionCode(activity);
                            if(lastVersionCode < curVersionCode){
                                onVersionUpdate(lastVersionCode, curVersionCode);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyListEvent<Preload>>() {
                        @Override
                        public void accept(EasyListEvent<Preload> preloadEasyListEvent) throws Throwable {
                            // Success and failure both set confirmNow. If login fails, though, the
                            // doOnNext steps above are skipped, so neither onPreloadFinish nor the
                            // ad/image choice runs.
                            confirmNow = true;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            confirmNow = true;
                        }
                    });
        }else{
            // Without preloading, the same UI and version steps run on a locally built event, so
            // confirmNow is set almost at once.
            Observable.just(new EasyListEvent<Preload>(0, "", null, null))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<EasyListEvent<Preload>>() {
                        @Override
                        public void accept(EasyListEvent<Preload> preloadEasyListEvent) throws Throwable {
                            onPreloadFinish(preloadEasyListEvent);
                            setSplashLogo();
                            if(!UserBaseUtils.isVip(activity) && EasyPreferences.isShowAD(activity)){
                                ViewFindUtils.setVisible(view, R.id.splash_ad_layout, true);
                                ViewFindUtils.setVisible(view, R.id.splash_image, false);
                                if(ViewFindUtils.findView(view, R.id.splash_logo).getVisibility() == View.VISIBLE){
                                    PreferencesUtils.set(activity, "splash_logo_view_height", ViewFindUtils.findView(view, R.id.splash_logo).getMeasuredHeight());
                                }else{
                                    PreferencesUtils.set(activity, "splash_logo_view_height", 0);
                                }
                                setSplashAd();
                            }else{
                                ViewFindUtils.setVisible(view, R.id.splash_ad_layout, false);
                                ViewFindUtils.setVisible(view, R.id.splash_image, true);
                                setSplashImage();
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<EasyListEvent<Preload>>() {
                        @Override
                        public void accept(EasyListEvent<Preload> preloadEasyListEvent) throws Throwable {
                            long lastVersionCode = Integer.parseInt(PreferencesUtils.get(activity, "last_ver_code", "0"));
                            long curVersionCode = PackageManagerUtils.getVersionCode(activity);
                            if(lastVersionCode < curVersionCode){
                                onVersionUpdate(lastVersionCode, curVersionCode);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyListEvent<Preload>>() {
                        @Override
                        public void accept(EasyListEvent<Preload> preloadEasyListEvent) throws Throwable {
                            confirmNow = true;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            confirmNow = true;
                        }
                    });
        }
    }

    /**
     * A channel-specific splash_logo_<channel> preference overrides the general one. A network URL
     * is loaded remotely, an empty value falls back to a bundled splash_logo drawable, and
     * anything else hides the logo.
     */
    public void setSplashLogo(){
        ImageView iv = ViewFindUtils.findView(view, R.id.splash_logo);
        if(iv != null){
            String src = PreferencesUtils.get(activity, "splash_logo", "");
            String channelSrc = PreferencesUtils.get(activity, "splash_logo_" + ChannelUtils.getChannel(activity), "");
            if(!TextUtils.isEmpty(channelSrc)){
                src = channelSrc;
            }
            if(!TextUtils.isEmpty(src) && URLUtil.isNetworkUrl(src)){
                iv.setVisibility(View.VISIBLE);
                GlideUtils.with(activity).load(src).fitCenter().into(iv);
            }else if(TextUtils.isEmpty(src) && ResourceUtils.getDrawableId(activity, "splash_logo") > 0){
                iv.setVisibility(View.VISIBLE);
                GlideUtils.with(activity).load(ResourceUtils.getDrawableId(activity, "splash_logo")).fitCenter().into(iv);
            }else{
                ViewFindUtils.setVisible(view, R.id.splash_logo1_layout, true);
                iv.setVisibility(View.GONE);
                iv.setImageDrawable(null);
            }
        }
    }

    /**
     * Chosen in the same order as the logo. Only a remote image gets this activity as its click
     * listener, so onClick can act only on a downloaded image.
     */
    public void setSplashImage(){
        ImageView iv = ViewFindUtils.findView(view, R.id.splash_image);
        if(iv != null){
            String src = PreferencesUtils.get(activity, "splash_image", "");
            String channelSrc = PreferencesUtils.get(activity, "splash_image_" + ChannelUtils.getChannel(activity), "");
            if(!TextUtils.isEmpty(channelSrc)){
                src = channelSrc;
            }
            if(!TextUtils.isEmpty(src) && URLUtil.isNetworkUrl(src)){
                iv.setOnClickListener(this);
                GlideUtils.with(activity).load(src).centerCrop().into(iv);
            }else if(TextUtils.isEmpty(src) && ResourceUtils.getDrawableId(activity, "splash_image") > 0){
                iv.setOnClickListener(null);
                GlideUtils.with(activity).load(ResourceUtils.getDrawableId(activity, "splash_image")).centerCrop().into(iv);
            }else{
                iv.setOnClickListener(null);
                iv.setImageDrawable(null);
            }
        }
    }

    /**
     * Loads an ad into splash_ad_layout. Loading extends the minimum time, closing leaves at once,
     * and a failure is only logged, so the counter's normal rules still apply.
     */
    public void setSplashAd(){
        new AdPlus().loadSplashAd(activity, (ViewGroup) ViewFindUtils.findView(view, R.id.splash_ad_layout), new AdPlus.AdPlusListener() {
            @Override
            public void onAdFailed(String adType, int errorCode, String errorMessage) {
                LogUtils.e("onAdFailed " + adType + " " + errorCode + " " + errorMessage);
            }

            @Override
            public void onAdLoaded(String adType) {
                // Gives the ad four more ticks from now. An ad loaded at tick 2 sets showSeconds
                // to 6, and the counter will not leave before then.
                showSeconds = curSeconds + 4;
                showAdBaseType = adType;
            }

            @Override
            public void onAdClosed(String adType) {
                if(!isAppBackToFront){
                    EasyApplicationManager.get().getCurrentActivity();
                    startActivity(getMainActivityIntent().putExtra("needPreload", !needPreload).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                if(timingStartDisposable != null && !timingStartDisposable.isDisposed()){
                    timingStartDisposable.dispose();
                }
                // Closing the ad exits directly, ignoring showSeconds, confirmNow and resumeNow.
                finish(R.anim.easy_fade_in, R.anim.easy_hold);
            }
        });
    }

    public abstract void onPreloadFinish(EasyListEvent<Preload> preloadListEvent);
    public abstract void onVersionUpdate(long lastVersionCode, long curVersionCode);
    public abstract Intent getMainActivityIntent();

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any checks.
        if(ClickUtils.isFastClick()){
            return;
        }
        // Acts only when the tapped view is the splash image, the activity is alive, and both
        // splash_type and splash_action are stored as non-empty. The four stored splash values are
        // forwarded to the main activity.
        if(v.getId() == R.id.splash_image && !ActivityUtils.isDestroyed(activity) && !TextUtils.isEmpty(PreferencesUtils.get(activity, "splash_type", "")) && !TextUtils.isEmpty(PreferencesUtils.get(activity, "splash_action", ""))){
            if(!isAppBackToFront){
                EasyApplicationManager.get().getCurrentActivity();
                startActivity(getMainActivityIntent()
                        .putExtra("needPreload", !needPreload)
                        .putExtra("splash_title", PreferencesUtils.get(activity, "splash_title", ""))
                        .putExtra("splash_type", PreferencesUtils.get(activity, "splash_type", ""))
                        .putExtra("splash_action", PreferencesUtils.get(activity, "splash_action", ""))
                        .putExtra("splash_args", PreferencesUtils.get(activity, "splash_args", ""))
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            if(timingStartDisposable != null && !timingStartDisposable.isDisposed()){
                timingStartDisposable.dispose();
            }
            finish(R.anim.easy_fade_in, R.anim.easy_hold);
        }
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the splash screen is showing
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so the next tick after returning to the foreground can leave.
        resumeNow = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so ticks while paused keep counting but never leave the
        // screen.
        resumeNow = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating counter so it does not keep sleeping and emitting after the activity
        // is gone.
        if(timingStartDisposable != null && !timingStartDisposable.isDisposed()){
            timingStartDisposable.dispose();
        }
    }
}
