/*
 * Builds notification API requests on top of the common argument map from ArgsParseUtils.
 * notificationUnReadQty sends the stored last-read time, runs the request itself and writes the
 * returned unread count back through NotificationUtils. detail and list only return a configured
 * EasyHttpPost for the caller to execute.
 */
package cn.drabevex.android.notification;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class NotificationHttpClient {

    public static void notificationUnReadQty(Context context) {
        final ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        // The unread count is requested relative to this stored time, which is an empty string
        // when none has been saved.
        params.put("lastReadTime", NotificationUtils.getLastReadTime(context));
        EasyHttp.post(context).url("/api/common/notificationUnReadQty")
                .params(params).observeToJson().subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject response) throws Throwable {
                        // Only a response with code 0 and a data object updates the stored count;
                        // a data object without unReadQty stores 0, and a failed request leaves
                        // the count unchanged.
                        if(GsonUtils.get(response, "code", -1) == 0 && GsonUtils.hasJsonObject(response, "data")) {
                            NotificationUtils.setUnReadQty(context, GsonUtils.get(GsonUtils.getJsonObject(response, "data"), "unReadQty", 0));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                    }
                });
    }

    public static EasyHttpPost detail(Context context, int id) {
        final ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("id", ""+id);
        return EasyHttp.post(context).url("/api/notification/detail")
                .params(params);
    }

    public static EasyHttpPost list(Context context, int pageSize, int page) {
        final ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("count", ""+pageSize);
        // Pages below 1 are clamped, so page 0 or -3 is sent as "1".
        params.put("page", page < 1 ? "1" : ""+page);
        return EasyHttp.post(context).url("/api/notification/list")
                .params(params);
    }

}
