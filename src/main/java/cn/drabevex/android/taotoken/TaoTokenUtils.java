/*
 * Builds share text for a goods item from one of four format templates read from app config.
 * Whether a token is given and whether the item has a coupon pick the template, and each template
 * gets a matching argument list. A null context or goods yields an empty string.
 */
package cn.drabevex.android.taotoken;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;

public class TaoTokenUtils {

    public static String getTaoTokenTemplateInfo(Context context, Goods goods, String taoToken) {
        if(context == null || goods == null) {
            return "";
        }
        // With a token, a positive coupon value picks info1 with five arguments: coupon value,
        // name, sale price, couponed price and token. A coupon value of 0 or below picks info2
        // with name, price and token.
        if(!TextUtils.isEmpty(taoToken)) {
            if(goods.getCouponValue() > 0) {
                return String.format(ConfigUtils.getConfig(context, "taotoken_template_info1"), GoodsUtils.getCouponValue(goods), goods.getGoodsName(), GoodsUtils.getSalePrice(goods), GoodsUtils.getCouponedPrice(goods), taoToken);
            }else {
                return String.format(ConfigUtils.getConfig(context, "taotoken_template_info2"), goods.getGoodsName(), GoodsUtils.getSalePrice(goods), taoToken);
            }
        }else {
            // Without a token, the same coupon split uses info3 and info4, dropping the token
            // argument. String.format throws if a template has more placeholders than these
            // arguments, and ignores extra arguments.
            if(goods.getCouponValue() > 0) {
                return String.format(ConfigUtils.getConfig(context, "taotoken_template_info3"), GoodsUtils.getCouponValue(goods), goods.getGoodsName(), GoodsUtils.getSalePrice(goods), GoodsUtils.getCouponedPrice(goods));
            }else {
                return String.format(ConfigUtils.getConfig(context, "taotoken_template_info4"), goods.getGoodsName(), GoodsUtils.getSalePrice(goods));
            }
        }
    }

}
