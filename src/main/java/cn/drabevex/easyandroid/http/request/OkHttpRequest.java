/*
 * Template for one request. The constructor fills a Request.Builder with url, tag and headers, and
 * build() wraps the request in a RequestCall. generateRequest() asks the subclass for a body, then
 * for the final Request with its method. generateRequest runs again each time a call is built.
 */
package cn.drabevex.easyandroid.http.request;

import cn.drabevex.easyandroid.http.utils.Exceptions;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request: url, tag, params and headers; subclasses give the body and the method.
 */
public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;

    /**
     * One builder per request, reused by buildRequest, so each generateRequest yields a Request
     * with the same url, tag and headers.
     */
    protected Request.Builder builder = new Request.Builder();

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
        builder.url(url).tag(tag);
        // Headers are only set when the map has entries, so a null or empty map leaves the builder
        // without custom headers; a Map gives each name one value.
        if (headers != null && !headers.isEmpty()) {
            Headers.Builder headerBuilder = new Headers.Builder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
            builder.headers(headerBuilder.build());
        }
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(RequestBody requestBody);

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request generateRequest() {
        return buildRequest(buildRequestBody());
    }

    public int getId() {
        return id;
    }
}
