/*
 * Builds POST requests for the special list and for one page of a special's goods. Each starts
 * from ArgsParseUtils.parseArgs(context), adds its own fields as strings and returns the request
 * for the caller to observe.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;

public class SpecialHttpClient {

    /**
     * Only count and page are added, and a page below 1 is sent as "1".
     */
    public static EasyHttpPost specialList(Context context, int count, int page){
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("count", count + "");
        params.put("page", page < 1 ? "1" : page + "");
        return EasyHttp.post(context).url("/api/daogouGoods/specialList").params(params);
    }

    public static EasyHttpPost specialGoodsList(Context context, String goodsType, String sortType, String specialId, String specialTab, int count, int page){
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        // hasCoupon is "1" only when goodsType is "coupon"; concatenation with "" sends a null
        // argument as the text "null".
        params.put("hasCoupon", TextUtils.equals(goodsType, "coupon")?"1":"0");
        params.put("goodsType", goodsType + "");
        params.put("sortType", sortType + "");
        params.put("specialId", specialId + "");
        // specialId and specialTab are the two halves of a local sort-tab tag and are always sent
        // together.
        params.put("specialTab", specialTab + "");
        params.put("count", count + "");
        // Page 0 or below is clamped to "1".
        params.put("page", page < 1 ? "1" : page + "");
        return EasyHttp.post(context).url("/api/daogouGoods/specialGoodsList").params(params);
    }
}
