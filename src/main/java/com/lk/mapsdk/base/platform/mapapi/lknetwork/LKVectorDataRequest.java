/*
 * Sends an asynchronous authorized GET for vector data and passes the body bytes, status code and
 * selected caching and rate-limit headers to a caller's callback as a map. doGet builds the
 * request, stores the Call in mCall so cancel can abort it, and enqueues it with MyCallback.
 * MyCallback sorts I/O failures into three error types, or fills a map under the KEY_ constants.
 * addETag and addSinceModify only affect requests built by later doGet calls.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.lk.mapsdk.base.platform.mapapi.permission.PermissionManager;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.SSLException;

/**
 * @description 请求矢量文件
 */
public class LKVectorDataRequest extends LKRequest<HashMap<String, Object>> {

    /**
     * Map keys under which MyCallback.onResponse stores results; the header keys match the
     * response header names they are read from.
     */
    public static final String KEY_ETAG = "ETag";
    public static final String KEY_BYTES = "Bytes";
    public static final String KEY_RESPONSE_CODE = "ResponseCode";
    public static final String KEY_X_RATE_LIMIT_RESET = "x-rate-limit-reset";
    public static final String KEY_RETRY_AFTER = "Retry-After";
    public static final String KEY_EXPIRES = "Expires";
    public static final String KEY_LAST_MODIFIED = "Last-Modified";
    public static final String KEY_CACHE_CONTROL = "Cache-Control";

    /**
     * Replaced on every doGet, so cancel only reaches the most recently started call.
     */
    public Call mCall;

    /**
     * If-None-Match，表示要获取一份新的数据
     */
    public String mETag;

    /**
     * If-Modified-Since，表示要获取一份新的数据
     */
    public String mIfModifiedSince;

    public void addETag(String eTag) {
        this.mETag = eTag;
    }

    public void addSinceModify(String ifModifiedSince) {
        this.mIfModifiedSince = ifModifiedSince;
    }


    public void cancel() {
        // Reading the field once means the null check and cancel act on the same Call even if
        // another doGet replaces mCall meanwhile.
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    public void doGet(final LKNetWorkCallback<HashMap<String, Object>> callback) {

        // The token is read at request time, so each doGet sends the current permission token as
        // "Bearer <token>"; the request tag is the lowercased URL.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("Authorization", new StringBuilder()
                        .append("Bearer ")
                        .append(PermissionManager.getInstance().getPermissionToken())
                        .toString())
                .addHeader("Content-Type", getContentTypeValue())
                .tag(url.toLowerCase(Locale.CHINESE));

        // Each conditional header is added only for a non-empty value, so null or "" yields an
        // unconditional request.
        if (!TextUtils.isEmpty(mETag) && mETag.length()>0) {
            builder.addHeader("If-None-Match", mETag);
        }

        if (!TextUtils.isEmpty(mIfModifiedSince) && mIfModifiedSince.length()>0) {
            builder.addHeader("If-Modified-Since", mIfModifiedSince);
        }

        // OkHttp rejects an empty URL here, so a request built with the no-argument constructor
        // needs setUrl first.
        mCall = httpClient.newCall(builder.build());

        LKMapSDKLog.d("LKVectorDataRequest", url + " startTime:" + System.currentTimeMillis());
        mCall.enqueue(new MyCallback(callback));

    }


    public static class MyCallback implements Callback{


        public final LKNetWorkCallback<HashMap<String, Object>> callback;

        public MyCallback(LKNetWorkCallback<HashMap<String, Object>> callback) {
            this.callback = callback;
        }

        //请求失败时回调
        @Override
        public void onFailure(Call call, IOException e) {

            LKMapSDKLog.d("LKVectorDataRequest", call.request().url().toString() +" endTime(Failed):"+System.currentTimeMillis());

            String errorMsg;
            if (e.getMessage() != null) {
                errorMsg = e.getMessage();
            } else {
                errorMsg = "Error processing the request";
            }

            // 0: 网络连接类错误，1: 请求中断，2: 其他错误
            int errorType;
            // Connection-level failures map to 0, interruptions and timeouts
            // (InterruptedIOException subclasses such as SocketTimeoutException) to 1, everything
            // else to 2.
            if (e instanceof NoRouteToHostException || e instanceof UnknownHostException ||
                    e instanceof SocketException || e instanceof ProtocolException ||
                    e instanceof SSLException) {
                errorType = 0;
            } else if (e instanceof InterruptedIOException) {
                errorType = 1;
            } else {
                errorType = 2;
            }

            if (call.request() != null) {
                LKMapSDKLog.e("LKVectorDataRequest", call.request().url().toString());
            }
            LKMapSDKLog.e("LKVectorDataRequest", errorMsg, e);
            // The error carries e's cause rather than e itself, so it may be null when the
            // exception has no cause.
            callback.onFailed(new LKNetWorkError(errorType, errorMsg, e.getCause()));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            LKMapSDKLog.d("LKVectorDataRequest", call.request().url().toString()+ " endTime(Success):"+System.currentTimeMillis());

            // A non-2xx status is only logged; the body is still delivered through onSuccess, e.g.
            // a 304 reply arrives with ResponseCode 304.
            if (response.isSuccessful()) {
                LKMapSDKLog.d("LKVectorDataRequest", String.format("[HTTP] Request was successful (code = %s).",
                        response.code()));
            } else {
                String errorMsg = TextUtils.isEmpty(response.message()) ? "No additional information" : response.message();
                LKMapSDKLog.e("LKVectorDataRequest", String.format("[HTTP] Request with response = %s: %s", response
                        .code(), errorMsg));
            }
            ResponseBody body = response.body();
            // With no body the callback receives neither onSuccess nor onFailed.
            if (body == null) {
                LKMapSDKLog.dforce("LKVectorDataRequest", "[HTTP] Received empty response body");
                return;
            }
            try {
                // The whole body is read into memory; a read error is routed through onFailure so
                // the caller still gets onFailed.
                final byte[] bodyBytes = body.bytes();
                HashMap<String, Object> result = new HashMap<>();
                result.put(KEY_RESPONSE_CODE, response.code());
                // Absent headers are stored as null values, so callers see every key but must
                // null-check.
                result.put(KEY_ETAG, response.header("ETag"));
                result.put(KEY_CACHE_CONTROL, response.header("Cache-Control"));
                result.put(KEY_EXPIRES, response.header("Expires"));
                result.put(KEY_LAST_MODIFIED, response.header("Last-Modified"));
                result.put(KEY_RETRY_AFTER, response.header("Retry-After"));
                result.put(KEY_X_RATE_LIMIT_RESET, response.header("x-rate-limit-reset"));
                result.put(KEY_BYTES, bodyBytes);
                callback.onSuccess(result);
            } catch (IOException e) {
                onFailure(call, e);
            } finally {
                // Runs after both success and read failure, releasing the connection once the
                // bytes are copied.
                response.close();
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Starts with an empty URL; set one with setUrl before doGet.
     */
    public LKVectorDataRequest() {
        super("", 2, 2);
    }
    public LKVectorDataRequest(String url) {
        super(url, 2, 2);
    }

}
