/*
 * Runs the app's launch screen. On first resume it gets privacy-policy consent if none is stored,
 * initializes push and analytics SDKs, requests any permissions listed in preferences, then starts
 * the splash flow. That flow draws a logo and an image from preferences or bundled drawables and
 * starts a one-second tick timer. In parallel it fetches the user and then the preload data, which
 * may swap the image for a splash ad. The timer, an image click or an ad close each navigate to
 * the subclass's main intent, dispose the timer and finish. The state they share is resumed,
 * preloadDone, minSplashSeconds and elapsedSeconds.
 */
package com.dalviria.easyandroid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.adplus.InterstitialAd;
import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AlimamaHelper;
import cn.drabevex.android.preload.Preload;
import cn.drabevex.android.preload.PreloadApi;
import cn.drabevex.android.sign.SignatureUtils;
import cn.drabevex.android.user.UserApi;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.EasyUrlConfig;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.entity.response.ListResponse;
import com.dalviria.easyandroid.helper.AppConfig;
import com.dalviria.easyandroid.helper.ClickGuard;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.NetworkUtils;
import com.dalviria.easyandroid.helper.PolicyUtils;
import com.dalviria.easyandroid.helper.EasyPreference;
import com.dalviria.easyandroid.helper.app.ActivityChecks;
import com.dalviria.easyandroid.helper.app.AppInfoUtils;
import com.dalviria.easyandroid.helper.app.InstallPermissionChecker;
import com.dalviria.easyandroid.helper.app.NotificationHelper;
import com.dalviria.easyandroid.helper.image.ImageLoader;
import com.dalviria.easyandroid.helper.text.TextViewUtils;
import com.dalviria.easyandroid.helper.text.SpannableTextBuilder;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.oppo.OppoSetup;
import com.dalviria.easyandroid.util.res.ResourceUtil;
import com.dalviria.easyandroid.util.umeng.CustomActionHandler;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.util.umeng.UmengSetup;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Subclasses supply the main intent, handle preload data and react to version upgrades; timing,
 * consent and navigation all live here.
 */
public abstract class EasySplashActivity extends EasyActivity implements View.OnClickListener {

    // 是否从后台切回前台打开的启动页，是则不再启动首页
    protected boolean isBackToFront = false;
    // 最短启动页停留时间（秒）
    protected int minSplashSeconds = 3;

    // 启动页已停留的秒数
    protected int elapsedSeconds;
    // 检查跳转的定时器
    protected Disposable disposable;

    // 是否已经可以展现了
    protected boolean resumed;
    // 预加载是否都完成了
    protected boolean preloadDone;

