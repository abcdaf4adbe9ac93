/*
 * Subclasses split the work in two: turn the raw Response into T off the UI thread, then consume T
 * or the error; id echoes the request's id.
 */
package cn.drabevex.easyandroid.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of an asynchronous request. parseNetworkResponse runs on OkHttp's thread; onError and
 * onResponse are delivered on the main thread.
 *
 * @param <T> 结果类型
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Throwable;

    public abstract void onError(Call call, Throwable e, int id);

    public abstract void onResponse(T response, int id);
}
