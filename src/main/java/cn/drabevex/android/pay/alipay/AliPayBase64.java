/*
 * Thin wrappers over android.util.Base64: decode uses the DEFAULT flags, and encode uses NO_WRAP
 * so the output is one line with no newline.
 */
package cn.drabevex.android.pay.alipay;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648) for the Alipay RSA keys and signatures; decode skips line breaks.
 */
public class AliPayBase64 {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
