/*
 * PUT request that sends a caller-supplied RequestBody through OkHttpUtils, with params encoded
 * into the URL query. Unlike GET and POST, it adds no server defaults and does no signing,
 * timestamp or encryption. Both execute forms share the same URL building and the same timeout
 * fallback of 6000.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;

import cn.drabevex.easyandroid.http.callback.Callback;
import cn.drabevex.easyandroid.http.request.RequestCall;
import cn.drabevex.easyandroid.util.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

public class EasyHttpPut extends EasyHttpRequest<EasyHttpPut> {

    /**
     * Set by requestBody; it stays null until that setter is called and is passed on as given.
     */
    protected RequestBody requestBody;

    public EasyHttpPut(Context context) {
        super(context);
    }

    /**
     * 请求数据
     * @param requestBody
     * @return
     */
    public EasyHttpPut requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public void execute(Callback callback) throws IOException {
        // Params go only into the query string, because the body is the separate RequestBody.
        String okUrl=EasyHttp.url(context, url).params(params).toString();
        if(debug){
            LogUtils.e(okUrl);
        }
        RequestCall putRequestCall = OkHttpUtils.put()
                .url(okUrl)
                .headers(this.headers)
                .requestBody(requestBody)
                .build();
        // Timeouts are applied to the built call, using each configured value when positive,
        // otherwise 6000.
        putRequestCall.readTimeOut(readTimeOut > 0 ? readTimeOut : 6000L)
                .writeTimeOut(writeTimeOut > 0 ? writeTimeOut : 6000L)
                .connectTimeout(connectTimeout > 0 ? connectTimeout : 6000L)
                .execute(callback);
    }

    @Override
    public Response execute() throws IOException {
        // Same URL building as the callback form; this one blocks and returns the Response.
        String okUrl=EasyHttp.url(context, url).params(params).toString();
        if(debug){
            LogUtils.e(okUrl);
        }
        RequestCall putRequestCall = OkHttpUtils.put()
                .url(okUrl)
                .headers(this.headers)
                .requestBody(requestBody)
                .build();
        return putRequestCall.readTimeOut(readTimeOut > 0 ? readTimeOut : 6000L)
                .writeTimeOut(writeTimeOut > 0 ? writeTimeOut : 6000L)
                .connectTimeout(connectTimeout > 0 ? connectTimeout : 6000L)
                .execute();
    }


}
