/*
 * Runs a GET from the builder's state: params from EasyHttpRequest are appended to the URL by
 * EasyHttpUrl, headers are passed through, and the request has a connect timeout of 6000. The
 * callback form hands the result to Callback; the other returns the Response to the caller.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;

import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.http.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public class EasyHttpGet extends EasyHttpRequest<EasyHttpGet> {
    public EasyHttpGet(Context context) {
        super(context);
    }

    @Override
    public void execute(Callback callback) throws IOException {
        String urlString = EasyHttp.getUrl(context, url).params(params).toString();
        if (debug) {
            // With debug on, the full URL including its query string is logged.
            EasyLog.debug(urlString);
        }
        OkHttpUtils.get().url(urlString).headers(headers).build().connTimeOut(6000L).execute(callback);
    }

    @Override
    public Response execute() throws IOException {
        String urlString = EasyHttp.getUrl(context, url).params(params).toString();
        if (debug) {
            EasyLog.debug(urlString);
        }
        Response response = OkHttpUtils.get().url(urlString).headers(headers).build().connTimeOut(6000L).execute();
        return response;
    }
}
