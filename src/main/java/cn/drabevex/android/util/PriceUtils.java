/*
 * Formats a price to two decimals and strips trailing zeros and a bare point, so 12.50 gives
 * "12.5" and 3.00 gives "3".
 */
package cn.drabevex.android.util;

import java.util.Locale;

public class PriceUtils {
    public static String formatPrice(double price) {
        String priceStr = String.format(Locale.CHINA, "%.2f", price);
        if (priceStr.indexOf(".") > 0) {
            priceStr = priceStr.replaceAll("0+?$", "");//去掉多余的0
            priceStr = priceStr.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return priceStr;
    }
}
