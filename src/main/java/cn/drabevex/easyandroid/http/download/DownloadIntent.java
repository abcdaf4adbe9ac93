/*
 * Collects download options as extras on one Intent and starts DownloadService with it. The extra
 * keys must match those DownloadService reads; setters overwrite earlier values for the same key
 * and return this for chaining.
 */
package cn.drabevex.easyandroid.http.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;

/**
 * 下载启动意图生成器
 */
public class DownloadIntent {
    /**
     * 下载意图
     */
    private Intent intent;

    /**
     * 下载意图生成器
     */
    public DownloadIntent() {
        intent = new Intent();
    }

    /**
     * 下载地址
     *
     * @param url 下载地址
     * @return 下载意图生成器
     */
    public DownloadIntent url(String url) {
        intent.putExtra("url", url);
        return this;
    }

    /**
     * 下载文件文档名称
     *
     * @param fileName 文档名
     * @return 下载意图生成器
     */
    public DownloadIntent fileName(String fileName) {
        // An empty or unset name makes DownloadService derive it from the url.
        intent.putExtra("fileName", fileName);
        return this;
    }

    /**
     * 下载目录
     *
     * @param dir 下载目录
     * @return 下载意图生成器
     */
    public DownloadIntent dir(String dir) {
        // An empty or unset dir makes DownloadService fall back to its cache file folder.
        intent.putExtra("dir", dir);
        return this;
    }

    /**
     * 是否显示通知栏
     *
     * @param showNotification 是否显示通知栏
     * @return 下载意图生成器
     */
    public DownloadIntent showNotification(boolean showNotification) {
        intent.putExtra("showNotification", showNotification);
        return this;
    }

    /**
     * 下载完是否自动打开
     *
     * @param autoOpen 下载完是否自动打开
     * @return 下载意图生成器
     */
    public DownloadIntent autoOpen(boolean autoOpen) {
        // DownloadService treats a missing autoOpen as true.
        intent.putExtra("autoOpen", autoOpen);
        return this;
    }

    /**
     * 启动下载服务
     */
    public void start(Context context) {
        // A null or empty url stops here with a toast and a log, and the service is never started.
        if (TextUtils.isEmpty(BundleUtils.getExtra(intent, "url", ""))) {
            ToastUtils.show(context, "url is empty");
            LogUtils.e("extra url is empty");
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, R.string.tips_no_network);
            LogUtils.e("network is not connected");
            return;
        }

        // setClass fills in the component on the same Intent, so calling start again reuses every
        // extra set so far.
        context.startService(intent.setClass(context, DownloadService.class));
    }
}
