/*
 * Builds a plain GET request with no body, finishing the inherited builder with get(). The url,
 * tag, params, headers and id go straight to the parent.
 */
package cn.drabevex.easyandroid.http.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params,
                      Map<String, String> headers, int id) {
        super(url, tag, params,
                headers, id);
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.get().build();
    }
}
