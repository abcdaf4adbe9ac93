/*
 * Parses an HTML string into a Spanned, using the one-argument Html.fromHtml below API 24 and
 * FROM_HTML_MODE_COMPACT from API 24 on.
 */
package cn.drabevex.easyandroid.util.character;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * html解析工具
 */

public class HtmlUtils {

    /**
     * 解析html文本
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(source);
        }
        return Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT);
    }
}
