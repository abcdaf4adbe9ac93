/*
 * Loads the native easyjni library when the class is first initialized, and exposes two static
 * native string-to-string methods.
 */
package com.dalviria.easyandroid.easyjni;

public class EasyJinUtils {
    static {
        System.loadLibrary("easyjni");
    }

    /**
     * aes加密
     */
    public static native String aesEncrypt(String str);
    /**
     * aes解密
     */
    public static native String aesDecrypt(String str);

}
