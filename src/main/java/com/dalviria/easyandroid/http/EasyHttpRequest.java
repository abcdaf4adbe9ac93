/*
 * Base builder for HTTP requests that subclasses finish by implementing execute(). executeToString
 * adds the query params to the URL, returns a cached body when one is fresh enough, and otherwise
 * runs the request when the device is online, caching the body under the rules below. The
 * executeToEasy* and executeToJson methods turn that string, or an IOException, into a JsonObject
 * and then into a response whose code is -1 when code or message is missing and -2 for a caught
 * error. The observe* methods wrap these blocking calls so they run on the io scheduler and
 * deliver on the Android main thread.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyUrlConfig;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.entity.response.BaseResponse;
import com.dalviria.easyandroid.entity.response.ListResponse;
import com.dalviria.easyandroid.entity.response.ObjectResponse;
import com.dalviria.easyandroid.util.EasyLog;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.cache.CacheDirUtils;
import com.dalviria.easyandroid.util.json.JsonHelper;
import com.dalviria.easyandroid.http.callback.Callback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

/**
 * S is the concrete subclass, so every setter can return it for chaining; the (S) this casts are
 * unchecked.
 */
public abstract class EasyHttpRequest<S extends EasyHttpRequest> {

    protected Context context;
    protected boolean debug;
    protected String url;
    protected ArrayMap<String, String> params;
    protected ArrayMap<String, String> headers;
    /**
     * Passed to CacheDirUtils.getCache as the freshness limit for a cached body; only a value
     * above zero lets executeToString store new bodies.
     */
    protected int cacheTime;


    public EasyHttpRequest(Context context) {
        // Going through context() sets the context before any url() call, which needs it to
        // resolve paths beginning with /.
        context(context);
    }

