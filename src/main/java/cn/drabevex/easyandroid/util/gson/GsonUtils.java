/*
 * Wraps Gson for JSON work: null-tolerant lookups on a JsonObject that fall back to null or a
 * caller default, serialization that keeps null fields, and parsing into an object or an
 * ArrayList. String input to the parsing methods first goes through checkJsonString, which drops a
 * leading "<br />" prefix and turns anything not starting with "{" or "[" into an empty string,
 * which makes the call return null. Parsing uses a Gson from newGsonBuilder whose adapters turn
 * bad or missing scalars into fixed fallbacks instead of failing. No state is kept between calls,
 * and each parse or serialize call builds its own Gson.
 */
package cn.drabevex.easyandroid.util.gson;

import android.text.TextUtils;

import cn.drabevex.easyandroid.util.gson.typeadapter.BigDecimalTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.BigIntegerTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.BooleanTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.DoubleTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.FloatTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.IntegerTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.JsonElementTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.LongTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.NumberTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.ShortTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.StringBufferTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.StringBuilderTypeAdapter;
import cn.drabevex.easyandroid.util.gson.typeadapter.StringTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

public class GsonUtils {
    /**
     * 判断指定jsonObject对象是否有指定键值
     */
    public static boolean has(JsonObject json, String str) {
        // A key present with a JSON null value still counts, since JsonObject.has only checks that
        // the key exists.
        return json != null && json.has(str);
    }

    /**
     * 判断指定jsonObject对象的指定键值是否为array[]
     */
    public static boolean hasJsonArray(JsonObject json, String str) {
        return json != null && json.has(str) && json.get(str).isJsonArray();
    }

    /**
     * 获取指定jsonObject对象的指定键值的array[]
     */
    public static JsonArray getJsonArray(JsonObject json, String str) {
        // Returns null rather than throwing when the object is null, the key is absent or the
        // value is not an array, so callers must check the result.
        if (json != null && json.has(str) && json.get(str).isJsonArray()) {
            return json.get(str).getAsJsonArray();
        }
        return null;
    }

    /**
     * 判断指定jsonObject对象的指定键值是否为object{}
     */
    public static boolean hasJsonObject(JsonObject json, String str) {
        return json != null && json.has(str) && json.get(str).isJsonObject();
    }

    /**
     * 获取指定jsonObject对象的指定键值的object{}
     */
    public static JsonObject getJsonObject(JsonObject json, String str) {
        if (json != null && json.has(str) && json.get(str).isJsonObject()) {
            return json.get(str).getAsJsonObject();
        }
        return null;
    }

    /**
     * 获取指定jsonObject对象的指定key值，没有获取到则返回默认值
     */
    public static boolean get(JsonObject json, String str, boolean defaultValue) {
        // Only a missing key, JSON null, an object or an array falls back to the default; other
        // primitives are converted, so the string "yes" or the number 1 gives false, because
        // JsonPrimitive reads non-boolean values with Boolean.parseBoolean.
        if (json != null && json.has(str) && !json.get(str).isJsonNull() && !json.get(str).isJsonObject() && !json.get(str).isJsonArray()) {
            return json.get(str).getAsBoolean();
        } else {
            return defaultValue;
        }
    }

    /**
     * 获取指定jsonObject对象的指定key值，没有获取到则返回默认值
     */
    public static float get(JsonObject json, String str, float defaultValue) {
        if (json != null && json.has(str) && !json.get(str).isJsonNull() && !json.get(str).isJsonObject() && !json.get(str).isJsonArray()) {
            // A primitive that is not numeric, such as the string "abc", throws
            // NumberFormatException here instead of returning the default.
            return json.get(str).getAsFloat();
        }
        return defaultValue;
    }

    /**
     * 获取指定jsonObject对象的指定key值，没有获取到则返回默认值
     */
    public static double get(JsonObject json, String str, double defaultValue) {
        if (json != null && json.has(str) && !json.get(str).isJsonNull() && !json.get(str).isJsonObject() && !json.get(str).isJsonArray()) {
            return json.get(str).getAsDouble();
        } else {
            return defaultValue;
        }
    }


    /**
     * 获取指定jsonObject对象的指定key值，没有获取到则返回默认值
     */
    public static int get(JsonObject json, String str, int defaultValue) {
        if (json != null && json.has(str) && !json.get(str).isJsonNull() && !json.get(str).isJsonObject() && !json.get(str).isJsonArray()) {
            // The same conversion rule holds for int and long: a boolean true or the string "1.0"
            // throws NumberFormatException, while the string "12" gives 12.
            return json.get(str).getAsInt();
        } else {
            return defaultValue;
        }
    }

