/*
 * Builds POST requests for the category list and for one category's goods page, each starting from
 * the shared arguments ArgsParseUtils returns for the context.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;

public class CategoryHttpClient {
    public static EasyHttpPost categoryList(Context context) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(context);
        return EasyHttp.post(context)
                .url("/api/daogouGoods/virtualCategoryList")
                .params(args)
                .cacheTime(24 * 60 * 60);
    }
    
    public static EasyHttpPost categoryGoodsList(Context context, String goodsType, String sortType, String categoryId, int count, int page) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(context);
        // hasCoupon is "1" only for the goods type "coupon", which CategoryGoodsListFragment
        // always sends.
        args.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        args.put("goodsType", goodsType + "");
        // The + "" turns a null argument into the string "null".
        args.put("sortType", sortType + "");
        args.put("categoryId", categoryId + "");
        args.put("count", count + "");
        // Pages below 1 are sent as 1, so 0 or -2 both become "1".
        args.put("page", page >= 1 ? page + "" : "1");
        return EasyHttp.post(context).url("/api/daogouGoods/virtualCategoryGoodsList").params(args);
    }
}
