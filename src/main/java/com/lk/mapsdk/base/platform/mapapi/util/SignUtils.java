/*
 * Builds and checks request signatures and reads an app's signing certificate fingerprints.
 * getSign removes entries whose value is null, "" or "null" from the caller's map, sorts the
 * remaining keys, joins each key with its value, appends a secret string and returns the uppercase
 * MD5 hex. checkSign recomputes that sign and compares it. The certificate helpers ask
 * PackageManager for a package's signatures and hash each one into uppercase hex. main is a
 * console run of getSign followed by checkSign.
 */
package com.lk.mapsdk.base.platform.mapapi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

public class SignUtils {

    public static final String SECRET_KEY_OF_WXH = "D4E9C8094CB7F4A938E044D1DD0C1117";
    public static final String SECRET_KEY_OF_WXH_PASSWORD = "D4E9C8094CB7F4A938E044D1DD0C1117";


    /**
     * Signs a sample map and then verifies the same map; getSign has already pruned it, so the
     * second pass sees the same keys.
     */
    public static void main(String[] args){

        HashMap<String, Object> paramForDemo = new HashMap<String, Object>();
        paramForDemo.put("timestamp","1575961916591");
        paramForDemo.put("grant_type","password");
        paramForDemo.put("nonce","HM!");
        paramForDemo.put("credentials","1C:7F:47:1C:56:4E:B6:C0:38:5D:34:8C:86:DF:BB:85:BD:38:71:05;com.lk.mapsdk.demo");
        paramForDemo.put("username","CC1575894901356401DD8A518AEEC41C7B04E1526275089BFJFGEGR4RETDXG40");

        String sign = SignUtils.getSign(paramForDemo);
        System.out.println("得到签名sign:"+sign);
        Boolean checkSign = SignUtils.checkSign(paramForDemo, sign);
        System.out.println("签名验证:"+checkSign);
    }

