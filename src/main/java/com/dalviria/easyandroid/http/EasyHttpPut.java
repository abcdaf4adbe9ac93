/*
 * A PUT builder: params are appended to the URL as a query, while the body is only the RequestBody
 * given to requestBody, so no sign, timestamp or encryption is added. Both execute forms share the
 * URL step and the connect timeout of 6000.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;

import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.http.callback.Callback;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

public class EasyHttpPut extends EasyHttpRequest<EasyHttpPut> {
    protected RequestBody requestBody;

    public EasyHttpPut(Context context) {
        super(context);
    }

    @Override
    public void execute(Callback callback) throws IOException {
        String urlString = EasyHttp.getUrl(context, url).params(params).toString();
        if (debug) {
            EasyLog.debug(urlString);
        }
        OkHttpUtils.put().url(urlString).headers(headers).requestBody(this.requestBody).build().connTimeOut(6000L).execute(callback);
    }

    /**
     * The body is kept as given and sent by each later execute call, so it must be set before
     * executing.
     */
    public EasyHttpPut requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public Response execute() throws IOException {
        String urlString = EasyHttp.getUrl(context, url).params(params).toString();
        if (debug) {
            EasyLog.debug(urlString);
        }
        Response response = OkHttpUtils.put().url(urlString).headers(headers).requestBody(this.requestBody).build().connTimeOut(6000L).execute();
        return response;
    }
}
