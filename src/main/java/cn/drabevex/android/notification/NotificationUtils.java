/*
 * Keeps the notification last-read time and unread count in preferences under fixed keys,
 * returning "" and 0 when nothing has been saved yet.
 */
package cn.drabevex.android.notification;

import android.content.Context;

import cn.drabevex.easyandroid.util.PreferencesUtils;

public class NotificationUtils {

    public static String getLastReadTime(Context context) {
        return PreferencesUtils.get(context,"notification_last_read_time", "");
    }

    public static int getUnReadQty(Context context) {
        return PreferencesUtils.get(context,"notification_un_read_qty", 0);
    }

    public static void setUnReadQty(Context context, int unReadQty) {
        PreferencesUtils.set(context,"notification_un_read_qty", unReadQty);
    }

}
