/*
 * Builds a POST request for the special-list endpoint, starting from the default arguments
 * ArgsParseUtils derives from the context, then adding count and page; the request is returned
 * unsent.
 */
package cn.drabevex.android.special;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;

public class SpecialHttpClient {
    public static EasyHttpPost specialList(final Context context, int count, int page) {
        final ArrayMap<String, String> defaultParams = ArgsParseUtils.parseArgs(context);
        defaultParams.put("count", "" + count);
        // Pages below 1 are clamped, so page 0 or -3 sends "1".
        defaultParams.put("page", page < 1 ? "1" : "" + page);
        return ((EasyHttpPost) EasyHttp.post(context)
                .url("/api/daogouGoods/specialList"))
                .params(defaultParams);
    }
}
