/*
 * Runs file downloads as a started service and also handles taps on its own notifications.
 * onStartCommand reads the url, dir and file name from the intent, rejects names that resolve
 * outside the dir, and calls download. download subscribes to FileDownloadUtils.downloadFile and
 * turns each DownloadEvent, by its code, into toasts, analytics events and notification updates.
 * Retry and open notifications carry PendingIntents back to this same service with "type" and
 * "action" extras, which the second branch of onStartCommand passes to EasyTypeAction. Any
 * exception in either branch is only logged.
 */
package com.dalviria.easyandroid.http.download;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.NetworkUtils;
import com.dalviria.easyandroid.helper.ToastUtils;
import com.dalviria.easyandroid.helper.file.CacheDirUtils;
import com.dalviria.easyandroid.helper.file.FileIntentFactory;
import com.dalviria.easyandroid.helper.app.AppInfoUtils;
import com.dalviria.easyandroid.helper.app.NotificationHelper;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.util.umeng.UmengAnalytics;

import java.io.File;
import java.io.IOException;

import io.reactivex.rxjava3.functions.Consumer;

public class DownloadService extends Service {

    @SuppressLint("CheckResult")
    private void download(final Context context, final String url, final String dir, final String destFileName, final boolean autoOpen) {
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        FileDownloadUtils.downloadFile(context, url, dir, destFileName)
                .subscribe(new Consumer<DownloadEvent>() {
                    // Starts at -1, so the first progress event always updates the notification.
                    // The value is per subscription because each download gets its own Consumer.
                    int percent = -1;

                    @Override
                    public void accept(@NonNull DownloadEvent downloadEvent) throws Throwable {
                        // APK downloads are not shown on the google channel
                        if ("google".equalsIgnoreCase(AppInfoUtils.getMetaData(getBaseContext(), "UMENG_CHANNEL"))) {
                            if (downloadEvent.file.getName().endsWith("apk")) {
                                return;
                            }
                        }
                        if (downloadEvent.code == 1) {
                            // Strips the query for analytics, so "host/f.apk?v=2" is logged as
                            // "host/f.apk". indexOf > 0 leaves a url that starts with "?" whole.
                            UmengAnalytics.onEvent(context, "DOWNLOAD_START", (url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url));
                            ToastUtils.showToast(context,getString(R.string.download_begin));
                            // Tagged with the url, so the later progress and failure notifications
                            // for this url use the same tag.
                            NotificationHelper.create(context)
                                    .setTag(url)
                                    .setTitle(downloadEvent.file.getName())
                                    .setContentText(getString(R.string.download_begin))
                                    .setProgress(100, 0)
                                    .setChannelId(getPackageName() + ".update")
                                    .show();
                        } else if (downloadEvent.code == 2) {
                            // Multiplies before dividing in long arithmetic, so 512 of 2048 bytes
                            // gives 25. total must be nonzero here, or the division throws.
                            int newPercent = (int) (downloadEvent.progress * 100 / downloadEvent.total);
                            // Only whole-percent changes re-post the notification. That caps
                            // updates at about 101 per download instead of one per chunk.
                            if (percent != newPercent) {
                                percent = newPercent;
                                NotificationHelper.create(context)
                                        .setTag(url)
                                        .setTitle(downloadEvent.file.getName())
                                        .setContentText(getString(R.string.download_going) + " " + newPercent + "%")
                                        .setProgress((int) downloadEvent.total, (int) downloadEvent.progress)
                                        .setChannelId(getPackageName() + ".update")
                                        .show();
                            }
                        } else if (downloadEvent.code == 3) {
                            // The request code is the url hash, so FLAG_UPDATE_CURRENT reuses one
                            // PendingIntent per url. The "download" type with the url as action is
                            // what onStartCommand hands to EasyTypeAction on tap.
                            PendingIntent intent = PendingIntent.getService(context, url.hashCode(),
                                    new Intent(context, DownloadService.class)
                                            .putExtra("title", android.R.attr.name)
                                            .putExtra("type", "download")
                                            .putExtra("action", url)
                                            .putExtra("args", ""),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            NotificationHelper.create(context)
                                    .setTag(url)
                                    .setTitle(downloadEvent.file.getName())
                                    .setContentText(getString(R.string.download_failed))
                                    .setContentIntent(intent)
                                    .setActions(new NotificationCompat.Action(0, getString(R.string.download_click_to_retry), intent))
                                    .setChannelId(getPackageName() + ".update")
                                    .show();
                        } else if (downloadEvent.code == 0) {
                            UmengAnalytics.onEvent(context, "DOWNLOAD_SUCCESS", (url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url));
                            ToastUtils.showToast(context,  downloadEvent.file.getName() + getString(R.string.download_finish));
                            if (autoOpen) {
                                // Cancels the url-tagged progress notification before opening the
                                // file as type "file".
                                NotificationHelper.cancel(context, url);
                                EasyTypeAction.startAction(context, downloadEvent.file.getName(), "file", downloadEvent.file.toString());
                            } else {
                                // Keyed and tagged by the file path rather than the url, so a tap
                                // opens this exact file through EasyTypeAction.
                                PendingIntent intent = PendingIntent.getService(context, downloadEvent.file.toString().hashCode(),
                                        new Intent(context, DownloadService.class)
                                                .putExtra("title", android.R.attr.name)
                                                .putExtra("type", "file")
                                                .putExtra("action", downloadEvent.file.toString())
                                                .putExtra("args", ""),
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                NotificationHelper.create(context)
                                        .setTag(downloadEvent.file.toString())
                                        .setTitle(downloadEvent.file.getName())
                                        .setContentText(getString(R.string.download_finish) + " 100%")
                                        .setProgress(100, 100)
                                        .setContentIntent(intent)
                                        .setActions(new NotificationCompat.Action(0, (downloadEvent.file.getName().endsWith("apk")) ? getString(R.string.download_click_to_install) : getString(R.string.download_click_to_open), intent))
                                        .setChannelId(getPackageName() + ".update")
                                        .show();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) throws Throwable {
                        EasyLog.logError(e, e.getMessage());

                        // Error path for the download stream itself. It builds the same url-keyed
                        // retry intent as code 3 and uses destFileName as the title, since no
                        // DownloadEvent carries a file here.
                        PendingIntent intent = PendingIntent.getService(context, url.hashCode(),
                                new Intent(context, DownloadService.class)
                                        .putExtra("title", android.R.attr.name)
                                        .putExtra("type", "download")
                                        .putExtra("action", url)
                                        .putExtra("args", ""),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationHelper.create(context)
                                .setTag(url)
                                .setTitle(destFileName)
                                .setContentText(getString(R.string.download_failed))
                                .setContentIntent(intent)
                                .setActions(new NotificationCompat.Action(0, getString(R.string.download_click_to_retry), intent))
                                .setChannelId(getPackageName() + ".update")
                                .show();
                    }
                });
    }

    /**
     * Entry point for callers. The returned builder fills the extras and starts this service.
     */
    public static DownloadIntent newDownloadIntent() {
        return new DownloadIntent();
    }

    /**
     * Canonicalizes both paths and walks up from the resolved file's parent until it reaches the
     * base or the root. With base d, "sub/a.apk" has parent d/sub, then d, so the result is true.
     * "../a.apk" starts at d's parent and never meets d, so the result is false. Canonicalization
     * can throw IOException, which onStartCommand's catch logs.
     */
    private static boolean isInsideDir(String dir, String fileName) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File parent = new File(base, fileName).getCanonicalFile().getParentFile();
        while (parent != null) {
            if (parent.equals(base)) {
                return true;
            }
            parent = parent.getParentFile();
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The download branch and the notification-tap branch are independent, so one intent
            // may trigger both.
            if (intent != null && intent.hasExtra("url")) {
                String url = intent.getStringExtra("url");
                // An empty or missing dir falls back to CacheDirUtils' default, and a missing file
                // name is derived from the url.
                String dir = TextUtils.isEmpty(intent.getStringExtra("dir")) ? CacheDirUtils.getDefaultDir(getBaseContext()) : intent.getStringExtra("dir");
                String destFileName = TextUtils.isEmpty(intent.getStringExtra("fileName")) ? FileIntentFactory.getFileNameFromUrl(url) : intent.getStringExtra("fileName");
                // A null name skips the containment check.
                if (destFileName != null && !isInsideDir(dir, destFileName)) {
                    EasyLog.logWarning("file name leaves the download dir");
                    return super.onStartCommand(intent, flags, startId);
                }
                if ("google".equalsIgnoreCase(AppInfoUtils.getMetaData(getBaseContext(), "UMENG_CHANNEL"))) {
                    if (destFileName.endsWith("apk")) {
                        return super.onStartCommand(intent, flags, startId);
                    }
                }
                download(getApplicationContext(),
                        url,
                        dir,
                        destFileName,
                        TextUtils.equals(intent.getStringExtra("autoOpen"), "0") ? false : intent.getBooleanExtra("autoOpen", true)
                );
            }

            // Handles taps from this service's retry and open notifications, and any other intent
            // carrying "type" and "action". An optional "notificationClick" value is reported
            // before the action runs.
            if (intent != null && intent.hasExtra("type") && intent.hasExtra("action")) {
                if (intent.hasExtra("notificationClick")) {
                    UmengAnalytics.onEvent(getApplicationContext(), "NOTIFICATION_CLICK", intent.getStringExtra("notificationClick"));
                }
                EasyTypeAction.startActionWithArgs(getApplicationContext(), intent.getStringExtra("title"), intent.getStringExtra("type"), intent.getStringExtra("action"), intent.getStringExtra("args"));
            }
        } catch (Exception e) {
            EasyLog.logError(e, e.getMessage());
        }
        // Returns the base Service start mode for every intent, including rejected ones.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported.
        return null;
    }
}
