package com.dalviria.easyandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.umeng.commonsdk.UMConfigure;
import com.dalviria.easyandroid.helper.ConfigInitializer;
import com.dalviria.easyandroid.helper.ProcessHelper;
import com.dalviria.easyandroid.helper.EasyPreference;
import com.dalviria.easyandroid.helper.app.AppInfoUtils;
import com.dalviria.easyandroid.helper.app.NotificationHelper;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.http.OkHttpUtils;
import com.dalviria.easyandroid.http.https.HttpsUtils;
import com.dalviria.easyandroid.util.umeng.CustomActionHandler;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.util.umeng.UmengInitializer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import early.app.init.AppInitializer;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Application基类，必须要在AndroidManifest中修改application为当前的基类
 *
 *
 */
public class EasyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(EasyApplication.this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        ActivityTracker.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ActivityTracker.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        ActivityTracker.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        ActivityTracker.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        ActivityTracker.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        ActivityTracker.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        ActivityTracker.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppInitializer.install(this);

        EasyHttpCookie.setCookieList(getApplicationContext(), EasyUrlConfig.getCookieUrl(getApplicationContext()), EasyHttpCookie.getBasicCookieList(getApplicationContext()));
        String sslVerifyValue = EasyPreference.getString(getApplicationContext(), "use_ssl_socket_factory", "0");

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(1000 * 6, TimeUnit.MILLISECONDS)
                .writeTimeout(1000 * 6, TimeUnit.MILLISECONDS)
                .connectTimeout(1000 * 6, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieJar() {
                    @NonNull
                    @Override
                    public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
                        return EasyHttpCookie.getCookieList(url.toString());
                    }

                    @Override
                    public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
                        for (Cookie cookie : cookies)
                            EasyHttpCookie.setCookie(getApplicationContext(), url.toString(), cookie.toString());
                    }
                });
        if (TextUtils.equals(sslVerifyValue, "1")) {
            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(null, null, null);
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        }
        OkHttpUtils.initClient(builder.build());
        ConfigInitializer.init();
        registerActivityLifecycleCallbacks(this);

        if (ProcessHelper.isMainProcess(getApplicationContext()) || TextUtils.equals(AppInfoUtils.getMetaData(getApplicationContext(), "POLICY_AGREEMENT_ALLOW"), "1")) {
            UmengInitializer.init(getApplicationContext());
            UmengHelper.init(getApplicationContext());

            CustomActionHandler.initPush(getApplicationContext());
            com.dalviria.easyandroid.oppo.OppoPushInitializer.init(getApplicationContext());

            NotificationHelper.createChannel(getApplicationContext(), getPackageName(), getString(R.string.notification_channel_default));
            NotificationHelper.createChannel(getApplicationContext(), getPackageName() + ".update", getString(R.string.notification_channel_update));

        } else {
            String pushKey = AppInfoUtils.getMetaData(getApplicationContext(), "UMENG_APPKEY");
            String channel = AppInfoUtils.getMetaData(getApplicationContext(), "UMENG_CHANNEL");
            UMConfigure.preInit(getApplicationContext(), pushKey, channel);
        }
    }

    @Override
    public void onLowMemory() {
        System.gc();
        super.onLowMemory();
    }
}
