/*
 * Request for any method named at construction. The body is either a ready RequestBody or a string
 * wrapped as UTF-8 plain text, and the method and body are applied to the inherited builder.
 */
package cn.drabevex.easyandroid.http.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Request with any other method (PUT, HEAD ...); the body is the given one, or content as plain
 * text.
 */
public class OtherRequest extends OkHttpRequest {
    /**
     * Parsed once; the charset parameter makes RequestBody.create encode content as UTF-8.
     */
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final RequestBody requestBody;
    private final String content;
    private final String method;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // A given requestBody wins over content; with neither, the body is null, which suits a
        // method such as HEAD.
        if (requestBody == null && content != null) {
            return RequestBody.create(MEDIA_TYPE_PLAIN, content);
        }
        return requestBody;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // OkHttp checks the pairing: PUT needs a body, HEAD must have none.
        return builder.method(method, requestBody).build();
    }
}
