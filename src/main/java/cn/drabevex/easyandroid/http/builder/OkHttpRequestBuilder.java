/*
 * Self-typed generic base, so url() and headers() return the concrete builder for chaining. tag
 * stays null and id stays 0 unless a subclass sets them.
 */
package cn.drabevex.easyandroid.http.builder;

import cn.drabevex.easyandroid.http.request.RequestCall;

import java.util.Map;

/**
 * Base of the request builders: holds what every request needs and builds a RequestCall.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    public abstract RequestCall build();
}
