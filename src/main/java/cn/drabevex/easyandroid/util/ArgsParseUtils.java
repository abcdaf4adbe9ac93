/*
 * Turns a query-style string such as a=1&b=2 into a key/value map. The string is either given
 * directly or read from the "args" extra of an Activity's intent. parseArgs(String) splits it on
 * "&" and passes each piece to parseItem. parseItem splits a piece on its first "=", URL-decodes
 * the value and stores it in the shared map.
 */
package cn.drabevex.easyandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

public class ArgsParseUtils {

    /**
     * 解析Activity的参数变量
     *
     * @param context
     * @return
     */
    public static ArrayMap<String, String> parseArgs(Context context) {
        // A non-Activity context, a missing intent or a missing "args" extra each give a new empty
        // map.
        if (context != null && context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null && intent.hasExtra("args")) {
                return ArgsParseUtils.parseArgs(BundleUtils.getExtra(intent, "args", ""));
            }
        }
        return new ArrayMap<String, String>();
    }

    /**
     * 解析类似于 a=1&b=2&c=3 这样的字符串参数
     *
     * @param args
     * @return
     */
    public static ArrayMap<String, String> parseArgs(String args) {
        // A later duplicate key overwrites the earlier one, so "a=1&a=2" maps a to "2". Empty
        // pieces, as in "a=1&&b=2", are skipped by parseItem.
        ArrayMap<String, String> map = new ArrayMap<>();
        if (!TextUtils.isEmpty(args)) {
            if (args.contains("&")) {
                String[] argsArr = args.split("&");
                for (int i = 0; i < argsArr.length; i++) {
                    parseItem(map, argsArr[i]);
                }
            } else {
                parseItem(map, args);
            }
        }
        return map;
    }

    private static void parseItem(Map<String, String> map, String item) {
        // Pieces with no "=" are dropped, so "flag&a=1" keeps only a.
        if (!TextUtils.isEmpty(item) && item.contains("=")) {
            // Splitting on the first "=" only keeps the rest of the value, so "a=b=c" stores
            // "b=c" under "a".
            String[] itemArr = item.split("=", 2);
            if (itemArr.length > 1) {
                String value = "";
                try {
                    // A "%" that is not followed by two hex digits is escaped first, so URLDecoder
                    // does not reject it. For example, "50%off" becomes "50%25off" and decodes
                    // back to "50%off". A "+" decodes to a space. The key is stored without
                    // decoding.
                    value = URLDecoder.decode(itemArr[1].replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // Empty values and "null" in any letter case are both stored as "", so "a=NULL"
                // maps a to "".
                map.put(itemArr[0], (TextUtils.isEmpty(value) || TextUtils.equals(value.toLowerCase(Locale.US), "null")) ? "" : value);
            } else if (itemArr.length > 0) {
                // Items like "a=" yield an empty value above; this branch stores only the key.
                map.put(itemArr[0], "");
            }
        }
    }

}
