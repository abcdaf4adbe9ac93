/*
 * Encrypts and decrypts with AES, using the password's bytes directly as the key. The string
 * overloads chain the byte versions with hex conversion. encrypt(String, String) encrypts and then
 * renders uppercase hex through byte2hex. decrypt(String, String) parses that hex through hex2byte
 * before decrypting. The string overloads take the password first, unlike the byte versions.
 */
package cn.drabevex.easyandroid.util.encryption;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * 加密
     * @param content  需要加密的数据
     * @param password 加密密码
     * @return byte[] 返回加密后的结果
     */
    public static byte[] encrypt (byte[] content, String password) throws Throwable {
        // The plain "AES" transformation leaves mode and padding to the provider's default, so
        // decryption must run under the same defaults.
        Cipher cipher = Cipher.getInstance("AES");// 创建密码器
        // The password's bytes in the platform default charset are the raw key, so they must be
        // 16, 24 or 32 bytes long, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(), "AES"));// 初始化
        return cipher.doFinal(content);
    }

    /**
     * 解密
     * @param content  数据
     * @param password 加密密码
     * @return byte[] 返回解密后的结果
     */
    public static byte[] decrypt (byte[] content, String password) throws Throwable {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(), "AES"));
        return cipher.doFinal(content);
    }

    /**
     * byte转成16进度字符串
     * @param bytes 数据
     * @return String 返回结果
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp;
        for (byte aByte : bytes) {
            // 将每个字节与0xFF进行与运算，然后转化为10进制，然后借助于Integer再转化为16进制
            tmp = Integer.toHexString(aByte & 0XFF);
            // Bytes below 16 give one digit, e.g. 10 gives "a", so a leading zero keeps every byte
            // at two characters, "0a".
            if (tmp.length() == 1) {// 每个字节8为，转化为16进制标志，2个16进制位
                sb.append("0");
                sb.append(tmp);
            } else {
                sb.append(tmp);
            }
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * 16进制字符串转byte
     * @param bytes 字符串
     * @return byte[] 返回结果
     */
    public static byte[] hex2byte(byte[] bytes) {
        // Each byte takes two hex characters, so odd-length input cannot be split into pairs.
        if ((bytes.length % 2) != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }
        byte[] b2 = new byte[bytes.length / 2];
        String item;
        for (int n = 0; n < bytes.length; n += 2) {
            // A pair that is not hex makes parseInt throw NumberFormatException.
            item = new String(bytes, n, 2);
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    /**
     * 加密
     * @param content  数据
     * @param password 密码
     * @return 加密后的结果
     */
    public static String encrypt(String password, String content) {
        try {
            return byte2hex(AESUtils.encrypt(content.getBytes(), password));
        } catch (Throwable ignored) {
            // Any failure, such as a key of the wrong length or non-hex input, is returned as an
            // empty string rather than thrown.
            return "";
        }
    }

    /**
     * 解密
     * @param content  数据
     * @param password 密码
     * @return 解密后的结果
     */
    public static String decrypt(String password, String content) {
        try {
            return new String(AESUtils.decrypt(hex2byte(content.getBytes()), password));
        } catch (Throwable ignored) {
            return "";
        }
    }
}
