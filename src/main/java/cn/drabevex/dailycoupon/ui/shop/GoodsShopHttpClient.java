/*
 * Builds the POST request for one page of a shop's goods, starting from
 * ArgsParseUtils.parseArgs(context) and adding the filter and paging fields as strings.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;

public class GoodsShopHttpClient {
    public static EasyHttpPost shopGoodsList(Context context, String goodsType, String sortType, String shopId, int count, int page){
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        // hasCoupon is "1" only for goodsType "coupon", otherwise "0"; values are concatenated
        // with "", so a null argument is sent as the text "null".
        params.put("hasCoupon", TextUtils.equals(goodsType, "coupon")?"1":"0");
        params.put("goodsType", goodsType + "");
        params.put("sortType", sortType + "");
        params.put("shopId", shopId + "");
        params.put("count", count + "");
        // Page numbers below 1 are clamped, e.g. 0 or -2 are sent as "1".
        params.put("page", page < 1 ? "1" : page + "");
        return EasyHttp.post(context).url("/api/daogouGoods/shopGoodsList").params(params);
    }
}
