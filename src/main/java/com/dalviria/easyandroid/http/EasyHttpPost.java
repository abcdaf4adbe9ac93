/*
 * A POST builder whose parameters travel in the form body, not the URL. On execute the caller's
 * params pass through EasyHttp.getRequestFullParams with the four flags held here, so the body
 * gets app fields and, by default, a timestamp, a nonce and a sign, and may be replaced by one
 * encrypted field. An optional file is attached under the part name set by a file method.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.helper.AppConfig;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.json.JsonHelper;
import com.dalviria.easyandroid.http.callback.Callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public class EasyHttpPost extends EasyHttpRequest<EasyHttpPost> {
    protected boolean sign;

    protected boolean timestamp;
    protected boolean nonce;
    protected boolean encrypt;

    protected String name;
    protected File file;

    public EasyHttpPost(Context context) {
        super(context);
        this.sign(true); // 默认 sign
        this.timestamp(true); // 默认 timestamp
        this.nonce(true); // 默认 nonce
        this.encrypt(true);
        // The final encrypt default comes from config: only the value "1" for
        // easy_http_post_encrypt turns it on, and a later encrypt(boolean) call overrides it.
        this.encrypt(TextUtils.equals("1", AppConfig.getValue(context, "easy_http_post_encrypt")));
    }

    public EasyHttpPost encrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    @Override
    public void execute(Callback callback) throws IOException {
        ArrayMap<String, String> requestFullParams = EasyHttp.getRequestFullParams(this.context, sign, timestamp, nonce, encrypt, params);
        // Params are not added to the URL here, since they already go in the body.
        String urlString = EasyHttp.getUrl(context, url).toString();
        if (debug) {
            // The log shows the params as sent, so with encryption on it shows only the encryption
            // field.
            EasyLog.debug(urlString + JsonHelper.toJson(requestFullParams));
        }
        // A file that is null or missing on disk is skipped without error, and a plain form post
        // is sent instead.
        if (this.file != null && this.file.exists()) {
            OkHttpUtils.post().url(urlString).params(requestFullParams).headers(headers).addFile(this.name, this.file.getName(), this.file).build().connTimeOut(6000L).execute(callback);
        } else {
            OkHttpUtils.post().url(urlString).params(requestFullParams).headers(headers).build().connTimeOut(6000L).execute(callback);
        }
    }

    public EasyHttpPost file(File file) {
        // The part name defaults to "file"; file(name, file) sets another field name.
        this.name = "file";
        this.file = file;
        return this;
    }

    public EasyHttpPost nonce(boolean nonce) {
        this.nonce = nonce;
        return this;
    }

    public EasyHttpPost sign(boolean sign) {
        this.sign = sign;
        return this;
    }

    public EasyHttpPost timestamp(boolean timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public EasyHttpPost file(String name, File file) {
        this.name = name;
        this.file = file;
        return this;
    }

    @Override
    public Response execute() throws IOException {
        ArrayMap<String, String> requestFullParams = EasyHttp.getRequestFullParams(this.context, sign, timestamp, nonce, encrypt, params);
        String urlString = EasyHttp.getUrl(context, url).toString();
        if (debug) {
            EasyLog.debug(urlString + JsonHelper.toJson(requestFullParams));
        }
        Response response;
        if (this.file != null && this.file.exists()) {
            response = OkHttpUtils.post().url(urlString).params(requestFullParams).headers(headers).addFile(this.name, this.file.getName(), this.file).build().connTimeOut(6000L).execute();
        } else {
            response = OkHttpUtils.post().url(urlString).params(requestFullParams).headers(headers).build().connTimeOut(6000L).execute();
        }
        return response;
    }
}