    public S cacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
        return (S) this;
    }


    public S context(Context context) {
        this.context = context;
        return (S) this;
    }

    public S debug(boolean debug) {
        this.debug = debug;
        return (S) this;
    }

    /**
     * Subclass hook that performs the request; executeToString treats a null result or a
     * non-success status as having no body.
     */
    public abstract okhttp3.Response execute() throws IOException;

    public BaseResponse executeToEasyBase() {
        try {
            return parseEasyBase(executeToString());
        } catch (IOException e) {
            EasyLog.error(e, e.getMessage());
            JsonObject json = new JsonObject();
            // For a URL on the base server or starting with /, the IOException becomes a JSON
            // object with code -2, the exception message, and its class name in extra; for other
            // URLs the object stays empty, so parsing yields code -1 with an empty message.
            if (url.startsWith(EasyUrlConfig.getBaseUrl(context))
                    || url.startsWith("/")) {
                json.addProperty("code", -2);
                json.addProperty("message", e.getMessage());
                json.addProperty("extra", e.getClass().getName());
            }
            return parseEasyBase(json.toString());
        }
    }

    /**
     * Same failure path as executeToEasyBase; the error JSON has no data, so the list comes back
     * null.
     */
    public <T> ListResponse<T> executeToEasyList(Class<T> mClass) {
        try {
            return parseEasyList(executeToString(), mClass);
        } catch (IOException e) {
            EasyLog.error(e, e.getMessage());
            JsonObject json = new JsonObject();
            if (url.startsWith(EasyUrlConfig.getBaseUrl(context))
                    || url.startsWith("/")) {
                json.addProperty("code", -2);
                json.addProperty("message", e.getMessage());
                json.addProperty("extra", e.getClass().getName());
            }
            return parseEasyList(json.toString(), mClass);
        }
    }

    /**
     * Mirrors executeToEasyBase on failure; the resulting response carries null data.
     */
    public <T> ObjectResponse<T> executeToEasyObject(Class<T> mClass) {
        try {
            return parseEasyObject(executeToString(), mClass);
        } catch (IOException e) {
            EasyLog.error(e, e.getMessage());
            JsonObject json = new JsonObject();
            if (url.startsWith(EasyUrlConfig.getBaseUrl(context))
                    || url.startsWith("/")) {
                json.addProperty("code", -2);
                json.addProperty("message", e.getMessage());
                json.addProperty("extra", e.getClass().getName());
            }
            return parseEasyObject(json.toString(), mClass);
        }
    }

    /**
     * Returns the parsed object as is, so on failure callers see the -2 error fields directly, or
     * an empty object for URLs off the base server.
     */
    public JsonObject executeToJson() {
        try {
            return parseJson(executeToString());
        } catch (IOException e) {
            EasyLog.error(e, e.getMessage());
            JsonObject json = new JsonObject();
            if (url.startsWith(EasyUrlConfig.getBaseUrl(context))
                    || url.startsWith("/")) {
                json.addProperty("code", -2);
                json.addProperty("message", e.getMessage());
                json.addProperty("extra", e.getClass().getName());
            }
            return parseJson(json.toString());
        }
    }

    public String executeToString() throws IOException {
        // The local url shadows the field: it is the full address with encoded params and is the
        // cache key for both lookup and storage, so the same path with different params is cached
        // separately.
        String url = EasyHttp.getUrl(context, this.url).params(params).toString();
        // An empty result means there is no usable cache entry, which sends control to the
        // network.
        String json = CacheDirUtils.getCache(context, url, cacheTime);
        if (TextUtils.isEmpty(json)) {
            // Offline with no cache ends in an IOException carrying the localized no-network text,
            // which the executeToEasy* wrappers turn into a code -2 response.
            if (NetworkUtils.isConnected(context)) {
                okhttp3.Response response = execute();
                // Only a successful response with a body is read, and body().string() consumes it;
                // the other non-null responses are closed in the else branch.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    json = response.body().string();
                    if (cacheTime > 0 && !TextUtils.isEmpty(json)) {
                        // Responses from the base server are cached only when they report success
                        if (!TextUtils.isEmpty(url)
                                && url.startsWith(EasyUrlConfig.getBaseUrl(context))
                                && json.startsWith("{\"code\":0,"))
                            CacheDirUtils.putCache(context, url, json);
                        // Bodies from any other host are cached whatever their content, and an
                        // empty url skips both branches. The base-server check is textual, so
                        // {"code": 0,...} with a space after the colon, or a body where code is
                        // not the first key, is never cached.
                        if (!TextUtils.isEmpty(url)
                                && !url.startsWith(EasyUrlConfig.getBaseUrl(context)))
                            CacheDirUtils.putCache(context, url, json);
                    }
                } else if (response != null) {
                    // json keeps the empty value the cache lookup returned, so callers get an
                    // empty or null string here rather than an exception.
                    response.close();
                }
            } else {
                throw new IOException(context.getString(R.string.tips_no_network));
            }
        }
        return json;
    }

    /**
     * Callback-based hook left to subclasses; none of the parsing in this class runs for it.
     */
    public abstract void execute(Callback callback) throws IOException;

    /**
     * Creates the header map on first use; a repeated name overwrites its earlier value.
     */
    public S header(String name, String value) {
        if (headers == null) {
            headers = new ArrayMap<>();
        }
        headers.put(name, value);
        return (S) this;
    }

    /**
     * Replaces the whole map and drops headers added earlier; later header() calls write into the
     * map passed here.
     */
    public S headers(ArrayMap<String, String> headers) {
        this.headers = headers;
        return (S) this;
    }


    public Observable<okhttp3.Response> observe() {
        // Observable.just(1) only supplies one emission for map, and the value is ignored. Work
        // starts on subscribe, and an IOException from execute, or a null result that RxJava
        // rejects, reaches subscribers as an error on the main thread.
        return Observable.just(1)
                .map((Function<Integer, okhttp3.Response>) version -> execute())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> observeToEasyBase() {
        // The Easy wrappers catch IOException themselves, so network failures arrive as normal
        // items with code -2 rather than as errors.
        return Observable.just(1)
                .map((Function<Integer, BaseResponse>) version -> executeToEasyBase())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable<ListResponse<T>> observeToEasyList(final Class<T> classT) {
        return Observable.just(1)
                .map((Function<Integer, ListResponse<T>>) version -> executeToEasyList(classT))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable<ObjectResponse<T>> observeToEasyObject(final Class<T> classT) {
        return Observable.just(1)
                .map((Function<Integer, ObjectResponse<T>>) version -> executeToEasyObject(classT))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<JsonObject> observeToJson() {
        return Observable.just(1)
                .map((Function<Integer, JsonObject>) version -> executeToJson())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> observeToString() {
        // executeToString can return null when a request fails without throwing, which RxJava
        // reports as an error; its IOException is delivered as an error too.
        return Observable.just(1)
                .map((Function<Integer, String>) version -> executeToString())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates the param map on first use; a repeated key overwrites its earlier value.
     */
    public S param(String key, String value) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        params.put(key, value);
        return (S) this;
    }

    /**
     * Replaces the whole map; later param() calls write into the map passed here.
     */
    public S params(ArrayMap<String, String> params) {
        this.params = params;
        return (S) this;
    }


    public S url(String url) {
        // An empty or null url leaves the previous value; a path starting with / is prefixed with
        // the base URL from EasyUrlConfig, so context must already be set.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) {
                this.url = EasyUrlConfig.getBaseUrl(context) + url;
            } else {
                this.url = url;
            }
        }
        return (S) this;
    }

    /**
     * Empty input and a null parse result both give an empty JsonObject, which the response
     * parsers turn into code -1. A parse exception gives the same -2 error object as
     * executeToEasyBase, limited to base-server URLs.
     */
    private JsonObject parseJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JsonObject jsonObject = JsonHelper.fromJson(json, JsonObject.class);
                if (jsonObject != null) {
                    return jsonObject;
                }
            }
        } catch (Exception e) {
            EasyLog.error(e, e.getMessage());
            JsonObject result = new JsonObject();
            if (url.startsWith(EasyUrlConfig.getBaseUrl(context))
                    || url.startsWith("/")) {
                result.addProperty("code", -2);
                result.addProperty("message", e.getMessage());
                result.addProperty("extra", e.getClass().getName());
            }
            return result;
        }
        return new JsonObject();
    }

    private BaseResponse parseEasyBase(JsonObject jsonObject) {
        // Both code and message must be present; otherwise the result is code -1 with an empty
        // message.
        if (JsonHelper.hasKey(jsonObject, "code")
                && JsonHelper.hasKey(jsonObject, "message")) {
            return new BaseResponse(jsonObject.get("code").getAsInt(),
                    jsonObject.get("message").getAsString());
        } else {
            return new BaseResponse(-1, "");
        }
    }

    private BaseResponse parseEasyBase(String json) {
        return parseEasyBase(parseJson(json));
    }

    private <T> ListResponse<T> parseEasyList(JsonObject jsonObject, Class<T> mClass) {
        if (JsonHelper.hasKey(jsonObject, "code")
                && JsonHelper.hasKey(jsonObject, "message")) {
            String message = jsonObject.get("message").getAsString();
            int code = jsonObject.get("code").getAsInt();
            // Only code 0 reads extra and data; any other code keeps code and message and returns
            // null for both.
            if (code == 0) {
                JsonElement extra = null;
                // extra is kept only as an object or an array; any other type leaves it null.
                if (JsonHelper.hasObject(jsonObject, "extra"))
                    extra = jsonObject.get("extra").getAsJsonObject();
                if (JsonHelper.hasArray(jsonObject, "extra"))
                    extra = jsonObject.get("extra").getAsJsonArray();
                // data must be a JSON array. A missing data field or a failed conversion gives a
                // null list, while code, message and extra are still returned.
                if (JsonHelper.hasArray(jsonObject, "data")) {
                    try {
                        ArrayList<T> data = JsonHelper.toList(jsonObject.get("data"), mClass);
                        return new ListResponse(code, message, data, extra);
                    } catch (Exception e) {
                        EasyLog.error(e, e.getMessage());
                    }
                }
                return new ListResponse(code, message, null, extra);
            } else {
                return new ListResponse(code, message, null, null);
            }
        } else {
            return new ListResponse(-1, "", null, null);
        }
    }

    private <T> ListResponse<T> parseEasyList(String json, Class<T> mClass) {
        return parseEasyList(parseJson(json), mClass);
    }

    private <T> ObjectResponse<T> parseEasyObject(JsonObject jsonObject, Class<T> mClass) {
        if (JsonHelper.hasKey(jsonObject, "code")
                && JsonHelper.hasKey(jsonObject, "message")) {
            String message = jsonObject.get("message").getAsString();
            int code = jsonObject.get("code").getAsInt();
            if (code == 0) {
                JsonElement extra = null;
                if (JsonHelper.hasObject(jsonObject, "extra"))
                    extra = jsonObject.get("extra").getAsJsonObject();
                if (JsonHelper.hasArray(jsonObject, "extra"))
                    extra = jsonObject.get("extra").getAsJsonArray();
                // An object data is always converted. A non-object value is converted only when
                // String is the target class: {"code":0,"message":"","data":"abc"} goes to
                // JsonHelper.toObject with String.class, while with any other class data stays
                // null.
                if (JsonHelper.hasObject(jsonObject, "data")
                        || (JsonHelper.hasKey(jsonObject, "data") && !JsonHelper.hasObject(jsonObject, "data") && mClass == String.class)) {
                    try {
                        Object data = JsonHelper.toObject(jsonObject.get("data"), mClass);
                        return new ObjectResponse(code, message, data, extra);
                    } catch (Exception e) {
                        EasyLog.error(e, e.getMessage());
                    }
                }
                return new ObjectResponse(code, message, null, extra);
            } else {
                return new ObjectResponse(code, message, null, null);
            }
        } else {
            return new ObjectResponse(-1, "", null, null);
        }
    }

    private <T> ObjectResponse<T> parseEasyObject(String json, Class<T> mClass) {
        return parseEasyObject(parseJson(json), mClass);
    }
}
