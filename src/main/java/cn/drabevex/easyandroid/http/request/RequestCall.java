/*
 * Wraps a built request with per-call timeouts in milliseconds and turns it into an OkHttp Call
 * when executed. It runs either blocking through execute() or asynchronously with a Callback
 * through OkHttpUtils. The Call and its Request are built fresh on every execute, so one
 * RequestCall can be run again.
 */
package cn.drabevex.easyandroid.http.request;

import cn.drabevex.easyandroid.http.OkHttpUtils;
import cn.drabevex.easyandroid.http.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * A built request with its own timeouts; a timeout of 0 or less keeps the shared client's.
 */
public class RequestCall {
    private final OkHttpRequest okHttpRequest;
    private long readTimeOut;
    private long writeTimeOut;
    private long connectTimeout;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }

    private Call buildCall() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // A derived client is made only when some timeout is positive; e.g. readTimeOut(5000)
        // alone gives a 5-second read timeout while write and connect keep the shared client's
        // values.
        if (readTimeOut > 0 || writeTimeOut > 0 || connectTimeout > 0) {
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            if (readTimeOut > 0) {
                clientBuilder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                clientBuilder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            if (connectTimeout > 0) {
                clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            }
            client = clientBuilder.build();
        }
        return client.newCall(okHttpRequest.generateRequest());
    }

    public Response execute() throws IOException {
        // Blocks the calling thread and returns the Response whatever its status; the caller must
        // close it.
        return buildCall().execute();
    }

    public void execute(Callback callback) {
        // The request's id travels along so the callback can tell which request answered.
        OkHttpUtils.getInstance().execute(buildCall(), callback, okHttpRequest.getId());
    }
}
