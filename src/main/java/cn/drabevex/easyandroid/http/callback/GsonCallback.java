/*
 * Parses the response body as a Gson JsonObject, substituting an empty JsonObject when
 * GsonUtils.fromJson yields null, so the result is never null; errors are only logged.
 */
package cn.drabevex.easyandroid.http.callback;

import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * json请求回调
 */
public abstract class GsonCallback extends Callback<JsonObject> {

    @Override
    public JsonObject parseNetworkResponse(Response response, int id) throws IOException {
        JsonObject json = GsonUtils.fromJson(response.body().string(), JsonObject.class);
        if (json != null) {
            return json;
        }
        return new JsonObject();
    }

    @Override
    public void onError(Call call, Throwable e, int id) {
        LogUtils.e(e, e.getMessage());
    }

}
