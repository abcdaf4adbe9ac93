/*
 * Keeps one process-wide OkHttpClient and a main-thread Handler, and turns OkHttp's background
 * callbacks into main-thread Callback calls. Builders from get(), post() and put() produce a
 * RequestCall. When that RequestCall runs, it asks getInstance() for the client and hands the Call
 * back to execute() here. initClient replaces whatever instance exists, so only requests executed
 * after it use the given client.
 */
package cn.drabevex.easyandroid.http;

import android.os.Handler;
import android.os.Looper;

import cn.drabevex.easyandroid.http.builder.GetBuilder;
import cn.drabevex.easyandroid.http.builder.OtherRequestBuilder;
import cn.drabevex.easyandroid.http.builder.PostFormBuilder;
import cn.drabevex.easyandroid.http.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Holds the shared OkHttpClient (set once by the application through initClient, else a default
 * one) and starts the request builders.
 */
public class OkHttpUtils {
    /**
     * volatile so the unlocked null check in getInstance sees a fully built instance written by
     * another thread.
     */
    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever OkHttp thread
     * posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient okHttpClient) {
        // A null argument falls back to a client with OkHttp's default settings.
        mOkHttpClient = okHttpClient != null ? okHttpClient : new OkHttpClient();
    }

    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        synchronized (OkHttpUtils.class) {
            mInstance = new OkHttpUtils(okHttpClient);
        }
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner one stops two racing threads from both creating a default.
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(null);
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder("PUT");
    }

    /**
     * Runs the call on OkHttp's threads; the parsed result or the failure reaches the callback on
     * the main thread. A response other than 2xx counts as a failure.
     */
    public void execute(Call call, final Callback callback, final int id) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call canceled while its response was arriving is reported through onError
                    // instead of being parsed.
                    if (call.isCanceled()) {
                        sendFailResult(call, new IOException("Canceled!"), callback, id);
                        return;
                    }
                    // Any status outside 200–299, e.g. 404, becomes an IOException whose message
                    // carries the code.
                    if (!response.isSuccessful()) {
                        sendFailResult(call, new IOException("http response code is " + response.code()), callback, id);
                        return;
                    }
                    // With a null callback nothing is parsed; the body is still closed in finally.
                    if (callback != null) {
                        // Parsing runs here on OkHttp's thread, so blocking reads of the body are
                        // fine; only the parsed object crosses to the main thread.
                        final Object result = callback.parseNetworkResponse(response, id);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, id);
                            }
                        });
                    }
                } catch (Throwable e) {
                    // Also catches anything thrown by parseNetworkResponse, so parse errors reach
                    // onError like network failures.
                    sendFailResult(call, e, callback, id);
                } finally {
                    // The body is closed right after parsing, so everything needed must be read in
                    // parseNetworkResponse; onResponse only gets the parsed object.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFailResult(final Call call, final Throwable e, final Callback callback, final int id) {
        if (callback == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
