/*
 * Formats goods prices and sales quantities and builds small styled label chips for goods and shop
 * rows, as Spanny text with a 0.9 size span plus a rounded background or border span. All price
 * helpers end in formatPrice, which rounds to two decimals and trims trailing zeros. When its
 * condition fails, each chip builder returns an empty Spanny, so callers can append the results
 * one after another. Each chip it does produce is followed by a space. A goods item counts as
 * presale only when both the deposit and the presale discount fee are positive, and this test is
 * the same in getCouponedPrice, getPriceTips and both presale chips.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.shop.Shop;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.LanguageUtils;
import cn.drabevex.easyandroid.util.textstyle.RadiusBackgroundColorSpan;
import cn.drabevex.easyandroid.util.textstyle.RadiusBorderColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoodsUtils {

    /**
     * Counts of 10000 or more are shown in units of ten thousand, but only for the zh, zh-CN,
     * zh-HK and zh-TW languages; for example, 12345 in zh gives "1.23万", and zh-HK and zh-TW use
     * the traditional character. Every other language, and any count below 10000, returns the
     * plain integer.
     */
    public static String formatQty(Context context, int qty) {
        if (qty >= 10000) {
            String language = LanguageUtils.getLanguage(context);
            if (TextUtils.equals(language, "zh")) {
                return formatPrice((double) qty / 10000) + "万";
            } else if (TextUtils.equals(language, "zh-CN")) {
                return formatPrice((double) qty / 10000) + "万";
            } else if (TextUtils.equals(language, "zh-HK")) {
                return formatPrice((double) qty / 10000) + "萬";
            } else if (TextUtils.equals(language, "zh-TW")) {
                return formatPrice((double) qty / 10000) + "萬";
            }
        }
        return qty + "";
    }

    public static String formatPrice(double price) {
        // Locale.CHINA keeps '.' as the decimal separator so the regexes below match. Example:
        // 3.456 becomes "3.46", 12.5 becomes "12.50" then "12.5", and 12.0 becomes "12.00", then
        // "12.", then "12".
        String priceString = String.format(Locale.CHINA, "%.2f", price);
        if (priceString.indexOf(".") > 0) {
            priceString = priceString.replaceAll("0+?$", "");//去掉后面无用的零
            priceString = priceString.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return priceString;
    }

    public static String getSalePrice(Goods goods) {
        if (goods != null) {
            // A non-positive sale price is shown as 0; null goods gives "".
            double sale = goods.getSalePrice() > 0 ? goods.getSalePrice() : 0;
            return formatPrice(sale);
        }
        return "";
    }

    public static String getCouponedPrice(Goods goods) {
        if (goods != null) {
            // Negative sale price or coupon values count as 0. Example: sale 100 minus coupon 20
            // gives 80. If the coupon is equal to or larger than the price, the raw sale price is
            // used instead: sale 10 with coupon 15 shows 10.
            double couponPrice = (goods.getSalePrice() > 0 ? goods.getSalePrice() : 0) - (goods.getCouponValue() > 0 ? goods.getCouponValue() : 0);
            if (!(couponPrice > 0)) {
                couponPrice = goods.getSalePrice();
            }
            // For presale goods the presale discount fee is also subtracted, clamped at 0; for
            // example, 80 with a fee of 30 gives 50.
            if (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) {
                couponPrice = couponPrice - (goods.getPresale_discount_fee() > 0 ? goods.getPresale_discount_fee() : 0);
                if (!(couponPrice > 0)) {
                    couponPrice = 0;
                }
            }
            return formatPrice(couponPrice);
        }
        return "";
    }

    public static String getPriceTips(Context context, Goods goods) {
        // Label priority is presale first, then coupon, then plain sale price; null goods falls
        // through to the sale-price label.
        if (goods != null && goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) {
            return context.getString(R.string.goods_detail_presale_price);
        } else if (goods != null && goods.getCouponValue() > 0) {
            return context.getString(R.string.goods_detail_couponed_price);
        }
        return context.getString(R.string.goods_detail_sale_price);
    }

    public static Spanny getPreSaleSpanny(Context context, Goods goods) {
        if (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) {
            return new Spanny(context.getString(R.string.goods_list_item_presale),
                    new RelativeSizeSpan(0.9f),
                    new RadiusBackgroundColorSpan(10, Color.parseColor("#F63DFF"))).append(" ");
        }
        return new Spanny();
    }

    public static Spanny getPreSaleDescSpanny(Context context, Goods goods) {
        if (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) {
            // The presale discount chip is always added for presale goods; a second chip is
            // appended only when getYsyl_tlj_face is positive.
            Spanny spanny = new Spanny(context.getString(R.string.goods_list_item_presale_discount) + formatPrice(goods.getPresale_discount_fee()),
                    new RelativeSizeSpan(0.9f),
                    new RadiusBorderColorSpan(10, Color.parseColor("#F63DFF"))).append(" ");
            if (goods.getYsyl_tlj_face() > 0) {
                spanny.append(context.getString(R.string.goods_list_item_presale_ysyl) + formatPrice(goods.getYsyl_tlj_face()),
                        new RelativeSizeSpan(0.9f),
                        new RadiusBorderColorSpan(10, Color.parseColor("#F63DFF"))).append(" ");
            }
            return spanny;
        }
        return new Spanny();
    }

    public static Spanny getActivitySpanny(Context context, Goods goods) {
        if (goods.getActivityType() == 2) {
            return new Spanny(context.getString(R.string.goods_list_item_activity_type_2),
                    new RelativeSizeSpan(0.9f),
                    new RadiusBackgroundColorSpan(10, Color.parseColor("#FC353A"))).append(" ");
        } else if (goods.getActivityType() == 3) {
            return new Spanny(context.getString(R.string.goods_list_item_activity_type_3),
                    new RelativeSizeSpan(0.9f),
                    new RadiusBackgroundColorSpan(10, Color.parseColor("#D41632"))).append(" ");
        }
        return new Spanny();
    }

    public static Spanny getActivityDescSpanny(Context context, Goods goods) {
        // Activity types 2 and 3 get one border chip in their own fixed colour; any other type, or
        // an empty description, gives an empty Spanny.
        if (goods.getActivityType() == 2 && !TextUtils.isEmpty(goods.getActivityDesc())) {
            return new Spanny(goods.getActivityDesc(),
                    new RelativeSizeSpan(0.9f),
                    new RadiusBorderColorSpan(10, Color.parseColor("#FC353A"))).append(" ");
        } else if (goods.getActivityType() == 3 && !TextUtils.isEmpty(goods.getActivityDesc())) {
            return new Spanny(goods.getActivityDesc(),
                    new RelativeSizeSpan(0.9f),
                    new RadiusBorderColorSpan(10, Color.parseColor("#D41632"))).append(" ");
        } else if (goods.getActivityType() == 4 && !TextUtils.isEmpty(goods.getActivityDesc())) {
            // For type 4 the trimmed description is split into one chip per piece. Example: "A|B"
            // gives chips A and B, but "A|B C" splits only on the space, giving "A|B" and "C".
            // With neither separator the whole text becomes one chip.
            String[] activityDescArr = null;
            if (goods.getActivityDesc().trim().contains("|")) {
                activityDescArr = goods.getActivityDesc().trim().split("\\|");
            }
            // a space separator takes precedence over "|"
            if (goods.getActivityDesc().trim().contains(" ")) {
                activityDescArr = goods.getActivityDesc().trim().split(" ");
            }
            if (activityDescArr != null && activityDescArr.length > 0) {
                Spanny spanny = new Spanny();
                for (String desc : activityDescArr) {
                    spanny.append(desc,
                            new RelativeSizeSpan(0.9f),
                            new RadiusBorderColorSpan(10, ContextCompat.getColor(context, R.color.easy_action_color)))
                            .append(" ");
                }
                return spanny;
            } else {
                return new Spanny(goods.getActivityDesc(),
                        new RelativeSizeSpan(0.9f),
                        new RadiusBorderColorSpan(10, ContextCompat.getColor(context, R.color.easy_action_color)))
                        .append(" ");
            }
        }
        return new Spanny();
    }

    public static Spanny getItemMarketTypeSpanny(Context context, Goods goods) {
        // The colour resource is chosen by name: goods_detail_type_1 when the market type equals
        // the literal compared here, otherwise goods_detail_type_0.
        if (!TextUtils.isEmpty(goods.getItemMarketType())) {
            return new Spanny(goods.getItemMarketType(),
                    new RelativeSizeSpan(0.9f),
                    new RadiusBackgroundColorSpan(10, ContextCompat.getColor(context, ResourceUtils.getColorId(context, "goods_detail_type_" + (TextUtils.equals(goods.getItemMarketType(), "天猫") ? "1" : "0")))))
                    .append(" ");
        }
        return new Spanny();
    }

    public static Spanny getShopTypeSpanny(Context context, Shop shop) {
        // Uses the same colour choice as getItemMarketTypeSpanny, applied to the shop type.
        if (!TextUtils.isEmpty(shop.getShopType())) {
            return new Spanny(shop.getShopType(),
                    new RelativeSizeSpan(0.9f),
                    new RadiusBackgroundColorSpan(10, ContextCompat.getColor(context, ResourceUtils.getColorId(context, "goods_detail_type_" + (TextUtils.equals(shop.getShopType(), "天猫") ? "1" : "0")))))
                    .append(" ");
        }
        return new Spanny();
    }

    public static String getPresaleDeposit(Goods goods) {
        return formatPrice(goods.getPresale_deposit());
    }

    public static String getPresaleFee(Goods goods) {
        return formatPrice(goods.getPresale_discount_fee());
    }

    public static String getCouponValue(Goods goods) {
        return formatPrice(goods.getCouponValue());
    }

    /**
     * Keeps only the Goods entries of a mixed adapter list, in order, and drops any other element
     * types.
     */
    public static List<Goods> getAdapterGoodsList(List<Object> list) {
        List<Goods> goodsList = new ArrayList<>();
        for (Object object : list) {
            if (object instanceof Goods)
                goodsList.add((Goods) object);
        }
        return goodsList;
    }

    /**
     * Copies the Goods list into a List<Object> in the same order, for adapters that hold mixed
     * item types.
     */
    public static List<Object> getAdapterObjectList(List<Goods> list) {
        List<Object> objectList = new ArrayList<>();
        for (Goods object : list) {
            if (object instanceof Goods)
                objectList.add(object);
        }
        return objectList;
    }

    public static String getGoodsStateTipsString(Context context, Goods goods) {
        // A state of 0 gets the state tip text; any other state, or null goods, returns "".
        if (goods != null && goods.getState() == 0) {
            return context.getString(R.string.goods_list_item_state_tips_2);
        }
        return "";
    }
}
