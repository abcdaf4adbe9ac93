/*
 * Turns the app's current resource locale into a short language tag, and uses the JVM default
 * locale when the configuration has none.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtils {

    /**
     * The UI language as language or language-COUNTRY, e.g. "en", "zh", "zh-CN", "zh-TW".
     */
    public static String getLanguage(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From API 24 the configuration holds a locale list whose first entry is the preferred
        // one. Older versions have only the single locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? language : language + "-" + country;
    }
}
