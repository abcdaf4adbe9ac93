/*
 * Sends JSON requests through the OkHttp client held by LKRequest. Parameters start with phone
 * info, then the caller's map, then an access_token unless basic auth is used. doGet turns them
 * into a signed query string; doPost, doPut and doDelete send buildRequestBody with their own
 * authorization headers. Every call goes out asynchronously through MyCallback, which reads the
 * body once on the OkHttp thread and delivers the result to the main thread.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import com.lk.mapsdk.base.platform.mapapi.permission.PermissionManager;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.base.platform.mapapi.util.PhoneInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class LKJsonRequest extends LKRequest<JSONObject> {
    /**
     * True makes doGet rebuild the query from URL-encoded pairs; false sends the string from
     * getParamString as is.
     */
    public boolean needEncodeUrl = true;
    /**
     * Only decides whether doGet adds the Bearer Authorization and Content-Type headers.
     */
    public boolean autoSplitUrl = true;

    /**
     * True leaves access_token out of the params and makes doPost send a Basic Authorization
     * header.
     */
    public final boolean useBasicAuth;

    public LKJsonRequest(String url) {
        this(url, 2, new LinkedHashMap<String, Object>());
    }

    public LKJsonRequest(String url, @Method int method, boolean useBasicAuth) {
        this(url, method, new LinkedHashMap<String, Object>(), useBasicAuth);
    }

    public LKJsonRequest(String url, @Method int method, LinkedHashMap<String, Object> params) {
        this(url, method, params, false);
    }

    public LKJsonRequest(String url, @Method int method, LinkedHashMap<String, Object> params, boolean useBasicAuth) {
        super(url, method, 2);

        // The base constructor may leave params null, so a map is ensured before anything is
        // added.
        if (this.params == null) {
            this.params = new LinkedHashMap<>();
        }

        // Caller values go in after phone info, so a caller key equal to a phone-info key replaces
        // its value but keeps its earlier position in the LinkedHashMap.
        this.params.putAll(PhoneInfo.getPhoneInfoMap());
        this.params.putAll(params);

        this.useBasicAuth = useBasicAuth;

        if (!this.useBasicAuth) {
            // Added last, so it replaces any access_token the caller passed.
            this.params.put("access_token", PermissionManager.getInstance().getPermissionToken());
        }
    }

    public void doGet(final LKNetWorkCallback<JSONObject> callback) {
        // 获取请求参数，此处包括用户传入的参数和手机自带参数
        StringBuilder finalRequestStrBuilder = new StringBuilder();
        // 获取参数值对，此处包括用户传入的参数和手机自带参数
        String paramsStr = getParamString();
        // A copy of the params as in that string: createSign below drops empty values from params.
        LinkedHashMap<String, Object> sentParams = new LinkedHashMap<>(params);
        finalRequestStrBuilder.append(paramsStr);
        String mapSign = "&sign=";
        finalRequestStrBuilder.append(mapSign);

        // 签名
        String sign = createSign();
        finalRequestStrBuilder.append(sign);

        try {
            // The base URL must not carry its own query string, since "?" is appended directly.
            final String url = this.url + "?";

            String finalUrl;
            // Worked example: params {a="x y", b=null} give "a=x+y&sign=<sign>", because null
            // values are skipped, URLEncoder encodes a space as "+", and every kept pair ends with
            // "&". A Map value is sent as its JSON text.
            if (isNeedEncodeUrl()) {
                // Each key and value is encoded on its own, so '&' and '=' still part the params
                // and the sign.
                StringBuilder encodeUrl = new StringBuilder();
                for (Map.Entry<String, Object> entry : sentParams.entrySet()) {
                    Object value = entry.getValue() instanceof Map ? new JSONObject((Map) entry.getValue()) : entry.getValue();
                    if (value != null) {
                        encodeUrl.append(URLEncoder.encode(entry.getKey(), "utf-8")).append("=")
                                .append(URLEncoder.encode(value.toString(), "utf-8")).append("&");
                    }
                }
                finalUrl = url + encodeUrl + "sign=" + sign;
            } else {
                // Sent as built from getParamString, with no encoding.
                finalUrl = url + finalRequestStrBuilder.toString();
            }

            LKMapSDKLog.d("LKJsonRequest", finalUrl);

            Request request;
            // autoSplitUrl 为 true 时添加请求头
            if (autoSplitUrl) {
                request = new Request.Builder()
                        .url(finalUrl)
                        .header("Authorization", "Bearer " + PermissionManager.getInstance().getPermissionToken())
                        .addHeader("Content-Type", getContentTypeValue())
                        .get()
                        .build();
            } else {
                request = new Request.Builder()
                        .url(finalUrl)
                        .get()
                        .build();
            }

            LKMapSDKLog.d("LKJsonRequest", LKJsonRequest.this.url + " startTime:" + System.currentTimeMillis());

            // The call is asynchronous; the result reaches the caller's callback on the main
            // thread.
            httpClient.newCall(request).enqueue(new MyCallback(callback));

        } catch (UnsupportedEncodingException e) {
            // When encoding fails, no request is sent and the callback is never called.
            LKMapSDKLog.dforce("LKJsonRequest", "UnsupportedEncodingException happend when url encode");
        }
    }


    /**
     * Unlike doPut and doDelete, no Bearer header is added; only the Basic header, and only when
     * useBasicAuth is set.
     */
    public void doPost(final LKNetWorkCallback<JSONObject> callback) {
        final Request.Builder postRequestBuilder = new Request.Builder();
        if (useBasicAuth) {
            postRequestBuilder.addHeader("Authorization", Credentials.basic(LKRequestHeaderUtil.getMapSDKApiKey(), LKRequestHeaderUtil.getMD5Digest()));
        }

        Request request = postRequestBuilder
                .url(url)
                .post(buildRequestBody())
                .build();

        LKMapSDKLog.d("LKJsonRequest", LKJsonRequest.this.url + " startTime:" + System.currentTimeMillis());

        httpClient.newCall(request).enqueue(new MyCallback(callback));
    }


    /**
     * Always carries the Bearer token, whatever useBasicAuth says.
     */
    public void doPut(final LKNetWorkCallback<JSONObject> callback) {
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + PermissionManager.getInstance().getPermissionToken())
                .put(buildRequestBody())
                .build();

        LKMapSDKLog.d("LKJsonRequest", LKJsonRequest.this.url + " startTime:" + System.currentTimeMillis());

        httpClient.newCall(request).enqueue(new MyCallback(callback));
    }


    public void doDelete(final LKNetWorkCallback<JSONObject> callback) {
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + PermissionManager.getInstance().getPermissionToken())
                .delete(buildRequestBody())
                .build();

        LKMapSDKLog.d("LKJsonRequest", LKJsonRequest.this.url + " startTime:" + System.currentTimeMillis());
        httpClient.newCall(request).enqueue(new MyCallback(callback));
    }


    /**
     * The Handler is bound to the main looper, so every onSuccess or onFailed runs on the main
     * thread, while these OkHttp methods run on its worker thread.
     */
    public class MyCallback implements Callback {
        public final LKNetWorkCallback<JSONObject> callback;
        public Handler handler;

        public MyCallback(LKNetWorkCallback<JSONObject> callback) {
            this.callback = callback;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            LKMapSDKLog.d("LKJsonRequest", LKJsonRequest.this.url + " endTime(Failed):" + System.currentTimeMillis());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Transport errors such as timeouts become INNER_ERROR, carrying the
                    // IOException's message and cause.
                    callback.onFailed(new LKNetWorkError(NetWorkConstant.NetWorkResponseState.INNER_ERROR, e.getMessage(), e.getCause()));
                }
            });
        }

        @Override
        public void onResponse(final Call call, final Response response) throws IOException {
            LKMapSDKLog.d("LKJsonRequest", LKJsonRequest.this.url + " endTime(Success):" + System.currentTimeMillis());
            // ResponseBody只能被读取一次，所以先读取为字符串，后续再进行使用

            try {
                final String responseStr = response.body().string();
                // The body is read before the state is checked, so an error response is also fully
                // consumed.
                NetWorkConstant.NetWorkResponseState responseState = checkResponseState(response);
                if (responseState == NetWorkConstant.NetWorkResponseState.NO_ERROR) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty body with NO_ERROR is only logged, and so is a body that is
                            // not valid JSON: neither onSuccess nor onFailed is called.
                            if (TextUtils.isEmpty(responseStr)) {
                                LKMapSDKLog.dforce("LKJsonRequest", "服务器返回结果为 null");
                                return;
                            }

                            try {
                                callback.onSuccess(new JSONObject(responseStr));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LKMapSDKLog.dforce("LKJsonRequest", "Convert to JSONObject failed", e);
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the state is passed; the response text read above is not
                            // included.
                            callback.onFailed(new LKNetWorkError(responseState));
                        }
                    });
                }

            } catch (final Exception e) {
                // Covers failures while reading the body or checking the state, for example a null
                // body; these reach the caller as INNER_ERROR.
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(new LKNetWorkError(NetWorkConstant.NetWorkResponseState.INNER_ERROR, e.getMessage(), e.getCause()));
                    }
                });
            }


        }
    }


    /**
     * Writes into the same map the request is sent from; an existing key is replaced in place.
     */
    public void putParam(String key, Object value) {
        this.params.put(key, value);
    }

    /**
     * Rebuilds from phone info and the given map only, so the access_token added by the
     * constructor is gone unless the caller's map includes it.
     */
    public void setParams(LinkedHashMap<String, Object> params) {
        // Clear origin params
        this.params.clear();

        this.params.putAll(PhoneInfo.getPhoneInfoMap());
        this.params.putAll(params);
    }

    public boolean isNeedEncodeUrl() {
        return needEncodeUrl;
    }

    public void setNeedEncodeUrl(boolean needEncodeUrl) {
        this.needEncodeUrl = needEncodeUrl;
    }

    public void setAutoSplitUrl(boolean autoSplitUrl) {
        this.autoSplitUrl = autoSplitUrl;
    }

    /**
     * Returns the live map, so changes made through it affect requests sent afterwards.
     */
    public LinkedHashMap<String, Object> getParams() {
        return this.params;
    }
}