    @Override
    public void onFirstResume() {
        // Without stored consent, a dialog the user cannot dismiss is shown. Its text comes from
        // the policy_agreement_dialog_tips preference, falling back to a string resource, and is
        // followed by clickable agreement and policy links.
        if (!PolicyUtils.isPolicyAgreed(this)) {
            String dialogMessage = EasyPreference.getStringWithFallback(this, "policy_agreement_dialog_tips", getString(R.string.user_login_policy_dialog_message));
            SpannableTextBuilder spannableTextBuilder = new SpannableTextBuilder(TextViewUtils.formatText(this, dialogMessage))
                    .append(getString(R.string.user_login_policy_dialog_agree_tips))
                    .appendStyled(getString(R.string.about_agreement), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.easy_action_color)), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // Opens the URL held in the url_agreement config through the generic
                            // action dispatcher, using the link text as the title.
                            EasyTypeAction.startAction(EasySplashActivity.this, getString(R.string.about_agreement), "url", AppConfig.getConfig(EasySplashActivity.this, "url_agreement"));
                        }
                    })
                    .append(getString(R.string.user_login_policy_agreement_tips_and))
                    .appendStyled(getString(R.string.about_policy), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.easy_action_color)), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            EasyTypeAction.startAction(EasySplashActivity.this, getString(R.string.about_policy), "url", AppConfig.getConfig(EasySplashActivity.this, "url_policy"));
                        }
                    });
            EasyAlertDialogFragment.newInstance()
                    .setTitleResId(R.string.dialog_notice)
                    .setContentText(spannableTextBuilder)
                    .setPositive(R.string.user_login_policy_dialog_agree, new EasyAlertDialogFragment.EasyButtonListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            // Consent is saved first, so later launches take the else branch. The
                            // same four SDKs are initialized as there, but notification channels
                            // are created only in that other branch.
                            PolicyUtils.setPolicyAgreed(EasySplashActivity.this);
                            // 初始化友盟sdk
                            UmengSetup.init(EasySplashActivity.this.getApplicationContext());
                            // 接入push时调用initPush进行sdk初始化
                            UmengHelper.initPush(EasySplashActivity.this.getApplicationContext());
                            // 自定义消息处理
                            CustomActionHandler.init(EasySplashActivity.this.getApplicationContext());
                            // 初始化oppo的推送
                            OppoSetup.init(EasySplashActivity.this.getApplicationContext());
                            // Permissions are requested only after SDK setup in both branches, so
                            // the SDKs are always initialized before the splash flow starts.
                            requestRequiredPermissions();
                        }
                    })
                    .setNegative(R.string.user_login_policy_dialog_not_agree, new EasyAlertDialogFragment.EasyButtonListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            // Declining closes the splash without starting the main screen.
                            finish();
                        }
                    })
                    .setDismissible(false)
                    .showIn(this);
        } else {
            // 初始化友盟sdk
            UmengSetup.init(getApplicationContext());
            // 接入push时调用initPush进行sdk初始化
            UmengHelper.initPush(getApplicationContext());
            // 自定义消息处理
            CustomActionHandler.init(getApplicationContext());
            // 初始化oppo的推送
            OppoSetup.init(getApplicationContext());
            // 创建通知渠道
            NotificationHelper.createChannel(getApplicationContext(), getPackageName(), getString(com.dalviria.easyandroid.R.string.notification_channel_default));
            // A second channel, whose id is the package name plus .update, is kept apart from the
            // default channel.
            NotificationHelper.createChannel(getApplicationContext(), getPackageName() + ".update", getString(com.dalviria.easyandroid.R.string.notification_channel_update));

            requestRequiredPermissions();
        }
    }

    /**
     * The empty body ignores the back key, so the user cannot leave during the countdown or while
     * an ad is showing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 被带到前台时直接关闭启动页
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // An instance re-delivered with FLAG_ACTIVITY_BROUGHT_TO_FRONT closes with hold
            // animations. It returns before setContentView, so none of the splash flow runs.
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_hold);
            return;
        }
        // On the google channel the minimum wait drops from 3 to 2 seconds; the preload and ad
        // callbacks can still change it later.
        if ("google".equalsIgnoreCase(AppInfoUtils.getMetaData(getBaseContext(), "UMENG_CHANNEL"))) {
            minSplashSeconds = 2;
        }

        // When the launching intent carries isAppBackToFront=true, every navigation path finishes
        // the splash without starting the main intent.
        isBackToFront = getIntent() != null && getIntent().getBooleanExtra("isAppBackToFront", false);

        // 验证app签名是否一致
        String currentSignature = SignatureUtils.getSignature(this);
        // The app_signature config is decrypted and compared with the running app's signature.
        // finish() is requested only when canInstall reports false and the two strings differ.
        String signature = AppConfig.getConfig(this, "app_signature");
        if (!InstallPermissionChecker.canInstall(this) && !TextUtils.equals(currentSignature, EasyJinUtils.aesDecrypt(signature))) {
            finish();
        }

        setContentView(R.layout.splash_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick timer so no navigation attempt runs after the activity is destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While this is false the timer keeps ticking but never navigates, so leaving the splash
        // waits until it is visible again.
        resumed = false;
    }

    @Override
    protected void onResume() {
        // The timer navigates only while this flag is true.
        resumed = true;
        super.onResume();
    }

    @Override
    public void applyTitleBarStyle() {
        super.applyBarColors(true, true, Color.BLACK);
    }

    public void requestRequiredPermissions() {
        // The preference holds permission names separated by semicolons; a value with two names
        // joined by one semicolon splits into a two-element array.
        String permissions = EasyPreference.getString(this, "app_required_permission", "");
        // With nothing stored the splash flow starts at once, with the counter reset to zero.
        if (TextUtils.isEmpty(permissions)) {
            elapsedSeconds = 0;
            startSplashFlow();
            return;
        }
        String[] arrayPermission = permissions.split(";");
        // All four outcomes (granted, denied, rationale accepted, rationale denied) reset the
        // counter and start the same flow, so a permission result never blocks the splash.
        PermissionHelper.with(this)
                .permissions(arrayPermission)
                .callbacks(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, String[] permissions) {
                        EasySplashActivity.this.elapsedSeconds = 0;
                        startSplashFlow();
                    }

                    @Override
                    public void onDenied(int requestCode, String[] permissions) {
                        EasySplashActivity.this.elapsedSeconds = 0;
                        startSplashFlow();
                    }
                }, new PermissionHelper.PermissionRationale() {
                    @Override
                    public void onRationaleAccepted(int requestCode, String[] permissions) {
                        EasySplashActivity.this.elapsedSeconds = 0;
                        startSplashFlow();
                    }

                    @Override
                    public void onRationaleDenied(int requestCode, String[] permissions) {
                        EasySplashActivity.this.elapsedSeconds = 0;
                        startSplashFlow();
                    }
                });
    }

    /**
     * Each call creates a new timer and replaces disposable, so the flow is meant to start once
     * per activity.
     */
    public void startSplashFlow() {
        // Logo and image are drawn first from cached preferences, so they show before the network
        // calls return.
        loadSplashLogo();
        loadSplashImage();

        // A non-empty tool key is stored as the toolKey cookie for the configured domain.
        if (!TextUtils.isEmpty(AlimamaHelper.getToolKey(this))) {
            EasyHttpCookie.setCookie(this, EasyUrlConfig.getDomain(this), "toolKey", AlimamaHelper.getToolKey(this));
        }

        // The launch counter starts from 0, so the first launch stores 1.
        int appOpenTimes = EasyPreference.getInt(this, "app_open_times", 0) + 1;
        EasyPreference.putInt(EasySplashActivity.this, "app_open_times", appOpenTimes);

        // Each subscription sleeps one second on an io thread and then emits the incremented
        // field. repeat() subscribes again each time, producing 1, 2, 3 and so on until disposed.
        // The lambda parameter below shadows the field with the emitted value.
        disposable = Observable.defer((Supplier<ObservableSource<Integer>>) () -> {
                    Thread.sleep(1000);
                    return Observable.just(++elapsedSeconds);
                })
                .subscribeOn(Schedulers.io())
                .repeat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(elapsedSeconds -> {
                            // All four conditions must hold on the same tick. With
                            // minSplashSeconds 3 and preloads done after 1 second, navigation
                            // happens on tick 3. When offline, preloadDone is not awaited. When
                            // paused, the next qualifying tick after resuming navigates.
                            if (elapsedSeconds >= minSplashSeconds && resumed && (preloadDone || !NetworkUtils.isNetworkAvailable(EasySplashActivity.this)) && !ActivityChecks.shouldBlock(EasySplashActivity.this)) {
                                if (!isBackToFront) {
                                    startActivity(getMainIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                                // Disposing before finishing stops later ticks from starting a
                                // second main activity during the exit animation.
                                if (disposable != null && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                                finishWithAnimation(R.anim.easy_fade_in, R.anim.easy_hold);
                            }
                        }, throwable -> {
                            // An error ends the repeated stream, so this is the timer's last
                            // chance to leave; if shouldBlock returns true here, the timer never
                            // navigates again.
                            if (!ActivityChecks.shouldBlock(EasySplashActivity.this)) {
                                if (!isBackToFront) {
                                    startActivity(getMainIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                                if (disposable != null && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                                finishWithAnimation(R.anim.easy_fade_in, R.anim.easy_hold);
                            }
                        }
                );

        // The user fetch runs first, then the preload fetch. The response is handled on the main
        // thread and then checked for a version change. Success and error both set preloadDone, so
        // a failed request never holds the timer.
        UserApi.fetchUser(EasySplashActivity.this)
                .observeOn(Schedulers.io())
                .flatMap(new Function<JsonObject, ObservableSource<ListResponse<Preload>>>() {
                    @Override
                    public ObservableSource<ListResponse<Preload>> apply(JsonObject jsonObject) throws Throwable {
                        return PreloadApi.fetchPreloads(EasySplashActivity.this);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ListResponse<Preload>>() {
                    @Override
                    public void accept(ListResponse<Preload> preloads) throws Throwable {
                        handlePreload(preloads);
                        loadSplashLogo();
                        // With ads enabled the ad container replaces the splash image.
                        if (EasyUrlConfig.isAdEnabled(EasySplashActivity.this)) {
                            ViewBinder.setViewVisible(EasySplashActivity.this, R.id.splash_ad_layout, true);
                            ViewBinder.setViewVisible(EasySplashActivity.this, R.id.splash_image, false);
                            // The logo's measured height is stored in splash_logo_view_height, or
                            // 0 when the logo is not visible.
                            if (ViewBinder.requireView(EasySplashActivity.this, R.id.splash_logo).getVisibility() == View.VISIBLE) {
                                EasyPreference.putInt(EasySplashActivity.this, "splash_logo_view_height", ViewBinder.requireView(EasySplashActivity.this, R.id.splash_logo).getMeasuredHeight());
                            } else {
                                EasyPreference.putInt(EasySplashActivity.this, "splash_logo_view_height", 0);
                            }
                            if (AdPlusUtils.isSplashAdEnabled(EasySplashActivity.this)) {
                                showSplashAd();
                            } else {
                                // 没有ad则设置最小2秒后显示首页
                                minSplashSeconds = 2;
                            }
                        } else {
                            ViewBinder.setViewVisible(EasySplashActivity.this, R.id.splash_ad_layout, false);
                            ViewBinder.setViewVisible(EasySplashActivity.this, R.id.splash_image, true);
                            // The image is reloaded after handlePreload, so it reflects the
                            // preference values as they stand at this point.
                            loadSplashImage();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<ListResponse<Preload>>() {
                    @Override
                    public void accept(ListResponse<Preload> preloads) throws Throwable {
                        // last_ver_code is stored as a string and parsed here. A non-numeric value
                        // throws, which reaches the error consumer and still sets preloadDone.
                        // Example: a stored 0 and a current code of 12 call onVersionChanged(0,
                        // 12).
                        long lastVerCode = Integer.parseInt(EasyPreference.getString(EasySplashActivity.this, "last_ver_code", "0"));
                        long currentVerCode = AppInfoUtils.getVersionCode(EasySplashActivity.this);
                        if (lastVerCode < currentVerCode) {
                            onVersionChanged(lastVerCode, currentVerCode);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ListResponse<Preload>>() {
                    @Override
                    public void accept(ListResponse<Preload> preloads) throws Throwable {
                        preloadDone = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        preloadDone = true;
                    }
                });
        // Any exception from this call is swallowed, so the splash flow goes on whether it
        // succeeds or not.
        try {
            e.a.a.a.a(this, null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated rapid taps are dropped.
        if (ClickGuard.isFastClick()) {
            return;
        }
        // Only the splash image reacts, and only when splash_type and splash_action are both
        // non-empty; title and args may be empty. loadSplashImage sets this listener only for
        // network images.
        if (v.getId() == R.id.splash_image && !ActivityChecks.shouldBlock(this) && !TextUtils.isEmpty(EasyPreference.getString(this, "splash_type", "")) && !TextUtils.isEmpty(EasyPreference.getString(this, "splash_action", ""))) {
            if (!isBackToFront) {
                // The four splash_* preference values are passed to the main intent as extras.
                startActivity(getMainIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("splash_title", EasyPreference.getString(this, "splash_title", ""))
                        .putExtra("splash_type", EasyPreference.getString(this, "splash_type", ""))
                        .putExtra("splash_action", EasyPreference.getString(this, "splash_action", ""))
                        .putExtra("splash_args", EasyPreference.getString(this, "splash_args", ""))
                );
            }
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            finishWithAnimation(R.anim.easy_fade_in, R.anim.easy_hold);
        }
    }

    public void showSplashAd() {
        // The ad is rendered into splash_ad_layout; only the load, close and failure callbacks do
        // anything.
        new InterstitialAd().show(EasySplashActivity.this, (ViewGroup) ViewBinder.findView(EasySplashActivity.this, R.id.splash_ad_layout), new InterstitialAd.AdListener() {
            @Override
            public void onAdLoaded(String scene) {
                // Sets the minimum to four seconds past the current tick. An ad loaded at tick 2
                // gives a minimum of 6, so the timer leaves at tick 6 unless the ad closes first.
                minSplashSeconds = elapsedSeconds + 4;
            }

            @Override
            public void onAdView(String scene, View view) {
            }

            @Override
            public void onAdProgress(String scene, String type, float progress) {
            }

            @Override
            public void onAdClick(String scene) {
            }

            @Override
            public void onAdClosed(String scene) {
                // Closing the ad navigates at once, without waiting for the timer conditions.
                if (!isBackToFront) {
                    startActivity(getMainIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                finishWithAnimation(R.anim.easy_fade_in, R.anim.easy_hold);
            }

            @Override
            public void onAdReady(String scene) {
            }

            @Override
            public void onAdSkip(String scene) {
            }

            @Override
            public void onAdFailed(String scene, int code, String msg) {
                // A failure is only logged; the timer still navigates once its conditions hold,
                // with the minimum unchanged.
                EasyLog.info("onAdFailed " + scene + code + msg);
            }
        });
    }

    public void loadSplashImage() {
        // Does nothing when the layout has no splash_image view.
        ImageView view = (ImageView) ViewBinder.findView(EasySplashActivity.this, R.id.splash_image);
        if (view != null) {
            String splashImage = EasyPreference.getString(this, "splash_image", "");
            // A channel-specific key built from the UMENG_CHANNEL meta-data, such as
            // splash_image_google, overrides the general value when it is non-empty.
            String splashImageChannel = EasyPreference.getString(this, "splash_image_" + AppInfoUtils.getMetaData(EasySplashActivity.this, "UMENG_CHANNEL"), "");
            if (!TextUtils.isEmpty(splashImageChannel)) {
                splashImage = splashImageChannel;
            }
            // A network URL is loaded center-cropped and is the only case that makes the image
            // clickable. An empty value falls back to a bundled drawable named splash_image. Any
            // other value, such as a non-URL string, clears the image.
            if (!TextUtils.isEmpty(splashImage) && URLUtil.isNetworkUrl(splashImage)) {
                view.setOnClickListener(EasySplashActivity.this);
                ImageLoader.with(EasySplashActivity.this).load(splashImage).centerCrop().into(view);
            } else if (TextUtils.isEmpty(splashImage) && ResourceUtil.getDrawableId(EasySplashActivity.this, "splash_image") > 0) {
                view.setOnClickListener(null);
                ImageLoader.with(EasySplashActivity.this).load(ResourceUtil.getDrawableId(EasySplashActivity.this, "splash_image")).centerCrop().into(view);
            } else {
                view.setOnClickListener(null);
                view.setImageDrawable(null);
            }
        }
    }

    public void loadSplashLogo() {
        // Uses the same selection as loadSplashImage with splash_logo keys, but draws a circle.
        // The view is hidden with GONE when neither case applies, which also makes the stored logo
        // height 0.
        ImageView view = (ImageView) ViewBinder.findView(EasySplashActivity.this, R.id.splash_logo);
        if (view != null) {
            String splashLogo = EasyPreference.getString(this, "splash_logo", "");
            String splashLogoChannel = EasyPreference.getString(this, "splash_logo_" + AppInfoUtils.getMetaData(EasySplashActivity.this, "UMENG_CHANNEL"), "");
            if (!TextUtils.isEmpty(splashLogoChannel)) {
                splashLogo = splashLogoChannel;
            }
            if (!TextUtils.isEmpty(splashLogo) && URLUtil.isNetworkUrl(splashLogo)) {
                view.setVisibility(View.VISIBLE);
                ImageLoader.with(EasySplashActivity.this).load(splashLogo).asCircle().into(view);
            } else if (TextUtils.isEmpty(splashLogo) && ResourceUtil.getDrawableId(EasySplashActivity.this, "splash_logo") > 0) {
                view.setVisibility(View.VISIBLE);
                ImageLoader.with(EasySplashActivity.this).load(ResourceUtil.getDrawableId(EasySplashActivity.this, "splash_logo")).asCircle().into(view);
            } else {
                view.setVisibility(View.GONE);
                view.setImageDrawable(null);
            }
        }
    }

    /**
     * Intent for the main screen; every navigation path adds FLAG_ACTIVITY_CLEAR_TOP to it.
     */
    public abstract Intent getMainIntent();

    /**
     * Called on the main thread with the preload response, before the ad or the image is chosen.
     */
    public abstract void handlePreload(ListResponse<Preload> preloads);

    /**
     * Called when the parsed last_ver_code preference is below the installed version code.
     */
    public abstract void onVersionChanged(long lastVersionCode, long currentVersionCode);
}
