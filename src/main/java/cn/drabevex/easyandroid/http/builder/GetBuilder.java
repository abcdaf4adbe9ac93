/*
 * Builds a GET request by folding the query parameters into the url before handing everything to
 * GetRequest. Parameters collect in an ArrayMap through addParams or params. build merges them
 * into the url field and then builds the RequestCall.
 */
package cn.drabevex.easyandroid.http.builder;

import android.net.Uri;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.request.GetRequest;
import cn.drabevex.easyandroid.http.request.RequestCall;

import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {
    /**
     * Each entry is added with Uri.Builder.appendQueryParameter, which encodes it and keeps any
     * query already in the url. For example, "p?a=1" plus {b: "x y"} gives "p?a=1&b=x%20y". A null
     * url, or a null or empty map, returns the url unchanged.
     */
    protected String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }


    @Override
    public RequestCall build() {
        if (params != null) {
            // Overwrites the url field with the merged url, so a later build on the same builder
            // merges the params onto that result again.
            url = appendParams(url, params);
        }
        return new GetRequest(url, tag, params, headers, id).build();
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        // The map is created on first use, and putting an existing key replaces its value.
        if (this.params == null) {
            params = new ArrayMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public GetBuilder params(ArrayMap<String, String> params) {
        // Stores the given map itself, so later changes to it show up at build time.
        this.params = params;
        return this;
    }

}
