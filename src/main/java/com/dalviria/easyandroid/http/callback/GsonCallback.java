/*
 * Callback that parses the response body into a Gson JsonObject through JsonHelper and logs
 * failures. A null parse result is replaced by an empty JsonObject, so this method never returns
 * null.
 */
package com.dalviria.easyandroid.http.callback;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.json.JsonHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class GsonCallback extends Callback<JsonObject> {

    @Override
    public void onError(Call call, Throwable e, int id) {
        EasyLog.logError(e, e.getMessage());
    }

    @Override
    public JsonObject parseNetworkResponse(Response response, int id) throws IOException {
        String str = response.body().string();
        JsonObject resultBean = JsonHelper.fromJson(str, JsonObject.class);
        return resultBean != null ? resultBean : new JsonObject();
    }
}
