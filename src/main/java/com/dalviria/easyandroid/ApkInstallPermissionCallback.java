/*
 * Handles the answer to the install-unknown-apps permission request for a local apk. On grant it
 * opens the file at action with an intent from FileIntentFactory, if some activity can handle it.
 * On denial from an EasyActivity it shows a dialog whose positive button replays the original
 * dispatch through RetryInstallListener and whose cancel posts a finished-download notification.
 * From any other context the notification is posted straight away. The five constructor values sit
 * in package-private final fields so RetryInstallListener can read them.
 */
package com.dalviria.easyandroid;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.helper.file.FileIntentFactory;
import com.dalviria.easyandroid.helper.system.ActivityChecks;
import com.dalviria.easyandroid.helper.system.NotificationHelper;
import com.dalviria.easyandroid.http.download.DownloadService;

import java.io.File;

class ApkInstallPermissionCallback implements PermissionHelper.PermissionCallback {
    final Context context;
    final String action;
    final String title;
    final String type;
    final String args;

    ApkInstallPermissionCallback(Context context, String action, String title, String type, String args) {
        this.context = context;
        this.action = action;
        this.title = title;
        this.type = type;
        this.args = args;
    }

    @Override
    public void onPermissionGranted(int requestCode, String[] perms) {
        Intent intent = FileIntentFactory.getOpenIntent(context, new File(action));
        // The availability check avoids ActivityNotFoundException when nothing on the device can
        // open the file.
        if (ActivityChecks.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, String[] perms) {
        if (context instanceof EasyActivity) {
            EasyAlertDialogFragment.newInstance()
                    .setTitle(R.string.easypermission_settings_dialog_title)
                    .setMessage(R.string.easypermission_install_dialog_message)
                    .setPositiveButton(R.string.easypermission_settings_dialog_ok, new RetryInstallListener(this))
                    .setCancelListener(new EasyAlertDialogFragment.EasyButtonListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int button) {
                            // Tapping the notification or its button starts DownloadService with
                            // type file and the same path and empty args. FLAG_IMMUTABLE is
                            // required for PendingIntents by apps targeting Android 12 and newer.
                            PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                                    new Intent(context, DownloadService.class).
                                            putExtra("title", title).
                                            putExtra("type", "file").
                                            putExtra("action", action).
                                            putExtra("args", ""), PendingIntent.FLAG_IMMUTABLE);

                            // The notification is tagged with the file path, shows full progress
                            // at 100 of 100, and goes to the package name plus ".update" channel.
                            // Its button reads install or open depending on whether the title ends
                            // in apk.
                            NotificationHelper.with(context).setTag(action).setContentTitle(title).setContentText(context.getString(R.string.download_finish) + " " + 100 + "%").
                                    setProgress(100, 100).setContentIntent(pendingIntent).addActions(new NotificationCompat.Action(0, title.endsWith("apk") ? context.getString(R.string.download_click_to_install) : context.getString(R.string.download_click_to_open), pendingIntent)).
                                    setChannelId(context.getPackageName() + ".update").show();

                        }
                    }).show((EasyActivity) context);
        } else {
            // Without an EasyActivity no dialog can be shown, so the same notification is posted
            // at once.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                    new Intent(context, DownloadService.class).
                            putExtra("title", title).
                            putExtra("type", "file").
                            putExtra("action", action).
                            putExtra("args", ""), PendingIntent.FLAG_IMMUTABLE);

            NotificationHelper.with(context).setTag(action).setContentTitle(title).setContentText(context.getString(R.string.download_finish) + " " + 100 + "%").
                    setProgress(100, 100).setContentIntent(pendingIntent).addActions(new NotificationCompat.Action(0, title.endsWith("apk") ? context.getString(R.string.download_click_to_install) : context.getString(R.string.download_click_to_open), pendingIntent)).
                    setChannelId(context.getPackageName() + ".update").show();
        }
    }
}
