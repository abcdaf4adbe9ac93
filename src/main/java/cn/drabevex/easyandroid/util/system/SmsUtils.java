/*
 * Sends a text message directly through the default SmsManager, or opens the messaging app with
 * the body filled in and no recipient.
 */
package cn.drabevex.easyandroid.util.system;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * 短信
 */
public class SmsUtils {
    /**
     * 发送短信
     *
     * @param context
     * @param content 短信内容
     * @param number  短信接收号码
     */
    public static void sendSms(Context context, String content, String number) {
        SmsManager sms = SmsManager.getDefault();
        // This broadcast is the sent callback for each part; it carries an empty intent and
        // request code 0.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // Content of 70 characters or more is split by divideMessage, and each part goes out as a
        // separate message to the same number.
        if (content.length() >= 70) {
            ArrayList<String> list = sms.divideMessage(content);
            for (String text : list) {
                sms.sendTextMessage(number, null, text, pi, null);
            }
        } else {
            sms.sendTextMessage(number, null, content, pi, null);
        }
    }

    /**
     * 打开短信应用，并将短信内容添加好
     *
     * @param context
     * @param smsBody 短信内容
     */
    public static void openSmsActivity(Context context, String smsBody) {
        // The bare "smsto:" URI names no recipient, so the user chooses one in the opened app.
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", smsBody);
        context.startActivity(it);
    }
}
