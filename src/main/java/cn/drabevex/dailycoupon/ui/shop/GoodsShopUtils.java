/*
 * Formats one shop score line as a span of label, value and trailing space, choosing the DSR,
 * service or shipping score by type.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.content.Context;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.character.Spanny;

public class GoodsShopUtils {
    public static Spanny getShopScoreDesc(Context context, Shop goodsShop, int type) {
        // A type outside 1..3 falls back to 1, so 0 or 4 produce the DSR line.
        if(type > 3 || type < 1) {
            type = 1;
        }
        Spanny spanny = new Spanny();
        if(type == 1) {
            spanny.append(context.getString(R.string.goods_detail_shop_dsr)).append(" ");
            // Only positive scores are printed, e.g. 4.8 gives "label 4.8 " and zero or negative
            // gives "label - "; each branch reads goodsShop, so it must be non-null.
            if(goodsShop.getDsrScore() > 0) {
                spanny.append(Double.toString(goodsShop.getDsrScore())).append(" ");
            } else {
                spanny.append("-").append(" ");
            }
        }
        if(type == 2) {
            spanny.append(context.getString(R.string.goods_detail_shop_service)).append(" ");
            if(goodsShop.getServiceScore() > 0) {
                spanny.append(Double.toString(goodsShop.getServiceScore())).append(" ");
            } else {
                spanny.append("-").append(" ");
            }
        }
        if(type == 3) {
            spanny.append(context.getString(R.string.goods_detail_shop_ship)).append(" ");
            if(goodsShop.getShipScore() > 0) {
                spanny.append(Double.toString(goodsShop.getShipScore())).append(" ");
            } else {
                spanny.append("-").append(" ");
            }
        }
        // Because type was clamped, exactly one branch ran, and the span holds one label and one
        // value.
        return spanny;
    }
}
