/*
 * String codes naming the four payment methods an order can use, one constant per method.
 */
package cn.drabevex.android.pay;

public class PayType {

    /**支付宝支付*/
    public static final String ALIPAY = "ALIPAY";
    /**微信支付*/
    public static final String WXPAY = "WXPAY";
    /**红包等级支付*/
    public static final String REDMONEY = "REDMONEY";
    /**红豆支付*/
    public static final String REDBEAN = "REDBEAN";

}
