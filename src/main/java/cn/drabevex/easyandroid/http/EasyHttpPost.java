/*
 * POST request that sends params in the body, optionally with one file part, through OkHttpUtils.
 * The constructor turns on signing, timestamp and nonce and reads from config whether to encrypt;
 * the fluent setters can change any of these before execute. Each execute first adds the same
 * server defaults as GET when isServerUrl accepts the URL. It then passes params through
 * EasyHttp.postParamsExchange, so the body is a signed copy or a single encrypted field. Unlike
 * GET, the URL carries no query parameters.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.http.callback.Callback;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.LanguageUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public class EasyHttpPost extends EasyHttpRequest<EasyHttpPost> {

    /**
     * Flags read by EasyHttp.postParamsExchange at execute time, where timestamp and nonce are
     * added first, then sign, then encrypt.
     */
    protected boolean sign;
    protected boolean timestamp;
    protected boolean nonce;
    protected boolean encrypt;

    /**
     * Part name and file for an optional upload; both stay null until a file method is called.
     */
    protected String name;
    protected File file;

    public EasyHttpPost(Context context) {
        super(context);
        sign(true);
        timestamp(true);
        nonce(true);
        // Encryption is on only when the config value is exactly "1"; any other value, or null,
        // leaves it off.
        encrypt(TextUtils.equals(ConfigUtils.getConfig(context, "easy_http_post_encrypt"), "1"));
    }

    /**
     * 是否签名
     * @param sign
     * @return
     */
    public EasyHttpPost sign(boolean sign) {
        this.sign = sign;
        return this;
    }

    /**
     * 是否加入时间戳
     * @param timestamp
     * @return
     */
    public EasyHttpPost timestamp(boolean timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * 是否加入消息唯一字符串
     * @param nonce
     * @return
     */
    public EasyHttpPost nonce(boolean nonce) {
        this.nonce = nonce;
        return this;
    }

    /**
     * 是否进行AES加密
     * @param encrypt
     * @return
     */
    public EasyHttpPost encrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    /**
     * 文件上传
     * @param file
     * @return
     */
    public EasyHttpPost file(File file) {
        // Uses the part name "file"; the file is attached only if it exists when execute runs,
        // otherwise the request goes out without it.
        this.name = "file";
        this.file = file;
        return this;
    }

    /**
     * 文件上传
     * @param name
     * @param file
     * @return
     */
    public EasyHttpPost file(String name, File file) {
        // The name becomes the part's field name, while the file's own name is passed to addFile
        // as its filename.
        this.name = name;
        this.file = file;
        return this;
    }

    @Override
    public void execute(Callback callback) throws IOException {
        // Defaults are written into params before the exchange, so they are included in the
        // signature and the encrypted payload.
        if (isServerUrl(url)) {
            // Appending "" turns a null config value into the text "null" rather than leaving the
            // entry out.
            params.put("easyweb", ConfigUtils.getConfig(context, "easy_web_easyweb") + "");
            params.put("target", ConfigUtils.getConfig(context, "easy_web_target") + "");
            params.put("navbar", ConfigUtils.getConfig(context, "easy_web_navbar") + "");
            params.put("userPackage", ConfigUtils.getConfig(context, "user_package") + "");
            params.put("lang", LanguageUtils.getLanguage(context) + "");
            params.put("verCode", PackageManagerUtils.getVersionCode(context) + "");
            params.put("appPackage", context.getPackageName() + "");
            if (UserBaseUtils.getCurUser(context, false) != null) {
                params.put("userId", UserBaseUtils.getCurUser(context, false).getUserId() + "");
                params.put("token", UserBaseUtils.getCurUser(context, false).getToken() + "");
            }
        }
        // postParamsExchange works on a copy, so params itself keeps only the defaults added above
        // and no timestamp, nonce or sign.
        ArrayMap<String, String> postParams = EasyHttp.postParamsExchange(context, sign, timestamp, nonce, encrypt, params);
        // Params are deliberately not passed to the URL builder; they travel only in the body.
        String okUrl=EasyHttp.url(context, url).toString();
        if(debug){
            // Logs the URL followed by the final params as JSON, after signing or encryption.
            LogUtils.e(okUrl+GsonUtils.toJson(postParams));
        }
        // A file that was set but no longer exists falls back to a plain post with the same params
        // rather than failing.
        if (file != null && file.exists()) {
            OkHttpUtils.post()
                    .url(okUrl)
                    .params(postParams)
                    .headers(this.headers)
                    .addFile(name, file.getName(), file)
                    .build()
                    .readTimeOut(readTimeOut > 0 ? readTimeOut : 6000L)
                    .writeTimeOut(writeTimeOut > 0 ? writeTimeOut : 6000L)
                    .connectTimeout(connectTimeout > 0 ? connectTimeout : 6000L)
                    .execute(callback);
        } else {
            OkHttpUtils.post()
                    .url(okUrl)
                    .params(postParams)
                    .headers(this.headers)
                    .build()
                    .readTimeOut(readTimeOut > 0 ? readTimeOut : 6000L)
                    .writeTimeOut(writeTimeOut > 0 ? writeTimeOut : 6000L)
                    .connectTimeout(connectTimeout > 0 ? connectTimeout : 6000L)
                    .execute(callback);
        }
    }

    /**
     * Synchronous form with the same parameter, signing and file handling, returning the Response
     * instead of sending it to a callback.
     */
    @Override
    public Response execute() throws IOException {
        if (isServerUrl(url)) {
            params.put("easyweb", ConfigUtils.getConfig(context, "easy_web_easyweb") + "");
            params.put("target", ConfigUtils.getConfig(context, "easy_web_target") + "");
            params.put("navbar", ConfigUtils.getConfig(context, "easy_web_navbar") + "");
            params.put("userPackage", ConfigUtils.getConfig(context, "user_package") + "");
            params.put("lang", LanguageUtils.getLanguage(context) + "");
            params.put("verCode", PackageManagerUtils.getVersionCode(context) + "");
            params.put("appPackage", context.getPackageName() + "");
            if (UserBaseUtils.getCurUser(context, false) != null) {
                params.put("userId", UserBaseUtils.getCurUser(context, false).getUserId() + "");
                params.put("token", UserBaseUtils.getCurUser(context, false).getToken() + "");
            }
        }
        // Timestamp and nonce are generated again on every call, so two runs of the same builder
        // send different signatures.
        ArrayMap<String, String> postParams = EasyHttp.postParamsExchange(context, sign, timestamp, nonce, encrypt, params);
        String okUrl=EasyHttp.url(context, url).toString();
        if(debug){
            LogUtils.e(okUrl+GsonUtils.toJson(postParams));
        }
        // Both branches apply the same timeouts: each configured value when positive, otherwise
        // 6000.
        if (file != null && file.exists()) {
            return OkHttpUtils.post()
                    .url(okUrl)
                    .params(postParams)
                    .headers(this.headers)
                    .addFile(name, file.getName(), file)
                    .build()
                    .readTimeOut(readTimeOut > 0 ? readTimeOut : 6000L)
                    .writeTimeOut(writeTimeOut > 0 ? writeTimeOut : 6000L)
                    .connectTimeout(connectTimeout > 0 ? connectTimeout : 6000L)
                    .execute();
        } else {
            return OkHttpUtils.post()
                    .url(okUrl)
                    .params(postParams)
                    .headers(this.headers)
                    .build()
                    .readTimeOut(readTimeOut > 0 ? readTimeOut : 6000L)
                    .writeTimeOut(writeTimeOut > 0 ? writeTimeOut : 6000L)
                    .connectTimeout(connectTimeout > 0 ? connectTimeout : 6000L)
                    .execute();
        }
    }


}
