/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 hex characters. md5 returns them
 * in lowercase, and MD5 upper-cases that result.
 */
package cn.drabevex.easyandroid.util.encryption;

import cn.drabevex.easyandroid.util.LogUtils;

import java.security.MessageDigest;
import java.util.Locale;

public class MD5Utils {

    /**
     * md5加密
     * @param content 源数据
     * @return 加密后的结果
     */
    public static String md5(String content) {
        String resultString = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Text is encoded with the platform default charset, so the same string can hash
            // differently under different defaults.
            md.update(content.getBytes());
            byte[] bytes = md.digest();
            // MD5 always yields 16 bytes, so 32 characters fit exactly; byte 0x3C writes '3' then
            // 'c'.
            char[] tmp = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD 的每一个字节
                byte byte0 = bytes[i]; // 取字节中高 4 位的数字转换,
                tmp[k++] = hexDigits[byte0 >>> 4 & 0xf]; // >>>
                // 为逻辑右移，将符号位一起右移,此处未发现两种符号有何不同
                tmp[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
            }
            return new String(tmp).toLowerCase(Locale.US);
        } catch (Exception ex) {
            LogUtils.e(ex, ex.getMessage());
        }
        // Reached only when the digest fails, so the result is then null.
        return resultString;
    }

    /**
     * md5加密
     * @param content 源数据
     * @return 加密后的结果
     */
    public static String MD5(String content) {
        return md5(content).toUpperCase(Locale.US);
    }
}
