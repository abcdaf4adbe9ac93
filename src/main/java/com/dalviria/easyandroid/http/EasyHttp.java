/*
 * Static entry points for the HTTP layer: get, post, put and getUrl hand out request builders
 * bound to a Context, while the other helpers prepare what those builders send.
 * getRequestFullParams copies the caller's parameters, adds app fields from config, optionally a
 * timestamp and a nonce, then signs the map with getSign and may swap it for one encrypted field.
 * getSign removes any "sign" entry before hashing, so a sign never covers itself. checkHttpStart
 * completes protocol-relative links to https.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.helper.AppConfig;
import com.dalviria.easyandroid.helper.EasyPreference;
import com.dalviria.easyandroid.helper.json.JsonHelper;
import com.dalviria.easyandroid.helper.app.AppInfoUtils;
import com.dalviria.easyandroid.helper.app.LanguageHelper;
import com.dalviria.easyandroid.util.encryption.HashUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 封装 Http 请求方法
 */
public class EasyHttp {
    /**
     * 为以 // 开头的链接补全 https: 协议
     */
    public static String checkHttpStart(String str) {
        return (str == null || !str.startsWith("//")) ? str : "https:" + str;
    }

    public static EasyHttpGet get(Context context) {
        return new EasyHttpGet(context);
    }

    /**
     * 从用户配置文件中读取 page_size
     */
    public static int getPageSize(Context context) {
        // The stored value must be an integer string, since parseInt throws otherwise; with
        // nothing stored the page size is 20.
        return Integer.parseInt(EasyPreference.getString(context, "page_size", "20"));
    }

    /**
     * 封装请求参数，可附加签名、时间戳、随机数，并可加密整个参数集
     */
    public static ArrayMap<String, String> getRequestFullParams(Context context,
                                                                boolean enablePostSign,
                                                                boolean enablePostTimestamp,
                                                                boolean enablePostNonce,
                                                                boolean enablePostEncryption,
                                                                ArrayMap<String, String> params) {
        // Copying into a new map leaves the caller's map unchanged; a null params map yields only
        // the fixed fields below.
        ArrayMap<String, String> fullParams = new ArrayMap<>();
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                fullParams.put(params.keyAt(i), params.get(params.keyAt(i)));
            }
        }
        // The fixed fields are put after the caller's entries, so a caller key of the same name,
        // such as "lang", is overwritten.
        fullParams.put("easyweb", String.valueOf(AppConfig.getValue(context, "easy_web_easyweb")));
        fullParams.put("target", String.valueOf(AppConfig.getValue(context, "easy_web_target")));
        fullParams.put("navbar", String.valueOf(AppConfig.getValue(context, "easy_web_navbar")));
        fullParams.put("verCode", String.valueOf(AppInfoUtils.getVersionCode(context)));
        fullParams.put("lang", String.valueOf(LanguageHelper.getLanguage(context)));
        fullParams.put("appPackage", String.valueOf(context.getPackageName()));
        fullParams.put("userPackage", String.valueOf(AppConfig.getValue(context, "user_package")));
        if (enablePostTimestamp) {
            // The stored offset is added to the device clock in milliseconds, e.g. now 1000 plus
            // offset "-200" sends 800; a non-numeric offset makes parseLong throw.
            long timestamp = System.currentTimeMillis() + Long.parseLong(EasyPreference.getString(context, "timestamp_offset", "0"));
            fullParams.put("timestamp", String.valueOf(timestamp));
        }
        if (enablePostNonce) {
            fullParams.put("nonce", String.valueOf(Math.random()));
        }
        // Signing comes after the timestamp and nonce so both are covered; an empty sign leaves
        // the map with no "sign" entry.
        if (enablePostSign) {
            String sign = EasyHttp.getSign(context, fullParams);
            if (!TextUtils.isEmpty(sign)) {
                fullParams.put("sign", sign);
            }
        }
        if (enablePostEncryption) {
            ArrayMap<String, String> secPkgParams = new ArrayMap<>();
            // The whole map, sign included, is serialized to JSON and encrypted; on success the
            // request carries only the single "encryption" field.
            String encryption = EasyJinUtils.aesEncrypt(JsonHelper.toJson(fullParams));
            if (!TextUtils.isEmpty(encryption)) {
                secPkgParams.put("encryption", encryption);
                return secPkgParams;
            } else {
                // 加密失败时标记未加密并重新签名
                fullParams.put("encryptionFlag", "0");
                // getSign drops the old "sign" entry first, so the new sign also covers
                // encryptionFlag; this branch signs even when enablePostSign is false.
                String sign = EasyHttp.getSign(context, fullParams);
                if (!TextUtils.isEmpty(sign)) {
                    fullParams.put("sign", sign);
                }
            }
        }
        return fullParams;
    }

    /**
     * 参数按 key=value 排序拼接（附加 key0）后生成签名
     */
    public static String getSign(Context context, ArrayMap<String, String> params) {
        // Each entry becomes "key=value", a "key0=" entry built from the decrypted resource string
        // is added, and all are sorted and joined with "&" before hashing: {b=2, a=1} gives
        // "a=1&b=2&key0=..." for HashUtils.encode. Null or empty params give "", and the caller's
        // map loses its "sign" entry.
        String sign = "";
        if (params != null) {
            if (params.containsKey("sign")) {
                params.remove("sign");
            }
            if (params.size() > 0) {
                List<String> key1 = new ArrayList<>(params.keySet());
                String[] tempKey1 = new String[key1.size() + 1];
                for (int i0 = 0; i0 < tempKey1.length; i0++) {
                    // The last slot is kept for key0, which is why the array is one longer than
                    // the key list.
                    if (i0 == tempKey1.length - 1) {
                        tempKey1[i0] = "key0=" + EasyJinUtils.aesDecrypt(context.getString(R.string.key0));
                    } else {
                        tempKey1[i0] = key1.get(i0) + "=" + params.get(key1.get(i0));
                    }
                }
                // Whole "key=value" strings are compared with String.compareTo, so the order is
                // case-sensitive and "Z=1" sorts before "a=1".
                Arrays.sort(tempKey1, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        return s1.compareTo(s2);
                    }
                });
                StringBuilder stringBuilder = new StringBuilder();
                for (int i1 = 0; i1 < tempKey1.length; i1++) {
                    stringBuilder.append(tempKey1[i1]);
                    stringBuilder.append("&");
                }
                // The substring drops the "&" appended after the last entry.
                sign = HashUtils.encode(stringBuilder.substring(0, stringBuilder.length() - 1));
            }
        }
        return sign;
    }

    public static EasyHttpUrl getUrl(Context context, String url) {
        return new EasyHttpUrl(context, url);
    }

    public static EasyHttpPost post(Context context) {
        return new EasyHttpPost(context);
    }

    public static EasyHttpPut put(Context context) {
        return new EasyHttpPut(context);
    }
}