    /**
     * 生成MD5
     *
     * @param message
     * @return
     */
    public static String getMD5Digest(String message) throws IOException {
        byte[] digest = null;
        // Encoding as UTF-8 fixes the byte form so the same text hashes the same on any default
        // charset; an unsupported-encoding error surfaces as IOException.
        byte[] buffer = message.getBytes("UTF-8");
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            digest = messageDigest.digest(buffer);
        } catch (GeneralSecurityException gse) {
            // Wraps the missing-algorithm failure so callers handle a single checked exception
            // type.
            throw new IOException(gse);
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF turns signed bytes into 0..255; byte 0x0A gives "a", which is
            // padded to "0A", so a 16-byte MD5 always yields 32 characters.
            String hex = Integer.toHexString(0xFF & digest[i]);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex.toUpperCase());
        }

        return builder.toString();
    }

    /**
     * 获取签名
     *
     * @param params
     * @return
     */
    public static String getSign(Map<String, Object> params){

        //获取java中的键值对映射接口。
        // 该接口提供了比迭代更加高效、 更加简洁的方式，
        // 它让程序在一次映射查询中同时获取到键和值，而采用迭代只能获得键，然后再根据键获得值。
        Set<Entry<String, Object>> SetOfentry = params.entrySet();
        StringBuilder toGenerateSign = new StringBuilder();

        /**
         * 寻找报文中不需要加密的字段存储到待删除列表
         * 加入非空验证后，需要去除str为""或"null"或null的子元素
         */
        List<String> toRemove = new ArrayList<String>();
        // Keys are collected first and removed afterwards, because removing from the map while
        // iterating its entry set would throw ConcurrentModificationException.
        for (Iterator<Entry<String, Object>> it = SetOfentry.iterator(); it.hasNext();) {
            Entry<String, Object> item = it.next();
            Object str = item.getValue();
            // Only null and the strings "" and "null" match; a non-String value is dropped only
            // when it is null.
            if (str == null || str.equals("") || str.equals("null")) {
                toRemove.add(item.getKey());
            }
        }
        /**
         * 删除不需要加密的字段
         */
        for (String key : toRemove) {
            // Removes entries from the caller's own map, so the pruned keys are gone after
            // signing.
            params.remove(key);
        }

        // TreeSet orders keys by String natural order (UTF-16 code units), so the result does not
        // depend on the map's iteration order; uppercase letters sort before lowercase.
        TreeSet<String> set = new TreeSet<String>();// 定义Set
        set.addAll(params.keySet());// 获得keys并添加到set
        Iterator<String> ite = set.iterator(); // 得到key排直序
        while (ite.hasNext()) {
            String name = ite.next();
            Object val = params.get(name);
            if (val != null) {
                // Pairs are joined with no separators: {"b":"2","a":"1","c":""} yields "a1b2"
                // before the secret is appended.
                toGenerateSign.append(name).append(val.toString());
            } else {
                params.remove(name);
            }
        }
        toGenerateSign.append(SignUtils.SECRET_KEY_OF_WXH_PASSWORD);

        String sign = "";
        try {
            // If hashing fails, the empty string is returned instead of an exception.
            sign = SignUtils.getMD5Digest(toGenerateSign.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sign ;
    }

    /**
     * 获取签名
     *
     * @param params
     * @param SECRET_KEY
     * @return
     */
    public static String getSign(Map<String, Object> params, String SECRET_KEY) {

        //获取java中的键值对映射接口。
        // 该接口提供了比迭代更加高效、 更加简洁的方式，
        // 它让程序在一次映射查询中同时获取到键和值，而采用迭代只能获得键，然后再根据键获得值。
        Set<Entry<String, Object>> SetOfentry = params.entrySet();
        // Same pruning, sorting and joining as the one-argument getSign; only the appended secret
        // comes from the caller.
        StringBuilder toGenerateSign = new StringBuilder();

        /**
         * 寻找报文中不需要加密的字段存储到待删除列表
         * 加入非空验证后，需要去除str为""或"null"或null的子元素
         */
        List<String> toRemove = new ArrayList<String>();
        for (Iterator<Entry<String, Object>> it = SetOfentry.iterator(); it.hasNext();) {
            Entry<String, Object> item = it.next();
            Object str = item.getValue();
            if (str == null || str.equals("") || str.equals("null")) {
                toRemove.add(item.getKey());
            }
        }
        /**
         * 删除不需要加密的字段
         */
        for (String key : toRemove) {
            params.remove(key);
        }

        TreeSet<String> set = new TreeSet<String>();// 定义Set
        set.addAll(params.keySet());// 获得keys并添加到set
        Iterator<String> ite = set.iterator(); // 得到key排直序
        while (ite.hasNext()) {
            String name = ite.next();
            Object val = params.get(name);
            if (val != null) {
                toGenerateSign.append(name).append(val.toString());
            } else {
                params.remove(name);
            }
        }
        // The caller's key goes after the sorted pairs, e.g. "a1b2" followed by the key.
        toGenerateSign.append(SECRET_KEY);

        String sign = "";
        try {
            sign = SignUtils.getMD5Digest(toGenerateSign.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sign ;
    }

    /**
     * 校验签名
     *
     * @param params
     * @param sign
     * @return
     */
    public static Boolean checkSign(HashMap<String, Object> params, String sign) {
        String sign2 = null;
        // getSign prunes params in place, so the caller's map loses its empty entries here too.
        sign2 = getSign(params);
        Boolean bb = false;
        // Case-sensitive comparison, so the expected sign must be uppercase hex in the form
        // getSign produces.
        if(sign.equals(sign2)){
            bb=true;
        }
        return bb ;
    }

    /**
     * 根据packageName获取应用签名SHA1值
     *
     * @param context
     * @param packageName
     * @return 签名SHA1值
     */
    public static String getSHA1(Context context, String packageName){
        // Returns the SHA-1 hex of the first certificate that getSingInfo lists.
        return getSingInfo(context,packageName).get(0);
    }

    /**
     * 根据packageName获取签名信息
     *
     * @param context
     * @param packageName
     * @return
     */
    public static ArrayList<String> getSingInfo(Context context, String packageName){
        ArrayList<String> sigList = new ArrayList<String>();
        try{
            Signature[] signatures = getSignatures(context,packageName);
            // Each certificate is hashed separately, so a package with several signers gives one
            // entry per signature, in array order.
            for (Signature signature : signatures){
                String pubKeyEncode = getSignatureString(signature,"SHA1");
                sigList.add(pubKeyEncode);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return sigList;
    }

    /**
     * 根据packageName获取应用签名数组
     * @param packageName 指定应用程序包名
     * @return
     */
    public static Signature[] getSignatures(Context context,String packageName){
        PackageManager pm;
        try{
            pm = context.getPackageManager();

            // GET_SIGNATURES fills PackageInfo.signatures; an unknown package name returns null
            // instead.
            PackageInfo packageInfo = pm.getPackageInfo(packageName,PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据签名信息获取SHA1值
     * @param signature 普通签名数据
     * @param digestAlgorithm 加密算法
     * @return
     */
    public static String getSignatureString(Signature signature,String digestAlgorithm){
        byte[] hexBytes = signature.toByteArray();
        String result = "";
        try{
            MessageDigest algorithm = MessageDigest.getInstance(digestAlgorithm);
            if (algorithm != null){
                byte[] sha_sig = algorithm.digest(hexBytes);
                StringBuilder hexsha1 = new StringBuilder();
                for (byte aSha_sig : sha_sig) {
                    // Adding 0x100 forces three hex digits so substring(1,3) keeps two: byte 0x0A
                    // gives 0x10A, "10a", then "0a". A 20-byte SHA-1 gives 40 characters.
                    hexsha1.append(Integer.toHexString(0x0100 + (aSha_sig & 0x00FF)).substring(1, 3));
                }
                result = hexsha1.toString();
            } else{
                result = "error!";
            }
        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
            result = "error!";
        }
        // Uppercasing applies to the fallback as well, so a failure returns "ERROR!".
        return result.toUpperCase();
    }


}
