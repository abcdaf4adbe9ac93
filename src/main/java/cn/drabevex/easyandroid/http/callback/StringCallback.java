/*
 * Callback that hands the raw response body to the caller as a String, or null when there is no
 * body, and logs failures.
 */
package cn.drabevex.easyandroid.http.callback;

import cn.drabevex.easyandroid.util.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public void onError(Call call, Throwable e, int id) {
        LogUtils.e(e, e.getMessage());
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body() != null ? response.body().string() : null;
    }
}
