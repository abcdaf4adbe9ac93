/*
 * Abstract fluent builder for an HTTP request whose subclasses supply the transport through the
 * two execute methods. Setters store context, URL, params, headers, timeouts and a cache lifetime,
 * and return the subclass type so calls chain. executeToString builds the full query URL with
 * EasyHttp and serves a cached body when CacheUtils has one; otherwise it checks connectivity,
 * calls execute() and may cache the body. The executeTo* methods parse that text into a JsonObject
 * or a code/message/extra event, and turn I/O and parse failures into a code -2 result for the
 * configured server. The observe* methods run the same calls on the RxJava io scheduler and
 * deliver results on the Android main thread.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.callback.Callback;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * S is the concrete subclass type: every setter casts this to S, so a chain like new
 * Sub(ctx).url(...).param(...) keeps the subclass's own methods available.
 */
abstract public class EasyHttpRequest<S extends EasyHttpRequest> {
    protected Context context;

    protected ArrayMap<String, String> params;
    protected ArrayMap<String, String> headers;

    protected String url;
    /**
     * The timeouts and debug are only stored here and nothing in this class reads them, so their
     * units and effect are whatever the subclass execute() implementations apply.
     */
    protected long readTimeOut;
    protected long writeTimeOut;
    protected long connectTimeout;

    protected boolean debug;

    /**
     * Cache lifetime passed to CacheUtils.readUrlCache; a value of 0 or less means a fetched body
     * is never written to the cache.
     */
    protected int cacheTime;


    /**
     * context is set first because url() reads the server URL through it; params start as an empty
     * map, while headers stay null until header() or headers() is called.
     */
    public EasyHttpRequest(Context context) {
        context(context);
        params(new ArrayMap<>());
    }

    public S context(Context context) {
        this.context = context;
        return (S) this;
    }

    public S debug(boolean val) {
        this.debug = val;
        return (S) this;
    }

