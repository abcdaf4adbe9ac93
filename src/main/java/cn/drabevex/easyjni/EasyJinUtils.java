/*
 * Exposes two native string-to-string methods, backed by the "easyjni" library that loads when the
 * class initializes.
 */
package cn.drabevex.easyjni;

/**
 * jni aes加解密工具
 */
public class EasyJinUtils {

    static {
        // 加载so库
        System.loadLibrary("easyjni");
    }

    public static native String aesEncrypt(String content);

    public static native String aesDecrypt(String content);

}
