/*
 * Downloads a packaged offline map file for a province and city, then hands it to OfflineManager
 * to merge into the offline region database. startDownLoader signs a query built from the options,
 * starts a FileDownloader task and forwards its progress, completion and errors to the single
 * DownLoadListener set by setDownLoadListener. When DownLoaderOptions.mergeOfflineRegion is set,
 * completion chains into OfflineManager.mergeOfflineRegions. offlineResourceInfoRequest queries
 * the version endpoint and parses the reply once validateResponse accepts it, while a version
 * string per save path lives in SharedPreferences and is sent as the md5 parameter. The other
 * public methods wrap OfflineManager list, reset, delete and merge calls, turning their callbacks
 * into this class's listener interfaces.
 */
package com.lk.mapsdk.map.platform.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKJsonRequest;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkCallback;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkError;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKRequestHeaderUtil;
import com.lk.mapsdk.base.platform.mapapi.permission.PermissionManager;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.base.platform.mapapi.util.SignUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineRegionProvider {
    private static final String TAG = "LKMap_OfflineRegionProvider";
    /**
     * Prefix of the SharedPreferences file name; the package name is appended to it, and inside
     * the file each key is a file save path and each value a version string.
     */
    private static final String PREF_NAME = "offline_region__";

    public Context context;
    public OfflineManager offlineManager;

    public OfflineRegionProvider(Context context) {
        // Keeps the application context so the provider does not hold on to an Activity passed in;
        // the same context later names the preferences file.
        this.context = context.getApplicationContext();
        offlineManager = OfflineManager.getInstance(this.context);
        // Sets the manager's tile count limit to the largest long value before any download or
        // merge can run.
        offlineManager.setOfflineMapboxTileCountLimit(Long.MAX_VALUE);
    }

    /**
     * Holds the most recent task built by startDownLoader; each call replaces it.
     */
    public BaseDownloadTask downLoadTask;
    /**
     * Shared by every download started from this provider and read only when a callback fires, so
     * replacing it during a download redirects the later events.
     */
    public DownLoadListener downLoadListener;

    /**
     * Parameters for one download; the no-arg constructor fills both URLs from LKNetworkEnv, and
     * each setter returns this so calls can be chained.
     */
    public static class DownLoaderOptions {
        public String downUrl;//地图下载地址
        public String versionUpdateUrl;//版本更新接口
        public String province;//省
        public String city;//市
        public String fileSavePath;//文件存放路径
        public boolean mergeOfflineRegion = true;//离线地图合并

        public DownLoaderOptions() {
            downUrl = LKNetworkEnv.getMapOfflineDomain();
            versionUpdateUrl = LKNetworkEnv.checkMapOfflineVersionDomain();
        }

        public String getDownUrl() {
            return downUrl;
        }

        public String getVersionUpdateUrl() {
            return versionUpdateUrl;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getFileSavePath() {
            return fileSavePath;
        }

        public boolean isMergeOfflineRegion() {
            return mergeOfflineRegion;
        }

        public DownLoaderOptions setDownUrl(String downUrl) {
            this.downUrl = downUrl;
            return this;
        }

        public DownLoaderOptions setVersionUpdateUrl(String versionUpdateUrl) {
            this.versionUpdateUrl = versionUpdateUrl;
            return this;
        }

        public DownLoaderOptions setProvince(String province) {
            this.province = province;
            return this;
        }

        public DownLoaderOptions setCity(String city) {
            this.city = city;
            return this;
        }

        public DownLoaderOptions setFileSavePath(String fileSavePath) {
            this.fileSavePath = fileSavePath;
            return this;
        }

        public DownLoaderOptions setMergeOfflineRegion(boolean mergeOfflineRegion) {
            this.mergeOfflineRegion = mergeOfflineRegion;
            return this;
        }
    }

    /**
     * Events arrive as progress calls, then onDownLoadCompleted, then, only if merging is enabled,
     * onMergeCompleted or onError; onError also carries download failures as the exception
     * message, which can be null.
     */
    public interface DownLoadListener {
        void onDownLoadProgress(BaseDownloadTask task, long soFarBytes, long totalBytes);

        void onDownLoadCompleted(BaseDownloadTask task);

        void onMergeCompleted(BaseDownloadTask task, OfflineRegion[] offlineRegions);

        void onError(BaseDownloadTask task, String errorMessage);
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface ResetDatabaseListener {
        void onSuccess();

        void onError(String error);
    }

    public interface MergeOfflineRegionsListener {
        void onMergeCompleted(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing provider; filled from the
     * "data" object of the version reply.
     */
    public class FileInfo {
        public long id;//文件Id
        public String fileName;//文件名
        public long fileSize;
        public String fileMd5;//文件md5
        /**
         * Read from the reply key "isUpdata".
         */
        public boolean hasNewVersion;
    }

    public interface OfflineResourceInfoListener {
        void onSuccess(FileInfo fileInfo);

        void onError(String errorMessage);
    }

    /**
     * Returns the version recorded for this save path, or the literal "LatestVersion" when none
     * has been saved, the same literal offlineResourceInfoRequest always sends.
     */
    public final String getSavedVersion(String fileSavePath) {
        String packageName = context.getPackageName();
        SharedPreferences mPrefs = context.getSharedPreferences(PREF_NAME + packageName, 0);
        return mPrefs.getString(fileSavePath, "LatestVersion");
    }

    /**
     * Writes with apply(), which updates the in-memory preferences at once and the file later, so
     * a following getSavedVersion already sees the new value.
     */
    private void saveCurrentVersion(String fileSavePath, String version) {
        if (context == null) {
            LKMapSDKLog.dforce(TAG, "Context must not be null");
            return;
        }
        String packageName = context.getPackageName();
        context.getSharedPreferences(PREF_NAME + packageName, 0).edit().putString(fileSavePath, version).apply();
    }

    // Builds the query string "key=value&key=value"; map values are written as JSON
    private String join(Map<String, Object> requestMap) {
        // An empty map yields null, and the caller would append the text "null" to the URL;
        // startDownLoader puts its keys first, so its map is not empty here.
        if (requestMap.isEmpty()) {
            LKMapSDKLog.dforce(TAG, "Request parameters map is null, please check");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int count = 0;
        // Entries follow the map's iteration order, insertion order for a LinkedHashMap. Example:
        // md5=LatestVersion, province=A, city=null, access_token=t, sign=s gives
        // "md5=LatestVersion&province=A&access_token=t&sign=s", because the null city is skipped.
        for (Map.Entry<String, Object> entry : requestMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            Object value = requestMap.get(key);
            if (value == null) {
                continue;
            }
            // Text is appended as is, without URL encoding.
            String text = value instanceof Map ? new JSONObject((Map) value).toString() : value.toString();
            // The count of written pairs, not the loop position, decides the separator, so skipped
            // entries leave no leading or doubled "&".
            if (count != 0) {
                builder.append("&");
            }
            builder.append(key);
            builder.append("=");
            builder.append(text);
            count++;
        }
        return builder.toString();
    }

    public void setDownLoadListener(DownLoadListener downLoadListener) {
        this.downLoadListener = downLoadListener;
    }

    /**
     * 开始下载
     *
     * @param downLoaderOptions
     */
    public int startDownLoader(final DownLoaderOptions downLoaderOptions) {
        // Insertion order of these keys fixes the order of the query parameters.
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("md5", getSavedVersion(downLoaderOptions.fileSavePath));
        requestMap.put("province", downLoaderOptions.province);
        requestMap.put("city", downLoaderOptions.city);
        // Read now and written back under the same path only when the download completes.
        final String version = getSavedVersion(downLoaderOptions.fileSavePath);
        if (downLoaderOptions.getDownUrl() != null && !"".equals(downLoaderOptions.getDownUrl())) {
            if (downLoaderOptions.fileSavePath != null && !"".equals(downLoaderOptions.fileSavePath)) {
                String path = downLoaderOptions.fileSavePath;
                // The path must contain "/": with none, index is -1 and substring throws. Example:
                // "/sdcard/map/a.db" gives dir "/sdcard/map", which is created if missing.
                int index = path.lastIndexOf("/");
                String dir = path.substring(0, index);
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // False when mkdirs failed or the parent is an existing regular file; then nothing
                // is downloaded and -1 is returned.
                if (file.isDirectory()) {
                    requestMap.put("access_token", PermissionManager.getInstance().getPermissionToken());
                    // The signature is computed over md5, province, city and access_token before
                    // "sign" itself is added, so "sign" ends up as the last query parameter.
                    String sign = SignUtils.getSign(requestMap, LKRequestHeaderUtil.getMD5Digest());
                    requestMap.put("sign", sign);
                    String url = downLoaderOptions.getDownUrl() + "?" + join(requestMap);
                    // The task writes to fileSavePath, the full file path, not the directory
                    // derived above.
                    downLoadTask = FileDownloader.getImpl().create(url).setPath(downLoaderOptions.fileSavePath).setListener(new FileDownloadLargeFileListener() {
                        @Override
                        public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                        }

                        @Override
                        public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            if (downLoadListener != null) {
                                downLoadListener.onDownLoadProgress(task, soFarBytes, totalBytes);
                            }
                        }

                        @Override
                        public void completed(final BaseDownloadTask task) {
                            // Recorded before any listener runs, so a listener calling
                            // getSavedVersion sees the stored value.
                            saveCurrentVersion(downLoaderOptions.getFileSavePath(), version);
                            if (downLoadListener != null) {
                                downLoadListener.onDownLoadCompleted(task);
                            }
                            // Merging starts only after onDownLoadCompleted has returned and reads
                            // the file this task just wrote.
                            if (downLoaderOptions.mergeOfflineRegion) {
                                offlineManager.mergeOfflineRegions(downLoaderOptions.fileSavePath, new OfflineManager.MergeOfflineRegionsCallback() {
                                    @Override
                                    public void onMerge(OfflineRegion[] offlineRegions) {

                                        if (downLoadListener != null) {
                                            downLoadListener.onMergeCompleted(task, offlineRegions);
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        if (downLoadListener != null) {
                                            downLoadListener.onError(task, error);
                                        }
                                    }
                                });
                            }
                        }

                        // A pause from stopDownLoader lands here and is not reported to
                        // downLoadListener.
                        @Override
                        public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                        }

                        @Override
                        public void error(BaseDownloadTask task, Throwable e) {
                            LKMapSDKLog.dforce(TAG, e.getMessage());
                            if (downLoadListener != null) {
                                downLoadListener.onError(task, e.getMessage());
                            }
                        }

                        @Override
                        public void warn(BaseDownloadTask task) {

                        }
                    });

                    // Returns the download id that stopDownLoader expects; the -1 below marks
                    // rejected options.
                    return downLoadTask.start();
                } else {
                    LKMapSDKLog.e(TAG, "fileSavePath format error");
                }
            } else {
                LKMapSDKLog.e(TAG, "fileSavePath is null or \"\"");
            }
        } else {
            LKMapSDKLog.e(TAG, "DownUrl is null or \"\"");
        }
        return -1;
    }

    /**
     * 停止下载
     */
    public void stopDownLoader(int downLoadId) {
        // Pauses rather than removes the task, so only the empty paused callback runs and no
        // listener event follows.
        FileDownloader.getImpl().pause(downLoadId);
    }

    /**
     * 获得当前离线包的最新版本号
     *
     * @param offlineResourceInfoListener
     */
    public void offlineResourceInfoRequest(final DownLoaderOptions options, final OfflineResourceInfoListener offlineResourceInfoListener) {
        // Both early returns only log; the listener is never called, so the caller gets no reply
        // in these cases.
        if (options == null) {
            LKMapSDKLog.e(TAG, "options is null");
            return;
        }
        if (options.getVersionUpdateUrl() == null || "".equals(options.getVersionUpdateUrl())) {
            LKMapSDKLog.e(TAG, "VersionUpdateUrl  is null or \"\"");
            return;
        }
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        // Always sends the literal "LatestVersion" rather than the saved version.
        requestMap.put("md5", "LatestVersion");
        requestMap.put("province", options.province);
        requestMap.put("city", options.city);
        LKJsonRequest lkJsonRequest = new LKJsonRequest(options.getVersionUpdateUrl(), 2, requestMap);
        lkJsonRequest.setNeedEncodeUrl(false);
        lkJsonRequest.doGet(new LKNetWorkCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                String filePath = options.fileSavePath;
                // validateResponse reports its own errors to the listener, except when "data" is
                // missing or parsing fails; then this callback just returns.
                boolean isValid = validateResponse(response, offlineResourceInfoListener);
                if (!isValid) {
                    return;
                }
                if (offlineResourceInfoListener != null) {
                    FileInfo fileInfo = new FileInfo();
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        fileInfo.id = jsonObject.getLong("id");
                        fileInfo.fileName = jsonObject.getString("fileName");
                        fileInfo.fileSize = jsonObject.getLong("fileSize");
                        fileInfo.fileMd5 = jsonObject.getString("md5");
                        fileInfo.hasNewVersion = jsonObject.getBoolean("isUpdata");
                        offlineResourceInfoListener.onSuccess(fileInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailed(LKNetWorkError error) {
                if (offlineResourceInfoListener != null) {
                    // Reports only the name of the error state enum, not a message.
                    offlineResourceInfoListener.onError(error.getState().name());
                }
            }
        });

    }

    /**
     * 合并离线地图
     *
     * @param path
     * @param mergeOfflineRegionsListener
     */
    public void mergeOfflineRegions(String path, final MergeOfflineRegionsListener mergeOfflineRegionsListener) {
        // Converts OfflineManager's merge callback to the listener interface; with a null listener
        // the merge still runs and its result is dropped.
        offlineManager.mergeOfflineRegions(path,
                new OfflineManager.MergeOfflineRegionsCallback() {
                    @Override
                    public void onMerge(OfflineRegion[] offlineRegions) {
                        if (mergeOfflineRegionsListener != null) {
                            mergeOfflineRegionsListener.onMergeCompleted(offlineRegions);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (mergeOfflineRegionsListener != null) {
                            mergeOfflineRegionsListener.onError(error);
                        }
                    }
                });
    }

    /**
     * 重置离线地图数据库
     */
    public void resetDatabase(final ResetDatabaseListener resetDatabaseListener) {
        // A null listener is allowed; the reset still runs and its outcome is ignored.
        offlineManager.resetDatabase(new OfflineManager.FileSourceCallback() {
            @Override
            public void onSuccess() {
                if (resetDatabaseListener != null) {
                    resetDatabaseListener.onSuccess();
                }
            }

            @Override
            public void onError(String error) {
                if (resetDatabaseListener != null) {
                    resetDatabaseListener.onError(error);
                }
            }
        });
    }

    /**
     * 离线地图列表
     */
    public void listOfflineRegions(final ListOfflineRegionsCallback listOfflineRegionsCallback) {
        // Unlike the other wrappers this has no null check, so the callback must be non-null or
        // the forwarded call throws when the manager replies.
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {

            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                listOfflineRegionsCallback.onList(offlineRegions);
            }

            @Override
            public void onError(String error) {
                listOfflineRegionsCallback.onError(error);
            }
        });
    }

    /**
     * 删除离线地图数据库
     */
    public void deleteDatabase(int predefined, final ResetDatabaseListener resetDatabaseListener) {
        // The predefined value is passed through unchanged, and the reset listener interface is
        // reused to report the result.
        offlineManager.deleteDatabase(predefined, new OfflineManager.FileSourceCallback() {

            @Override
            public void onSuccess() {
                if (resetDatabaseListener != null) {
                    resetDatabaseListener.onSuccess();
                }
            }

            @Override
            public void onError(String error) {
                if (resetDatabaseListener != null) {
                    resetDatabaseListener.onError(error);
                }
            }
        });
    }

    /**
     * Accepts a reply only when "code" is 0 and "data" holds an "isUpdata" key. Example:
     * {"code":401,"msg":"denied"} reports "denied:401" and returns false.
     */
    public final boolean validateResponse(JSONObject response, OfflineResourceInfoListener offlineResourceInfoListener) {
        try {
            int status = response.getInt("code");
            if (status != 0) {
                if (offlineResourceInfoListener != null) {
                    offlineResourceInfoListener.onError(response.getString("msg") + ":" + response.getInt("code"));
                }
                return false;
            }
            // A missing "data" returns false without any listener call.
            if (!response.has("data")) {
                return false;
            }
            JSONObject data = response.getJSONObject("data");
            if (!data.has("isUpdata")) {
                if (offlineResourceInfoListener != null) {
                    offlineResourceInfoListener.onError("response key  'isUpdata ' is not exist!!");
                }
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
