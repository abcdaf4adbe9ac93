/*
 * Checks the GoodsUtils price rules on Goods parsed from JSON with GsonUtils: the couponed price,
 * the sale price, the price tip text, price formatting and quantity formatting. It runs under
 * Robolectric because the tips and quantities are read through a Context, and the zh-rCN qualifier
 * switches the quantity rule.
 */
package cn.drabevex.dailycoupon.ui.goods;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.drabevex.easyandroid.util.gson.GsonUtils;

/** The price rules that the goods lists, the detail and the share texts show. */
@RunWith(RobolectricTestRunner.class)
public class GoodsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Goods goods(String json) {
        return GsonUtils.fromJson(json, Goods.class);
    }

    @Test
    public void theCouponComesOffThePriceUnlessItTakesAllOfIt() {
        Goods withCoupon = goods("{\"salePrice\":199,\"couponValue\":30}");
        // 199 minus the 30 coupon gives 169.
        assertEquals("169", GoodsUtils.getCouponedPrice(withCoupon));
        assertEquals("199", GoodsUtils.getSalePrice(withCoupon));
        assertEquals("券后价", GoodsUtils.getPriceTips(context, withCoupon));

        // A coupon of 10 on a price of 10 would take all of it, so the coupon is not applied and
        // the price stays 10.
        assertEquals("10", GoodsUtils.getCouponedPrice(goods("{\"salePrice\":10,\"couponValue\":10}")));
        assertEquals("售价", GoodsUtils.getPriceTips(context, goods("{\"salePrice\":10}")));
        // A negative sale price of -5 shows as "0".
        assertEquals("0", GoodsUtils.getSalePrice(goods("{\"salePrice\":-5}")));
    }

    @Test
    public void aPresaleDiscountComesOffTooButNotBelowNothing() {
        // 100 minus the 20 coupon minus the 30 presale discount gives 50; the deposit of 10 is not
        // subtracted.
        assertEquals("50", GoodsUtils.getCouponedPrice(goods("{\"salePrice\":100,\"couponValue\":20,\"presale_deposit\":10,\"presale_discount_fee\":30}")));
        // 100 minus 20 minus 90 gives -10, which shows as "0".
        assertEquals("0", GoodsUtils.getCouponedPrice(goods("{\"salePrice\":100,\"couponValue\":20,\"presale_deposit\":10,\"presale_discount_fee\":90}")));
        // A deposit and a discount together make the tip the presale one.
        assertEquals("预售价", GoodsUtils.getPriceTips(context, goods("{\"salePrice\":100,\"presale_deposit\":10,\"presale_discount_fee\":30}")));
        // Without a deposit the discount is not a presale one.
        assertEquals("80", GoodsUtils.getCouponedPrice(goods("{\"salePrice\":100,\"couponValue\":20,\"presale_discount_fee\":30}")));
    }

    @Test
    public void pricesLoseTrailingZeros() {
        // 12.50 becomes "12.5", and 3.00 drops its decimals entirely.
        assertEquals("12.5", GoodsUtils.formatPrice(12.50));
        assertEquals("3", GoodsUtils.formatPrice(3.00));
        assertEquals("29.9", GoodsUtils.formatPrice(29.9));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void largeQuantitiesCountInTenThousandsInChinese() {
        // 25300 is 2.53 ten-thousands and shows with "万". 9999 is below ten thousand and stays
        // whole.
        assertEquals("2.53万", GoodsUtils.formatQty(context, 25300));
        assertEquals("9999", GoodsUtils.formatQty(context, 9999));
    }

    @Test
    public void largeQuantitiesStayWholeInOtherLanguages() {
        // Without the zh-rCN qualifier, 25300 prints as the plain number.
        assertEquals("25300", GoodsUtils.formatQty(context, 25300));
    }
}
