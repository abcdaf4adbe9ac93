/*
 * Configures a signed, timestamped, nonce-carrying and encrypted POST to the token-creation
 * endpoint and returns it to the caller. Its parameters start from the base arguments from
 * ArgsParseUtils, with the item ID and original link added.
 */
package cn.drabevex.android.taotoken;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;

public class TaoTokenHttpClient {

    /**
     * 获取淘口令
     */
    public static EasyHttpPost createTaoToken(Context context, String itemId, String originalUrl) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        // A null or empty itemId is sent as an empty string.
        params.put("itemId", TextUtils.isEmpty(itemId) ? "": itemId);
        // String concatenation turns a null originalUrl into the text "null" instead of an empty
        // value.
        params.put("originalUrl", "" + originalUrl);
        EasyHttpPost request = (EasyHttpPost) EasyHttp.post(context)
                .url("/api/daogouCommon/createTaoToken")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true);
        return request;
    }

}
