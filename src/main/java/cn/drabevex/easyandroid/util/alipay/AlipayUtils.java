/*
 * Opens pages in the Alipay app by passing fixed alipayqr deep-link strings to
 * EasyTypeAction.startAction, always with an empty second argument and the "action" type. The
 * one-argument qrpay reads a key from preferences and hands it to the keyed qrpay, which falls
 * back to qrcode when the key is null or empty.
 */
package cn.drabevex.easyandroid.util.alipay;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.PreferencesUtils;

/**
 * 支付宝操作工具类
 */
public class AlipayUtils {
    /**
     * 打开二维码界面
     */
    public static void qrcode(Context context) {
        EasyTypeAction.startAction(context, "", "action", "alipayqr://platformapi/startapp?saId=10000007");
    }

    /**
     * 打开配置中保存的收款二维码
     */
    public static void qrpay(Context context) {
        // Reads the key saved under "alipay_qr_key" through PreferencesUtils, with a fallback
        // value, and defers to qrpay(context, key), so an empty stored value opens the same page
        // as qrcode.
        qrpay(context, PreferencesUtils.get(context, "alipay_qr_key", "YOUR_ALIPAY_QR_KEY"));
    }

    /**
     * 打开指定的收款二维码，key为空时打开二维码界面
     *
     * @param keyId 二维码的key
     */
    public static void qrpay(Context context, String keyId) {
        if(TextUtils.isEmpty(keyId)){
            qrcode(context);
        }else{
            // keyId is appended unchanged after the percent-encoded qrcode prefix; nothing in it
            // is escaped here.
            EasyTypeAction.startAction(context, "", "action", "alipayqr://platformapi/startapp?saId=10000007&qrcode=https%3a%2f%2fqr.alipay.com%2f"+keyId);
        }
    }

    /**
     * 打开搜索
     */
    public static void search(Context context) {
        EasyTypeAction.startAction(context, "", "action", "alipayqr://platformapi/startapp?saId=20001003");
    }

    /**
     * 打开转账首页
     */
    public static void transfer(Context context) {
        EasyTypeAction.startAction(context, "", "action", "alipayqr://platformapi/startapp?saId=20000116");
    }
}
