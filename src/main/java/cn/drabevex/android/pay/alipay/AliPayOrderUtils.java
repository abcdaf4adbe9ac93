/*
 * Assembles the Alipay order string for the mobile security-pay service, signs it and makes order
 * numbers. getOrderInfo produces key="value" pairs joined by &, with partner and seller read from
 * config and decrypted. sign decrypts the private key from a string resource and passes it to
 * AliPaySignUtils with rsa2 false, and getSignType gives the matching sign_type pair.
 */
package cn.drabevex.android.pay.alipay;

import android.content.Context;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyjni.EasyJinUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 提供生成支付宝 支付订单的功能
 */
public class AliPayOrderUtils {

    /**
     * out_trade_no is partnerId followed directly by sellerId, e.g. "A1" and "B2" give "A1B2"; all
     * other inputs are inserted between quotes as given.
     */
    public static String getOrderInfo(Context context, String partnerId, String sellerId, String subject, String body, String price) {

        // 签约合作者身份ID
        String orderInfo = "partner=\"" + EasyJinUtils.aesDecrypt(ConfigUtils.getConfig(context, "pay_alipay_partner"))+ "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=\"" + EasyJinUtils.aesDecrypt(ConfigUtils.getConfig(context, "pay_alipay_seller")) + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=\"" + partnerId + sellerId + "\"";

        // 商品名称
        orderInfo += "&subject=\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=\"" + "https://app.example/api/pay/alipaycallback" + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"4m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }


    /**
     * 对订单信息进行签名
     *
     * @param context 上下文
     * @param content 待签名的订单信息
     *
     * @return 返回签名字符串
     */
    public static String sign(Context context, String content) {
        // Passing false selects SHA1WithRSA, which is what the "RSA" value from getSignType names.
        return AliPaySignUtils.sign(content, EasyJinUtils.aesDecrypt(context.getString(R.string.pay_alipay_rsa_private)), false);
    }

    /**
     * 获取签名方式固定字符串
     *
     * @return 返回签名方式
     */
    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * 要求外部商户根据要求组装订单号交易号
     * 后续用作交易单号查询等
     *
     * @return 返回随机生成的订单号
     */
    public static String getOutTradeNo() {
        // Month, day, hour, minute and second give ten digits, then the random int is appended and
        // the whole cut to 15 characters, e.g. a random value of 48213977 contributes 48213 and a
        // negative one starts with its minus sign.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

}
