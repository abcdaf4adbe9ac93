/*
 * Manages app-specific external-storage directories and caches URL responses as files named by the
 * URL's MD5. Freshness is judged by each file's last-modified time. Writes go through
 * FileUtils.writeTextFile. Reads return the text only while the file is within the allowed number
 * of seconds, and delete it otherwise. clearCache walks a directory and removes files older than a
 * given age through FileUtils.deleteDirAndFiles.
 */
package cn.drabevex.easyandroid.util.file;

import android.content.Context;

import cn.drabevex.easyandroid.util.encryption.MD5Utils;

import java.io.File;

/**
 * 各种缓存路径，获取缓存路径，清除缓存等
 */
public class CacheUtils {

    /**
     * Default freshness window in seconds for readUrlCache: 600, ten minutes.
     */
    private static int CACHE_TIME = 10 * 60; // 缓存更新时间
    /**
     * Default age in seconds past which clearCache(context) removes files: 86400, one day.
     */
    private static int EXPIRY_TIME = 60 * 60 * 24; // 缓存超时时间

    /**
     * 得到缓存目录
     *
     * @param context  上下文
     * @param distName 缓存文件区分目录
     * @return String 返回缓存目录
     */
    public static String getCacheDir(Context context, String distName) {
        File cacheFile = context.getExternalFilesDir(distName);
        // mkDirs makes sure the directory and its parents exist before the path is returned.
        FileUtils.mkDirs(context, cacheFile);
        return cacheFile.getAbsolutePath();
    }

    /**
     * 得到缓存目录
     *
     * @param context 上下文
     * @return String 返回缓存目录
     */
    public static String getCacheDir(Context context) {
        // This directory is the one the one- and two-argument clearCache overloads sweep.
        return getCacheDir(context, "");
    }

    /**
     * 获取缓存下载的apk目录
     *
     * @param context 上下文
     * @return 路径
     */
    public static String getCacheApkDir(Context context) {
        return getCacheDir(context, "apk");
    }

    /**
     * 获取缓存数据目录
     *
     * @param context 上下文
     * @return 路径
     */
    public static String getCacheDataDir(Context context) {
        return getCacheDir(context, "data");
    }

    /**
     * 获取缓存下载的文件目录
     *
     * @param context 上下文
     * @return 路径
     */
    public static String getCacheFileDir(Context context) {
        return getCacheDir(context, "file");
    }

    /**
     * 获取临时目录
     *
     * @param context 上下文
     * @return 路径
     */
    public static String getCacheTmpDir(Context context) {
        return getCacheDir(context, "tmp");
    }

    /**
     * 获取缓存下载的图片目录
     *
     * @param context 上下文
     * @return 路径
     */
    public static String getCacheImgDir(Context context) {
        return getCacheDir(context, "img");
    }

    /**
     * 获取缓存下载的图片目录
     *
     * @param context 上下文
     * @return 路径
     */
    public static String getCacheImgHideDir(Context context) {
        // The leading dot gives a hidden directory name on Unix-like listings.
        return getCacheDir(context, ".img");
    }

    /**
     * 获取url get方式缓存数据 缓存时间参照CACHE_TIME
     *
     * @param context 上下文
     * @param url     网址
     * @return 数据
     */
    public static String readUrlCache(Context context, String url) {
        return readUrlCache(context, getCacheDataDir(context), url, CACHE_TIME);
    }

    /**
     * 获取url get方式缓存数据
     *
     * @param context 上下文
     * @param url     网址
     * @param seconds 缓存时间，单位秒
     * @return 数据
     */
    public static String readUrlCache(Context context, String url, int seconds) {
        return readUrlCache(context, getCacheDataDir(context), url, seconds);
    }

    /**
     * 获取url get方式缓存数据
     *
     * @param context 上下文
     * @param url     网址
     * @param seconds 缓存时间，单位秒
     * @param distDir 缓存目录
     * @return 数据
     */
    public static String readUrlCache(Context context, String distDir, String url, int seconds) {
        String currResult = null;
        // A null URL or a non-positive window skips the cache and returns null, the same as a
        // miss.
        if (url != null && seconds > 0) {
            String urlCacheEnCode = getCacheEnCodeString(url);
            File cacheFile = new File(distDir + File.separator + urlCacheEnCode);
            if (cacheFile.exists() && cacheFile.isFile()) {
                // Age in milliseconds since the last write. With seconds = 600, a file written 5
                // minutes ago (300000 ms) is read, and one written 11 minutes ago (660000 ms) is
                // deleted.
                long cacheTime = System.currentTimeMillis() - cacheFile.lastModified();
                // A negative age means a modification time in the future, and such a file is
                // deleted too.
                if (cacheTime >= 0 && cacheTime <= seconds * 1000L) {
                    currResult = FileUtils.readTextFile(context, cacheFile);
                } else {
                    // -1 makes deleteDirAndFiles delete the file regardless of its age.
                    FileUtils.deleteDirAndFiles(context, cacheFile, -1);
                }
            }
        }
        return currResult;
    }

    /**
     * 缓存url地址的json
     *
     * @param url    网址
     * @param result 数据
     */
    public static void writeUrlCache(Context context, String url, String result) {
        writeUrlCache(context, getCacheDataDir(context), url, result);
    }

    /**
     * 缓存url地址的json
     *
     * @param url     网址
     * @param result  数据
     * @param distDir 缓存目录
     */
    public static void writeUrlCache(Context context, String distDir, String url, String result) {
        // Uses the same MD5 name as readUrlCache so the read finds this file. Overwriting replaces
        // the old content and refreshes the timestamp that starts the freshness window.
        String urlCacheEnCode = getCacheEnCodeString(url);
        File cacheFile = new File(distDir + File.separator + urlCacheEnCode);
        FileUtils.writeTextFile(context, result, cacheFile);
    }

    /**
     * url地址加密为MD5
     *
     * @param url 网址
     * @return MD5
     */
    public static String getCacheEnCodeString(String url) {
        String cachName = null;
        if (url != null) {
            // MD5 turns any URL into a fixed 32-character hex name, free of slashes and query
            // characters.
            cachName = MD5Utils.md5(url);
        }
        return cachName;
    }

    /**
     * 清空1天以前的缓存
     *
     * @param context 上下文
     */
    public static void clearCache(Context context) {
        clearCache(context, getCacheDir(context), EXPIRY_TIME);
    }

    /**
     * 清除缓存文件
     *
     * @param context 上下文
     * @param seconds 超过某个时间的文件
     */
    public static void clearCache(Context context, int seconds) {
        clearCache(context, getCacheDir(context), seconds);
    }

    /**
     * 清除缓存文件
     *
     * @param dir     需要清除的目录
     * @param seconds 超过某个时间的文件
     * @param context 上下文
     */
    public static void clearCache(Context context, String dir, int seconds) {
        File cacheFile = new File(dir);
        // Only files older than seconds are deleted. A directory disappears only if it has been
        // fully emptied; see deleteDirAndFiles.
        FileUtils.deleteDirAndFiles(context, cacheFile, seconds);
    }
}
