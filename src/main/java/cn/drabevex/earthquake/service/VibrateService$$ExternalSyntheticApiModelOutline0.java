/*
 * Static forwarders that call startForegroundService, startForeground with a foreground service
 * type, and registerReceiver with flags on the object given as the first argument, returning what
 * those calls return.
 */
package cn.drabevex.earthquake.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import cn.drabevex.easyandroid.EasyActivity;

public final /* synthetic */ class VibrateService$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ ComponentName startForegroundService(EasyActivity easyActivity, Intent intent) {
        return easyActivity.startForegroundService(intent);
    }

    /**
     * Passes i2 as the foreground service type to the service's own three-argument
     * startForeground.
     */
    public static /* synthetic */ void startForeground(VibrateService vibrateService, int i, Notification notification, int i2) {
        vibrateService.startForeground(i, notification, i2);
    }

    public static /* synthetic */ Intent registerReceiver(EasyActivity easyActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return easyActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }
}
