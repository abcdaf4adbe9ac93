/*
 * Builds an OtherRequest for a method named at construction, e.g. "PUT" from OkHttpUtils.put().
 */
package cn.drabevex.easyandroid.http.builder;

import cn.drabevex.easyandroid.http.request.OtherRequest;
import cn.drabevex.easyandroid.http.request.RequestCall;

import okhttp3.RequestBody;

/**
 * Builder for requests with another method (PUT ...) and a caller-supplied body.
 */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        // content is passed as null, so the body is exactly what requestBody() set, possibly null.
        return new OtherRequest(requestBody, null, method, url, tag, params, headers, id).build();
    }
}
