package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Picks the text shown for a failed or empty load.
 */
public class ErrorTipsUtils {
    /**
     * Messages of network exceptions (as EasyHttpRequest passes them on), which mean nothing to a
     * user.
     */
    private static final Pattern TECHNICAL = Pattern.compile(
            "(?i).*(exception|timeout|timed out|unable to resolve host|failed to connect|connection|socket|ssl|http response).*");

    /**
     * The message when it is one a user can read, else defaultTips; e.g. a server's "no more
     * goods" is kept, "timeout" becomes defaultTips.
     */
    public static String getTipString(Context context, String message, String defaultTips) {
        if (TextUtils.isEmpty(message) || TECHNICAL.matcher(message).matches()) {
            return defaultTips;
        }
        return message;
    }
}
