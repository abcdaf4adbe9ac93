// Stand-in for the LK map SDK's FileSource: where the engine keeps its tile cache and the access
// token it requests tiles with; active between MapView.onStart and onStop.
package com.lk.mapsdk.map.platform.storage;

import android.content.Context;

public class FileSource {
    public static FileSource instance;
    public static String resourcesCachePath;
    public static String internalCachePath;
    public String accessToken;
    public int activeCounter;

    public static synchronized FileSource getInstance(Context context) {
        if (instance == null) {
            initializeFileDirsPaths(context);
            instance = new FileSource();
        }
        return instance;
    }

    public static void initializeFileDirsPaths(Context context) {
        resourcesCachePath = context.getFilesDir().getAbsolutePath();
        internalCachePath = context.getCacheDir().getAbsolutePath();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void activate() {
        activeCounter++;
    }

    public void deactivate() {
        activeCounter = Math.max(0, activeCounter - 1);
    }
}
