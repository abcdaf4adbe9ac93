/*
 * Static entry points that create GET, POST, PUT and URL builders, plus helpers that shape POST
 * parameters. postParamsExchange copies the caller's parameters and can add a timestamp and a
 * nonce. It then signs the result with sign, and can replace everything with one AES-encrypted
 * field. If encryption yields nothing, it marks the map as unencrypted, signs it again and sends
 * it in plain form. sign joins sorted key=value strings, including a key decrypted from a string
 * resource, and hashes them with MD5.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyjni.EasyJinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class EasyHttp {

    public static EasyHttpGet get(Context context){
        return new EasyHttpGet(context);
    }

    public static EasyHttpPost post(Context context){
        return new EasyHttpPost(context);
    }

    public static EasyHttpPut put(Context context){
        return new EasyHttpPut(context);
    }

    public static EasyHttpUrl url(Context context, String url){
        return new EasyHttpUrl(context, url);
    }

    /**
     * Works on a copy, so the caller's map is left untouched; a null params map yields only the
     * fields added below.
     */
    public static ArrayMap<String, String> postParamsExchange(Context context, boolean needSign, boolean needTimestamp, boolean needNonce, boolean needEncrypt, ArrayMap<String, String> params) {
        ArrayMap<String, String> paramsExchange = new ArrayMap<>();
        for (int i = 0; params != null && i < params.size(); i++) {
            paramsExchange.put(params.keyAt(i), params.get(params.keyAt(i)));
        }
        if (needTimestamp) {
            // The timestamp is the device clock plus a stored offset in milliseconds, e.g. clock
            // 1000 and offset -200 gives "800"; a non-numeric stored offset throws
            // NumberFormatException.
            paramsExchange.put("timestamp", "" + (System.currentTimeMillis() + Long.parseLong(PreferencesUtils.get(context, "timestamp_offset", "0"))));
        }
        if (needNonce) {
            paramsExchange.put("nonce", "" + Math.random());
        }
        // Signing comes after the timestamp and nonce are added, so both are covered by the hash.
        if (needSign) {
            String sing = sign(context, paramsExchange);
            if (!TextUtils.isEmpty(sing)) {
                paramsExchange.put("sign", sing);
            }
        }
        if (needEncrypt) {
            ArrayMap<String, String> paramsEncrypt = new ArrayMap<>();
            // When encryption succeeds, the returned map holds only the "encryption" entry, so the
            // signature travels inside the encrypted JSON rather than as its own field.
            String encryptStr = EasyJinUtils.aesEncrypt(GsonUtils.toJson(paramsExchange));
            if (!TextUtils.isEmpty(encryptStr)) {
                paramsEncrypt.put("encryption", encryptStr);
            } else {
                // The flag is added before signing again so the new signature covers it; sign
                // first removes the earlier "sign" entry, so the old value is replaced rather than
                // hashed.
                paramsExchange.put("encryptionFlag", "0");
                String sing = sign(context, paramsExchange);
                if (!TextUtils.isEmpty(sing)) {
                    paramsExchange.put("sign", sing);
                }
                return paramsExchange;
            }
            return paramsEncrypt;
        }
        return paramsExchange;
    }

    /**
     * Page size comes from preferences and defaults to 20; a stored non-numeric value throws
     * NumberFormatException.
     */
    public static int getPageSize(Context context) {
        return Integer.parseInt(PreferencesUtils.get(context, "page_size", "20"));
    }

    /**
     * 网络请求签名校验
     * @param context
     * @param params
     * @return
     */
    public static String sign(Context context, ArrayMap<String, String> params){
        CharSequence empty = "";
        // Any existing sign entry is removed from the caller's map itself, so the signature never
        // hashes itself and repeated calls on the same map give the same result.
        if (params != null && params.containsKey("sign")) {
            params.remove("sign");
        }
        if (params != null && params.size() > 0) {
            // One extra slot holds the key0 entry; it is filled last but ends up wherever sorting
            // puts it.
            final String[] paramsArr = new String[params.size() + 1];
            List<String> paramsKeys=new ArrayList<>(params.keySet());
            for (int i = 0; i < paramsArr.length; i++) {
                if (i == paramsArr.length - 1) {
                    paramsArr[i] = "key0="+EasyJinUtils.aesDecrypt(context.getString(R.string.key0));
                } else {
                    paramsArr[i] = paramsKeys.get(i) +"="+params.get(paramsKeys.get(i));
                }
            }
            // Whole "key=value" strings are sorted in natural String order, e.g. {timestamp=5,
            // nonce=x} gives "key0=…&nonce=x&timestamp=5" before hashing.
            Arrays.sort(paramsArr, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            StringBuilder sb = new StringBuilder(empty);
            for (int i = 0; i < paramsArr.length; i++) {
                sb.append(paramsArr[i]).append("&");
            }
            // Drops the trailing "&"; the array always holds at least the key0 entry here, so the
            // builder is never empty.
            empty = sb.substring(0, sb.length() - 1);
            return MD5Utils.md5(empty.toString());
        } else {
            // A null or empty map returns an empty string, which postParamsExchange treats as no
            // signature.
            return empty.toString();
        }
    }

    public static String checkHttpStart(String url){
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        } else {
            return url;
        }
    }


}
