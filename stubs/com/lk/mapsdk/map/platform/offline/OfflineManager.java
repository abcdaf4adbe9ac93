// Stand-in for the LK map SDK's OfflineManager. The offline database is the native engine's; it
// is not loaded here, so each database call ends in onError, as on a device without it.
package com.lk.mapsdk.map.platform.offline;

import android.content.Context;

public class OfflineManager {
    public static final String ENGINE_NOT_LOADED = "LK map engine not loaded, offline database unavailable";
    public static OfflineManager instance;
    public long tileCountLimit;

    public interface MergeOfflineRegionsCallback {
        void onMerge(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface FileSourceCallback {
        void onSuccess();

        void onError(String error);
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void setOfflineMapboxTileCountLimit(long limit) {
        tileCountLimit = limit;
    }

    public void mergeOfflineRegions(String path, MergeOfflineRegionsCallback callback) {
        callback.onError(ENGINE_NOT_LOADED);
    }

    public void listOfflineRegions(ListOfflineRegionsCallback callback) {
        callback.onError(ENGINE_NOT_LOADED);
    }

    public void resetDatabase(FileSourceCallback callback) {
        callback.onError(ENGINE_NOT_LOADED);
    }

    public void deleteDatabase(int predefined, FileSourceCallback callback) {
        callback.onError(ENGINE_NOT_LOADED);
    }
}
