package com.lk.mapsdk.map.platform;

import android.content.Context;
import android.content.res.AssetManager;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.platform.constants.MapConstants;
import com.lk.mapsdk.map.platform.net.ConnectivityReceiver;
import com.lk.mapsdk.map.platform.storage.FileSource;
import com.lk.mapsdk.map.platform.utils.ThreadUtils;

/**
 * 地图SDK单例初始化类
 */
public class LKMapInitializer {
    public static final String TAG = "LK-Map-Initializer";
    /**
     * All state is static. The singleton instance holds no fields of its own.
     */
    public static Context mContext;
    public static String mAccessToken;

    public static boolean mIsLKMapInitialized = false;

    private LKMapInitializer() {
    }

    //静态内部类实现单例模式，只有使用的时候才会真正实例化对象
    public static class SingletonHolder {
        /*静态实例，只初始化一次*/
        public static final LKMapInitializer instance = new LKMapInitializer();
    }

    /**
     * 获取地图sdk的accessToken
     *
     * @return AccessToken
     */
    public static String getAccessToken() {
        // The holder's instance is a static final created at class initialization, so it is never
        // null here. The token is null until getInstance has run.
        LKMapInitializer initializer = LKMapInitializer.SingletonHolder.instance;
        if (initializer != null) {
            return mAccessToken;
        }
        return null;
    }

    /**
     * 获取 ApplicationContext
     *
     * @return ApplicationContext
     */
    public static Context getApplicationContext() {
        return mContext;
    }

    /**
     * Get the {@link AssetManager} of the application context.
     *
     * @return the {@link AssetManager} of the application context
     */
    public static AssetManager getAssetManager() {
        // getInstance must be called first, or mContext is null and this throws.
        return LKMapInitializer.getApplicationContext().getResources().getAssets();
    }

    /**
     * 对外提供唯一的初始化入口来初始化一些常用的类对象
     *
     * @param context     context
     * @param accessToken accessToken
     * @return 单例对象
     */
    public static LKMapInitializer getInstance(Context context, String accessToken) {
        // These two calls and the context assignment run on every call, even after initialization.
        ThreadUtils.init(context);
        ThreadUtils.checkThread(TAG);
        mContext = context.getApplicationContext();
        // The token is stored only on the first call. Later calls with another token are ignored
        // until onDestroy clears the flag.
        if (!mIsLKMapInitialized) {
            FileSource.initializeFileDirsPaths(context);
            mAccessToken = accessToken;
            // An invalid token is only logged, and initialization continues with it.
            if (!isAccessTokenValid(accessToken)) {
                LKMapSDKLog.dforce(TAG, "Invalid access token, please check!");
            }
            // The flag is set before the FileSource and ConnectivityReceiver setup. If either of
            // those throws, later calls skip setup entirely.
            mIsLKMapInitialized = true;
            FileSource.getInstance(mContext).setAccessToken(accessToken);

            // Initialize our network connectivity listener
            ConnectivityReceiver.instance(mContext);
        }
        return LKMapInitializer.SingletonHolder.instance;
    }

    public static boolean hasInstance() {
        LKMapInitializer initializer = LKMapInitializer.SingletonHolder.instance;
        if (initializer != null) {
            return mIsLKMapInitialized;
        }
        return false;
    }

    /**
     * Utility to check for AccessToken
     *
     * @param accessToken accessToken
     * @return true when valid accessToken, otherwise false
     */
    public static boolean isAccessTokenValid(String accessToken) {
        if (accessToken == null) {
            return false;
        }
        // Lowercasing does not affect the check. Only emptiness after trimming matters, so "  " is
        // invalid and " a " is valid.
        String trimmedToken = accessToken.trim().toLowerCase(MapConstants.LKMAP_LOCALE);
        return trimmedToken.length() != 0;
    }

    /**
     * Utility to check if the connection is available.
     *
     * @return true when connected, otherwise false
     */
    public static synchronized Boolean isConnected() {
        // This needs mContext, which is null before getInstance.
        return ConnectivityReceiver.instance(mContext).isConnected();
    }

    public void onDestroy() {
        // Only the flag is reset. mContext and mAccessToken stay set until the next getInstance
        // reruns setup.
        mIsLKMapInitialized = false;
    }
}
