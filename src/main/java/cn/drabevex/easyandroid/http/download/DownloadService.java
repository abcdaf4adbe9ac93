/*
 * Runs downloads and notification taps as a started service. onStartCommand reads the url, dir,
 * fileName and autoOpen extras written by DownloadIntent, fills in defaults, and passes them to
 * download, which subscribes to the DownloadEvent stream from FileDownloadUtils.downloadFile and
 * turns each event into a toast, an event sent through AppAgentUtils and a notification tagged by
 * url. Notification taps come back as PendingIntents to this same service carrying type and action
 * extras, which the second branch of onStartCommand hands to EasyTypeAction.startAction.
 */
package cn.drabevex.easyandroid.http.download;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 下载服务
 */
public class DownloadService extends Service {

    /**
     * Returns null, so clients cannot bind; work arrives only through startService and
     * PendingIntents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Exceptions from either branch are logged instead of escaping onStartCommand.
        try {
            if (intent != null && intent.hasExtra("url")) {
                String url = BundleUtils.getExtra(intent, "url", "");
                // Empty or missing dir and fileName fall back to the cache file folder and the
                // name taken from the url.
                String dir = TextUtils.isEmpty(BundleUtils.getExtra(intent, "dir", "")) ? CacheUtils.getCacheFileDir(getBaseContext()) : BundleUtils.getExtra(intent, "dir", "");
                String fileName = TextUtils.isEmpty(BundleUtils.getExtra(intent, "fileName", "")) ? FileUtils.getFileName(url) : BundleUtils.getExtra(intent, "fileName", "");

                // Returning here also skips the type/action branch below for the same intent.
                if(ChannelUtils.isChannelGoogle(getBaseContext()) && fileName.endsWith("apk")){
                    // Google渠道不下载apk
                    return super.onStartCommand(intent, flags, startId);
                }

                // autoOpen defaults to true when the extra is absent.
                download(getApplicationContext(), url, dir, fileName, BundleUtils.getExtra(intent, "autoOpen", true));
            }

            // Runs independently of the url branch: an intent with both sets of extras downloads
            // and also performs its action. The retry and open notifications below send intents of
            // this shape.
            if (intent != null && intent.hasExtra("type") && intent.hasExtra("action")) {
                // Only intents carrying notificationClick are counted as notification taps.
                if (intent.hasExtra("notificationClick")) {
                    AppAgentUtils.onEvent(getApplicationContext(), "NOTIFICATION_CLICK", BundleUtils.getExtra(intent, "notificationClick", ""));
                }
                String title = BundleUtils.getExtra(intent, "title", "");
                String type = BundleUtils.getExtra(intent, "type", "");
                String action = BundleUtils.getExtra(intent, "action", "");
                String args = BundleUtils.getExtra(intent, "args", "");
                String appId = BundleUtils.getExtra(intent, "appid", "");
                String ghId = BundleUtils.getExtra(intent, "ghid", "");
                EasyTypeAction.startAction(getApplicationContext(), title, type, action, args, appId, ghId);
            }
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载文件并在通知栏显示进度
     *
     * @param context  后台服务上下文
     * @param url      下载地址
     * @param dir      存放地址
     * @param fileName 文件名
     * @param autoOpen 是否自动打开
     */
    private void download(final Context context, final String url, String dir, final String fileName, final boolean autoOpen) {
        // Without a network the request is dropped with no toast or notification.
        if (!NetworkUtils.isConnected(context)) {
            return;
        }

        // The Disposable is not stored; each emitted DownloadEvent goes to the first consumer and
        // a stream error to the second.
        FileDownloadUtils.downloadFile(context, url, dir, fileName)
                .subscribe(new Consumer<DownloadEvent>() {
                    // Last percentage shown, kept per download; starting at -1 makes the first
                    // progress event always post a notification.
                    int percent = -1;

                    @Override
                    public void accept(DownloadEvent downloadEvent) throws Throwable {
                        if(ChannelUtils.isChannelGoogle(context) && downloadEvent.file != null && downloadEvent.file.getName().endsWith("apk")){
                            // Google渠道不处理apk下载事件
                            return;
                        }

                        // Start: the update channel is created before the first notification is
                        // posted on it.
                        if (downloadEvent.code == 1) {
                            // The query string is cut for the event, e.g. .../a.apk?t=1 is
                            // reported as .../a.apk; a '?' at index 0 keeps the url whole.
                            AppAgentUtils.onEvent(context, "DOWNLOAD_START", url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url);
                            ToastUtils.show(context, getString(R.string.download_begin));
                            PushNotificationUtils.createNotificationChannel(
                                    context.getApplicationContext() != null ? context.getApplicationContext() : context,
                                    context.getPackageName() + ".update",
                                    context.getString(R.string.notification_channel_update));
                            // Progress and failure notifications for this download use the same
                            // url tag.
                            PushNotificationUtils.with(context).tag(url)
                                    .contentTitle(downloadEvent.file.getName()).contentText(getString(R.string.download_begin)).progress(100, 0)
                                    .channelId(getPackageName() + ".update").send();
                        } else if (downloadEvent.code == 2 && downloadEvent.total > 0) {
                            // Integer percent, e.g. progress 512 of total 2048 gives 51200 / 2048
                            // = 25; a notification is sent only when this number changes, so
                            // repeated events within one percent post nothing.
                            int percentCurr = (int) (downloadEvent.progress * 100 / downloadEvent.total);
                            if (percent != percentCurr) {
                                percent = percentCurr;
                                PushNotificationUtils.with(context).tag(url).contentTitle(downloadEvent.file.getName()).contentText(getString(R.string.download_going) + " " + percentCurr + "%").progress((int) downloadEvent.total, (int) downloadEvent.progress).channelId(getPackageName() + ".update").send();
                            }
                        } else if (downloadEvent.code == 3) {
                            // Failure: the tap intent returns to this service with type download
                            // and the url as action, and url.hashCode() as request code keeps one
                            // PendingIntent per url, with FLAG_UPDATE_CURRENT refreshing its
                            // extras.
                            PendingIntent pendingIntent = PendingIntent.getService(context, url.hashCode(), new Intent(context, DownloadService.class)
                                    .putExtra("title", android.R.attr.name)
                                    .putExtra("type", "download")
                                    .putExtra("action", url)
                                    .putExtra("args", ""), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            PushNotificationUtils.with(context).tag(url)
                                    .contentTitle(fileName).contentText(getString(R.string.download_failed)).contentIntent(pendingIntent)
                                    .actions(new NotificationCompat.Action(0, getString(R.string.download_click_to_retry), pendingIntent))
                                    .channelId(getPackageName() + ".update").send();
                        } else if (downloadEvent.code == 0) {
                            // Success: the same query-free url is reported.
                            AppAgentUtils.onEvent(context, "DOWNLOAD_SUCCESS", url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url);
                            ToastUtils.show(context, downloadEvent.file.getName() + getString(R.string.download_finish));
                            // With autoOpen the url-tagged notification is cancelled and the file
                            // is opened at once through EasyTypeAction with type file.
                            if (autoOpen) {
                                PushNotificationUtils.cancel(context, url);
                                EasyTypeAction.startAction(context, downloadEvent.file.getName(), "file", downloadEvent.file.toString());
                            } else {
                                // Otherwise a tap sends type file and the file path as action back
                                // to this service; the request code comes from the path.
                                PendingIntent pendingIntent = PendingIntent.getService(context, downloadEvent.file.toString().hashCode(), new Intent(context, DownloadService.class)
                                        .putExtra("title", android.R.attr.name)
                                        .putExtra("type", "file")
                                        .putExtra("action", downloadEvent.file.toString())
                                        .putExtra("args", ""), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                // Tagged by file path, unlike the url tag used during the
                                // download; the action label depends on whether the name ends with
                                // apk.
                                PushNotificationUtils.with(context).tag(downloadEvent.file.toString())
                                        .contentTitle(downloadEvent.file.getName()).contentText(getString(R.string.download_finish) + " 100%").progress(100, 100).contentIntent(pendingIntent)
                                        .actions(new NotificationCompat.Action(0, downloadEvent.file.getName().endsWith("apk") ? getString(R.string.download_click_to_install) : getString(R.string.download_click_to_open), pendingIntent))
                                        .channelId(getPackageName() + ".update").send();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A stream error gets the same retry notification as a code 3 event.
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        LogUtils.e(e, e.getMessage());
                        PendingIntent pendingIntent = PendingIntent.getService(context, url.hashCode(), new Intent(context, DownloadService.class)
                                .putExtra("title", android.R.attr.name)
                                .putExtra("type", "download")
                                .putExtra("action", url)
                                .putExtra("args", ""), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        PushNotificationUtils.with(context).tag(url)
                                .contentTitle(fileName).contentText(getString(R.string.download_failed)).contentIntent(pendingIntent)
                                .actions(new NotificationCompat.Action(0, getString(R.string.download_click_to_retry), pendingIntent))
                                .channelId(getPackageName() + ".update").send();
                    }
                });

    }

    /**
     * 创建下载intent生成器
     *
     * @return 下载intent生成器
     */
    public static DownloadIntent newDownloadIntent() {
        // Entry point for callers: build options on the returned DownloadIntent and call start.
        return new DownloadIntent();
    }

}
