/*
 * Application base class that installs MultiDex and builds a shared OkHttp client whose cookies
 * are stored and loaded through EasyHttpCookie. It registers itself so that every activity
 * lifecycle callback is forwarded to EasyApplicationManager, whose activity count and resume state
 * the EasyActivity back-press redirect reads. The analytics and push agents start, and two
 * notification channels are created, only when PolicyAgreementUtils reports agreement as 1.
 * Otherwise only UMConfigure.preInit runs, with the key and channel read from manifest meta-data.
 */
package cn.drabevex.easyandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.umeng.commonsdk.UMConfigure;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.http.EasyHttpCookie;
import cn.drabevex.easyandroid.http.OkHttpUtils;
import cn.drabevex.easyandroid.oppo.OppoPushUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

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
        // Installing in attachBaseContext puts it before onCreate and any code there that may load
        // classes from secondary dex files.
        MultiDex.install(EasyApplication.this);
    }

    /**
     * This and the other lifecycle callbacks pass their arguments unchanged to the
     * EasyApplicationManager singleton. They fire only because onCreate registers this object.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        EasyApplicationManager.get().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        EasyApplicationManager.get().onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        EasyApplicationManager.get().onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        EasyApplicationManager.get().onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        EasyApplicationManager.get().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        EasyApplicationManager.get().onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        EasyApplicationManager.get().onActivityStopped(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Read, write and connect timeouts are each 1000 * 6 = 6000 ms.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(1000 * 6, TimeUnit.MILLISECONDS)
                .writeTimeout(1000 * 6, TimeUnit.MILLISECONDS)
                .connectTimeout(1000 * 6, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieJar() {
                    @NonNull
                    @Override
                    public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
                        // Cookies are looked up by the full request URL string, including path and
                        // query.
                        return EasyHttpCookie.getCookieList(url.toString());
                    }

                    @Override
                    public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
                        // Each cookie is stored in its toString form under the response URL
                        // string.
                        for (Cookie cookie : cookies)
                            EasyHttpCookie.setCookie(getApplicationContext(), url.toString(), cookie.toString());
                    }
                });
        // The client is handed to OkHttpUtils before the lifecycle callbacks are registered and
        // before the agents start.
        OkHttpUtils.initClient(builder.build());
        // Activities created before this point are not reported to the manager.
        registerActivityLifecycleCallbacks(this);

        // Only a stored value of exactly 1 counts as agreement; any other value takes the preInit
        // branch.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(getApplicationContext()) == 1) {
            AppAgentUtils.initAppAgent(getApplicationContext());
            PushAgentUtils.registerPushAgent(getApplicationContext(), null);
            OppoPushUtils.registerPushAgent(getApplicationContext());

            // One channel uses the package name as its id and the other adds ".update"; each is
            // named from a string resource.
            PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName(), getString(R.string.notification_channel_default));
            PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName() + ".update", getString(R.string.notification_channel_update));

        } else {
            String pushKey = PackageManagerUtils.getMetaDataValue(getApplicationContext(), "UMENG_APPKEY");
            String channel = PackageManagerUtils.getMetaDataValue(getApplicationContext(), "UMENG_CHANNEL");
            UMConfigure.preInit(getApplicationContext(), pushKey, channel);
        }
    }

    @Override
    public void onLowMemory() {
        // System.gc only requests a collection; the default low-memory handling follows.
        System.gc();
        super.onLowMemory();
    }
}
