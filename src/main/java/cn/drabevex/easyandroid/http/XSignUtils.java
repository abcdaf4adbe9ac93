/*
 * Creates and checks an MD5 signature over a parameter value and a timestamp, combined with a
 * configurable prefix and suffix. createXSign and checkXSign compute the same digest, so a
 * signature made by one verifies with the other when given identical inputs.
 */
package cn.drabevex.easyandroid.http;

import android.text.TextUtils;

import cn.drabevex.easyandroid.util.encryption.MD5Utils;

public class XSignUtils {
    /**
     * 生产xsign签名参数
     * @param md5ParamName md5签名原始参数的参数名
     * @param md5Param md5签名的原始参数
     * @param timestamp md5签名的时间戳
     * @param xsignPrefix md5签名的前缀
     * @param xsignSuffix md5签名的后缀
     */
    public static String createXSignParams(String md5ParamName, String md5Param, String timestamp, String xsignPrefix, String xsignSuffix) {
        // The result has the form md5ParamName=md5Param&timestamp=ts&xsign=digest&1=1, with
        // nothing URL-encoded; the trailing 1=1 is a fixed pair appended to every result.
        String xsign = createXSign(md5Param, timestamp, xsignPrefix, xsignSuffix);
        return md5ParamName + "=" + md5Param + "&timestamp=" + timestamp + "&xsign=" + xsign + "&1=1";
    }

    /**
     * 生成XSign签名
     * @param md5Param md5签名的原始参数
     * @param timestamp md5签名的时间戳
     * @param xsignPrefix md5签名的前缀
     * @param xsignSuffix md5签名的后缀
     */
    public static String createXSign(String md5Param, String timestamp, String xsignPrefix, String xsignSuffix) {
        // Null and empty inputs are normalized to "", so a missing value adds no text to the
        // digest instead of the word null.
        if (TextUtils.isEmpty(md5Param)) {
            md5Param = "";
        }

        if (TextUtils.isEmpty(timestamp)) {
            timestamp = "";
        }

        if (TextUtils.isEmpty(xsignPrefix)) {
            xsignPrefix = "";
        }

        if (TextUtils.isEmpty(xsignSuffix)) {
            xsignSuffix = "";
        }

        // Prefix and suffix both come before the parameter and timestamp, in that order: prefix
        // "a", suffix "b", param "p" and timestamp "t" hash the string "abpt".
        String xsign = MD5Utils.md5(xsignPrefix + xsignSuffix + md5Param + timestamp);
        return xsign;
    }

    /**
     * 验证xsign签名
     * @param xsign 原始的xsign
     * @param md5Param md5签名的原始参数
     * @param timestamp md5签名的时间戳
     * @param xsignPrefix md5签名的前缀
     * @param xsignSuffix md5签名的后缀
     */
    public static boolean checkXSign(String xsign, String md5Param, String timestamp, String xsignPrefix, String xsignSuffix) {
        if (TextUtils.isEmpty(md5Param)) {
            md5Param = "";
        }

        if (TextUtils.isEmpty(timestamp)) {
            timestamp = "";
        }

        if (TextUtils.isEmpty(xsignPrefix)) {
            xsignPrefix = "";
        }

        if (TextUtils.isEmpty(xsignSuffix)) {
            xsignSuffix = "";
        }

        // Recomputes the digest exactly as createXSign does and compares it with xsign; the
        // comparison is exact and case-sensitive.
        String serverXSign = MD5Utils.md5(xsignPrefix + xsignSuffix + md5Param + timestamp);
        return TextUtils.equals(xsign, serverXSign);
    }
}