    /**
     * 获取指定jsonObject对象的指定key值，没有获取到则返回默认值
     */
    public static long get(JsonObject json, String str, long defaultValue) {
        if (json != null && json.has(str) && !json.get(str).isJsonNull() && !json.get(str).isJsonObject() && !json.get(str).isJsonArray()) {
            return json.get(str).getAsLong();
        } else {
            return defaultValue;
        }
    }

    /**
     * 获取指定jsonObject对象的指定key值，没有获取到则返回默认值
     */
    public static String get(JsonObject json, String str, String defaultValue) {
        if (json != null && json.has(str) && !json.get(str).isJsonNull() && !json.get(str).isJsonObject() && !json.get(str).isJsonArray()) {
            // Numbers and booleans come back as their text, so 12 gives "12" and true gives
            // "true"; only a missing key, JSON null, an object or an array yields defaultValue.
            return json.get(str).getAsString();
        } else {
            return defaultValue;
        }
    }

    /**
     * 对象转json字符串
     */
    public static String toJson(Object obj) {
        // Builds a plain Gson with serializeNulls so null fields are written as "key": null; the
        // lenient adapters of newGsonBuilder are not used for output.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(obj);
    }

    /**
     * json格式字符串转对象工具
     */
    public static <T> T fromJson(String json, Class<T> cls) throws JsonSyntaxException {
        // checkJsonString may return null or an empty string; either makes TextUtils.isEmpty true,
        // so null input, a blank string or text such as "OK" returns null without reaching Gson.
        json = checkJsonString(json);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = newGsonBuilder();
        return gson.fromJson(json, cls);
    }

    /**
     * json元素转对象工具
     */
    public static <T> T fromJson(JsonElement json, Class<T> cls) throws JsonSyntaxException {
        // Unlike the String overload, no prefix cleaning or empty check happens here; the element
        // is handed straight to Gson.
        Gson gson = newGsonBuilder();
        return gson.fromJson(json, cls);
    }


    /**
     * json格式字符串转list数组工具
     */
    public static <T> ArrayList<T> fromJsonArray(String json, Class<T> cls) throws JsonSyntaxException {
        json = checkJsonString(json);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = newGsonBuilder();
        // Builds the type ArrayList<cls> so Gson creates elements of cls; with a raw ArrayList
        // type, objects would come back as generic maps.
        Type type = TypeToken.getParameterized(ArrayList.class, cls).getType();
        return gson.fromJson(json, type);
    }

    /**
     * json元素转list数组工具
     */
    public static <T> ArrayList<T> fromJsonArray(JsonElement json, Class<T> cls) throws JsonSyntaxException {
        Gson gson = newGsonBuilder();
        Type type = TypeToken.getParameterized(ArrayList.class, cls).getType();
        return gson.fromJson(json, type);
    }

    /**
     * Example: "<br />note<br />{\"a\":1}" is cut after the last "<br />" to "{\"a\":1}" and kept;
     * " {\"a\":1}" with a leading space, or a bare value like "5", becomes "" because it does not
     * start with "{" or "[".
     */
    private static String checkJsonString(String json) {
        if (!TextUtils.isEmpty(json)) {
            if (json.startsWith("<br />")) {
                // The 6 is the length of "<br />", so the slice starts right after the last
                // occurrence, not the first.
                json = json.substring(json.lastIndexOf("<br />") + 6);
            }
            if (!(json.startsWith("{") || json.startsWith("["))) {
                json = "";
            }
        }
        return json;
    }

    /**
     * Each call creates a new Gson. TypeAdapters.newFactory with two classes matches both the
     * primitive and its wrapper, so int and Integer fields share IntegerTypeAdapter. Factories
     * registered on the builder are consulted before Gson's built-in adapters for these numeric,
     * boolean and string types, so reads of them go through the lenient adapters.
     */
    private static Gson newGsonBuilder() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(TypeAdapters.newFactory(BigDecimal.class, new BigDecimalTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(BigInteger.class, new BigIntegerTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(boolean.class, Boolean.class, new BooleanTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(double.class, Double.class, new DoubleTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(float.class, Float.class, new FloatTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, new IntegerTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(JsonElement.class, new JsonElementTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(long.class, Long.class, new LongTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(Number.class, new NumberTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(short.class, Short.class, new ShortTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(StringBuffer.class, new StringBufferTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(StringBuilder.class, new StringBuilderTypeAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, new StringTypeAdapter()))
                .create();
        return gson;
    }
}