    public S cacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
        return (S) this;
    }

    public S readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return (S) this;
    }

    public S writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return (S) this;
    }

    public S connectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return (S) this;
    }

    public S url(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) {
                url = EasyPreferences.getServerUrl(context) + url;
            }
            this.url = url;
        }
        return (S) this;
    }

    /**
     * Stores the caller's map by reference, so later param() calls write into that map; null is
     * accepted, and param() then creates a new empty map.
     */
    public S params(ArrayMap<String, String> params) {
        this.params = params;
        return (S) this;
    }

    /**
     * Putting a key a second time overwrites its earlier value, because ArrayMap keeps one entry
     * per key.
     */
    public S param(String key, String val) {
        if (this.params == null) {
            this.params = new ArrayMap<>();
        }
        this.params.put(key, val);
        return (S) this;
    }

    public S headers(ArrayMap<String, String> headers) {
        this.headers = headers;
        return (S) this;
    }

    public S header(String key, String val) {
        if (this.headers == null) {
            this.headers = new ArrayMap<>();
        }
        this.headers.put(key, val);
        return (S) this;
    }

    /**
     * Returns the response body, possibly from the cache, and never returns null; it throws
     * IOException when offline with no cached body, when execute() returns null, or on a non-2xx
     * status.
     */
    public String executeToString() throws IOException {
        // The cache key is the full URL including the encoded query, so the same path with
        // different params gets separate cache entries.
        String requestUrl = EasyHttp.url(context, url).params(params).toString();
        // An empty result counts as a cache miss. The connectivity check runs only after a miss,
        // so cached responses are still served while offline.
        String json = CacheUtils.readUrlCache(context, requestUrl, cacheTime);
        if (TextUtils.isEmpty(json)) {
            if (!NetworkUtils.isConnected(context)) {
                throw new IOException(context.getString(cn.drabevex.android.R.string.tips_no_network));
            }
            Response response = execute();
            if (response != null && response.isSuccessful()) {
                // body().string() reads the whole body; a missing body becomes an empty string,
                // which is never cached.
                json = response.body() != null ? response.body().string() : "";
                if (cacheTime > 0 && !TextUtils.isEmpty(json)) {
                    // own server: only cache successful responses
                    if (!TextUtils.isEmpty(requestUrl) && requestUrl.startsWith(EasyPreferences.getServerUrl(context)) && json.startsWith("{\"code\":0,")) {
                        // The success test is a plain prefix match on the raw text. A body
                        // starting {"code":0, is cached, but one with leading whitespace or a
                        // different first key is not.
                        CacheUtils.writeUrlCache(context, requestUrl, json);
                    }

                    // Bodies from any other host are cached whatever their content, as long as
                    // they are non-empty and cacheTime is positive.
                    if (!TextUtils.isEmpty(requestUrl) && !requestUrl.startsWith(EasyPreferences.getServerUrl(context))) {
                        CacheUtils.writeUrlCache(context, requestUrl, json);
                    }
                }
            } else {
                if (response == null) {
                    throw new IOException("http response is null");
                }
                // The body is never read on this path, so it is closed here; response.code() is
                // still readable after close.
                response.close();
                throw new IOException("http response code is " + response.code());
            }
        }
        return json != null ? json : "";
    }

    /**
     * Never throws: an IOException from executeToString is logged and replaced by a synthetic
     * body.
     */
    public JsonObject executeToJson() {
        try {
            return this.parseJson(this.executeToString());
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            JsonObject jsonObject = new JsonObject();
            // Only the configured server gets the {"code":-2,"message":...,"extra":exception class
            // name} object; a url still starting with '/' also counts, which happens when the
            // server URL was empty. Other hosts get an empty object.
            if (url.startsWith(EasyPreferences.getServerUrl(context)) || url.startsWith("/")) {
                jsonObject.addProperty("code", -2);
                jsonObject.addProperty("message", e.getMessage());
                jsonObject.addProperty("extra", e.getClass().getName());
            }
            return parseJson(jsonObject.toString());
        }
    }

    /**
     * Same failure handling as executeToJson; for a non-server URL the empty object makes
     * parseEasyBase return code -1 with an empty message.
     */
    public EasyBaseEvent executeToEasyBase() {
        try {
            return this.parseEasyBase(this.executeToString());
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            JsonObject jsonObject = new JsonObject();
            if (url.startsWith(EasyPreferences.getServerUrl(context)) || url.startsWith("/")) {
                jsonObject.addProperty("code", -2);
                jsonObject.addProperty("message", e.getMessage());
                jsonObject.addProperty("extra", e.getClass().getName());
            }
            return parseEasyBase(jsonObject.toString());
        }
    }

    /**
     * clazz is the type the "data" field is deserialized into; failures still come back as an
     * event, never as an exception.
     */
    public <T> EasyObjectEvent<T> executeToEasyObject(Class<T> clazz) {
        try {
            return this.parseEasyObject(this.executeToString(), clazz);
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            JsonObject jsonObject = new JsonObject();
            if (url.startsWith(EasyPreferences.getServerUrl(context)) || url.startsWith("/")) {
                jsonObject.addProperty("code", -2);
                jsonObject.addProperty("message", e.getMessage());
                jsonObject.addProperty("extra", e.getClass().getName());
            }
            return parseEasyObject(jsonObject.toString(), clazz);
        }
    }

    /**
     * Same flow as executeToEasyObject, but "data" is read as a list of clazz elements.
     */
    public <T> EasyListEvent<T> executeToEasyList(Class<T> clazz) {
        try {
            return this.parseEasyList(this.executeToString(), clazz);
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            JsonObject jsonObject = new JsonObject();
            if (url.startsWith(EasyPreferences.getServerUrl(context)) || url.startsWith("/")) {
                jsonObject.addProperty("code", -2);
                jsonObject.addProperty("message", e.getMessage());
                jsonObject.addProperty("extra", e.getClass().getName());
            }
            return parseEasyList(jsonObject.toString(), clazz);
        }
    }

    /**
     * Performs the request synchronously; a null return is reported by executeToString as an
     * IOException.
     */
    public abstract Response execute() throws IOException;

    /**
     * Callback-based variant implemented by subclasses; nothing in this class calls it.
     */
    public abstract void execute(Callback callback) throws IOException;

    /**
     * Observable.just(1) only triggers the chain, so the blocking call runs inside map on the io
     * scheduler and the result is delivered on the main thread. The observable is cold: each
     * subscription sends the request again, and an IOException from execute() arrives through
     * onError.
     */
    public Observable<Response> observe() {
        return Observable.just(1).map(new Function<Integer, Response>() {
            @Override
            public Response apply(Integer integer) throws Throwable {
                return execute();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Errors from executeToString, such as no network or a bad status, reach onError. The JSON and
     * event variants below never fail on I/O, because their execute methods return failure results
     * instead.
     */
    public Observable<String> observeToString() {
        return Observable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Throwable {
                return executeToString();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<JsonObject> observeToJson() {
        return Observable.just(1).map(new Function<Integer, JsonObject>() {
            @Override
            public JsonObject apply(Integer integer) throws Throwable {
                return executeToJson();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<EasyBaseEvent> observeToEasyBase() {
        return Observable.just(1).map(new Function<Integer, EasyBaseEvent>() {
            @Override
            public EasyBaseEvent apply(Integer integer) throws Throwable {
                return executeToEasyBase();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable<EasyObjectEvent<T>> observeToEasyObject(Class<T> clazz) {
        return Observable.just(1).map(new Function<Integer, EasyObjectEvent<T>>() {
            @Override
            public EasyObjectEvent<T> apply(Integer integer) throws Throwable {
                return executeToEasyObject(clazz);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable<EasyListEvent<T>> observeToEasyList(Class<T> clazz) {
        return Observable.just(1).map(new Function<Integer, EasyListEvent<T>>() {
            @Override
            public EasyListEvent<T> apply(Integer integer) throws Throwable {
                return executeToEasyList(clazz);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Empty text yields an empty object. Text Gson cannot read as an object, such as a JSON array
     * or HTML, is logged and turned into the same code -2 object used for I/O failures, again only
     * for server URLs.
     */
    private JsonObject parseJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JsonObject jsonObject = GsonUtils.fromJson(json, JsonObject.class);
                if (jsonObject != null) {
                    return jsonObject;
                }
            }
            return new JsonObject();
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
            JsonObject jsonObject = new JsonObject();
            if (url.startsWith(EasyPreferences.getServerUrl(context)) || url.startsWith("/")) {
                jsonObject.addProperty("code", -2);
                jsonObject.addProperty("message", e.getMessage());
                jsonObject.addProperty("extra", e.getClass().getName());
            }
            return jsonObject;
        }
    }

    private EasyBaseEvent parseEasyBase(String json) {
        return parseEasyBase(parseJson(json));
    }

    /**
     * Both code and message must exist, or the result is code -1 with an empty message. Only code
     * 0 carries extra: an object or array is kept and anything else becomes null. The array check
     * runs second, so it wins if both had matched.
     */
    private EasyBaseEvent parseEasyBase(JsonObject jsonObject) {
        if (!GsonUtils.has(jsonObject, "code") || !GsonUtils.has(jsonObject, "message")) {
            return new EasyBaseEvent(-1, "");
        }
        String message = GsonUtils.get(jsonObject, "message", "");
        int code = GsonUtils.get(jsonObject, "code", -1);
        if (code == 0) {
//            {
//                "code":0,
//                "message":"",
//                "extra":{}, //obj/array/null
//            }
            JsonElement extra = GsonUtils.hasJsonObject(jsonObject, "extra") ? GsonUtils.getJsonObject(jsonObject, "extra") : null;
            extra = (JsonElement) (GsonUtils.hasJsonArray(jsonObject, "extra") ? GsonUtils.getJsonArray(jsonObject, "extra") : extra);
            return new EasyBaseEvent(code, message, extra);
        } else {
//            {
//                "code":-1,
//                "message":"",
//            }
            return new EasyBaseEvent(code, message);
        }
    }

    private <T> EasyObjectEvent<T> parseEasyObject(String json, Class<T> clazz) {
        return parseEasyObject(parseJson(json), clazz);
    }

    private <T> EasyObjectEvent<T> parseEasyObject(JsonObject jsonObject, Class<T> clazz) {
        if (!GsonUtils.has(jsonObject, "code") || !GsonUtils.has(jsonObject, "message")) {
            return new EasyObjectEvent(-1, "", null, null);
        }
        String message = GsonUtils.get(jsonObject, "message", "");
        int code = GsonUtils.get(jsonObject, "code", -1);
        if (code == 0) {
//            {
//                "code":0,
//                "message":"",
//                "extra":{}, //obj/array/null
//                "data":{}, //obj/null
//            }
            JsonElement extra = GsonUtils.hasJsonObject(jsonObject, "extra") ? GsonUtils.getJsonObject(jsonObject, "extra") : null;
            extra = (JsonElement) (GsonUtils.hasJsonArray(jsonObject, "extra") ? GsonUtils.getJsonArray(jsonObject, "extra") : extra);
            // && binds tighter than ||: data is read when it is a JSON object, or, only when clazz
            // is String, when it is present in any other form. For example "data":"abc" fills a
            // String target, but with a bean class it leaves data null.
            if (GsonUtils.hasJsonObject(jsonObject, "data") || GsonUtils.has(jsonObject, "data") && !GsonUtils.hasJsonObject(jsonObject, "data") && clazz == String.class) {
                try {
                    T data = GsonUtils.fromJson(jsonObject.get("data"), clazz);
                    return new EasyObjectEvent(code, message, data, extra);
                } catch (Exception e) {
                    // A deserialization failure falls through to the result below, which keeps
                    // code, message and extra but has null data.
                    LogUtils.e(e, e.getMessage());
                }
            }
//            {
//                "code":0,
//                "message":"",
//                "extra":{},
//            }
            return new EasyObjectEvent(code, message, null, extra);
        } else {
//            {
//                "code":-1,
//                "message":"",
//            }
            return new EasyObjectEvent(code, message, null, null);
        }
    }

    private <T> EasyListEvent<T> parseEasyList(String json, Class<T> clazz) {
        return parseEasyList(parseJson(json), clazz);
    }

    private <T> EasyListEvent<T> parseEasyList(JsonObject jsonObject, Class<T> clazz) {
        if (!GsonUtils.has(jsonObject, "code") || !GsonUtils.has(jsonObject, "message")) {
            return new EasyListEvent(-1, "", null, null);
        }
        String message = GsonUtils.get(jsonObject, "message", "");
        int code = GsonUtils.get(jsonObject, "code", -1);
        if (code == 0) {
//            {
//                "code":0,
//                "message":"",
//                "extra":{}, //obj/array/null
//                "data":[], //array/null
//            }
            JsonElement extra = GsonUtils.hasJsonObject(jsonObject, "extra") ? GsonUtils.getJsonObject(jsonObject, "extra") : null;
            extra = (JsonElement) (GsonUtils.hasJsonArray(jsonObject, "extra") ? GsonUtils.getJsonArray(jsonObject, "extra") : extra);
            // Only an array "data" field is read; an object or primitive leaves the list null.
            if (GsonUtils.hasJsonArray(jsonObject, "data")) {
                try {
                    // Any exception while deserializing the elements is caught below and yields a
                    // null list rather than a partial one.
                    ArrayList<T> data = (ArrayList<T>) GsonUtils.fromJsonArray(jsonObject.get("data"), clazz);
                    return new EasyListEvent(code, message, data, extra);
                } catch (Exception e) {
                    LogUtils.e(e, e.getMessage());
                }
            }

            return new EasyListEvent(code, message, null, extra);
        } else {
            return new EasyListEvent(code, message, null, null);
        }
    }

    protected boolean isServerUrl(String url) {
        if (url.startsWith("/")) {
            return true;
        }
        String server = EasyPreferences.getServerUrl(context);
        if (TextUtils.isEmpty(server) || !url.startsWith(server)) {
            return false;
        }
        // A server URL ending in '/' already ends at a boundary, and an exact match has no next
        // character to check.
        if (server.endsWith("/") || url.length() == server.length()) {
            return true;
        }
        char next = url.charAt(server.length());
        return next == '/' || next == '?' || next == '#';
    }
}
