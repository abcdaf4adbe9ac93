/*
 * Fluent builder that stores download options as Intent extras and starts DownloadService with
 * them. The extra keys "url", "dir", "fileName", "autoOpen" and "showNotification" must match what
 * the service reads. start checks first that a url was set and that the network is connected.
 */
package com.dalviria.easyandroid.http.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.NetworkUtils;
import com.dalviria.easyandroid.helper.ToastUtils;

public class DownloadIntent {

    private Intent intent;

    public DownloadIntent() {
        intent = new Intent();
    }

    public DownloadIntent autoOpen(boolean autoOpen) {
        // Stored as a boolean. The service also treats a String extra "0" as false and defaults to
        // true when the extra is absent.
        intent.putExtra("autoOpen", autoOpen);
        return this;
    }

    public DownloadIntent dir(String dir) {
        intent.putExtra("dir", dir);
        return this;
    }

    public DownloadIntent fileName(String fileName) {
        intent.putExtra("fileName", fileName);
        return this;
    }

    public DownloadIntent showNotification(boolean showNotification) {
        intent.putExtra("showNotification", showNotification);
        return this;
    }

    public void start(Context context) {
        // Each failed check shows a toast, logs a warning and returns without starting the
        // service.
        if (TextUtils.isEmpty(intent.getStringExtra("url"))) {
            ToastUtils.showToast(context, "url is empty");
            EasyLog.logWarning("extra url is empty");
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.showToast(context, R.string.tips_no_network);
            EasyLog.logWarning("network is not connected");
            return;
        }
        // Set here, so the same Intent can be filled in any order before start.
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }

    public DownloadIntent url(String url) {
        // Required: without it start refuses to run.
        intent.putExtra("url", url);
        return this;
    }
}
