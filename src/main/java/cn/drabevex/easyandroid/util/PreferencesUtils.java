/*
 * Wraps key-value storage in MMKV when that class is on the classpath and in SharedPreferences
 * otherwise, keeping every value as a string. Each key is lowercased and used both as the store
 * name and as the entry name, so every key gets its own store. Typed getters and setters convert
 * to and from strings, and the encrypted and locale-specific variants transform the value or the
 * key. The list helpers keep a semicolon-separated index of item keys under one key, with each
 * item's value under its own key.
 */
package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.LanguageUtils;
import cn.drabevex.easyjni.EasyJinUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class PreferencesUtils {
    
    /**
     * Callers pass the key itself as the name, so the store a value lands in is chosen by its key.
     * MMKV is opened in multi-process mode, SharedPreferences in private mode.
     */
    public static SharedPreferences getInstance(Context context, String name) {
        if (ClassUtils.hasClass("com.tencent.mmkv.MMKV")) {
            return MMKV.mmkvWithID(lowCase(name), MMKV.MULTI_PROCESS_MODE);
        }
        return context.getSharedPreferences(lowCase(name), Context.MODE_PRIVATE);
    }
    
    /**
     * Booleans are stored as "1" or "0", and only a stored value parsing to 1 gives true. So "2"
     * reads false, while text such as "true" fails to parse and returns defaultValue.
     */
    public static boolean get(Context context, String key, boolean defaultValue) {

        try {
            return Integer.parseInt(get(context, lowCase(key), defaultValue ? "1" : "0")) == 1;
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public static float get(Context context, String key, float defaultValue) {

        try {
            // The default passes through as its string form, so an absent key parses back to it;
            // an unparsable stored value also returns it.
            return Float.parseFloat(get(context, lowCase(key), defaultValue + ""));
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public static double get(Context context, String key, double defaultValue) {
        try {
            return Double.parseDouble(get(context, lowCase(key), defaultValue + ""));
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public static int get(Context context, String key, int defaultValue) {
        try {
            return Integer.parseInt(get(context, lowCase(key), defaultValue + ""));
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public static long get(Context context, String key, long defaultValue) {
        try {
            return Long.parseLong(get(context, lowCase(key), defaultValue + ""));
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public static String get(Context context, String key, String defaultValue) {

        try {
            // The contains check means an absent key returns defaultValue unchanged and untrimmed,
            // while a stored value is trimmed. An exception, such as a value stored under this key
            // with a non-string type, also falls back to defaultValue.
            if (getInstance(context, lowCase(key)).contains(lowCase(key))) {
                return getInstance(context, lowCase(key)).getString(lowCase(key), defaultValue + "").trim();
            }
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public static String getDecrypt(Context context, String key, String defaultValue) {
        try {
            // The default is encrypted before the lookup, so an absent key still goes through
            // aesDecrypt. An empty decryption result or any exception leaves the plain
            // defaultValue as the answer.
            String value = EasyJinUtils.aesDecrypt(get(context, lowCase(key), EasyJinUtils.aesEncrypt(defaultValue) + ""));
            if (!TextUtils.isEmpty(value)) {
                defaultValue = value;
            }
        } catch (Exception e) {
        }
        
        return defaultValue;
    }
    
    public static String getLocal(Context context, String key, String defaultValue) {
        try {
            // getLocaleKey picks the language-suffixed key only when it holds a value. If the
            // chosen key is absent, the plain lookup of key decides.
            if (getInstance(context, lowCase(getLocaleKey(context, key))).contains(lowCase(getLocaleKey(context, key)))) {
                return getInstance(context, lowCase(getLocaleKey(context, key))).getString(lowCase(getLocaleKey(context, key)), defaultValue + "").trim();
            }
            return get(context, key, defaultValue);
        } catch (Exception e) {
        }
        
        return defaultValue;
    }

    /**
     * Each typed setter writes the value's string form, the same form the matching getter parses.
     */
    public static void set(Context context, String key, boolean value) {
        set(context, lowCase(key), value ? "1" : "0");
    }

    public static void set(Context context, String key, float value) {
        set(context, lowCase(key), value + "");
    }

    public static void set(Context context, String key, double value) {
        set(context, lowCase(key), value + "");
    }

    public static void set(Context context, String key, int value) {
        set(context, lowCase(key), value + "");
    }

    public static void set(Context context, String key, long value) {
        set(context, lowCase(key), value + "");
    }

    public static void set(Context context, String key, String value) {
        // Concatenation stores a null value as the text "null"; apply() reports no result.
        getInstance(context, lowCase(key)).edit().putString(lowCase(key), value + "").apply();
    }

    public static void setEncrypt(Context context, String key, String value) {
        set(context, lowCase(key), EasyJinUtils.aesEncrypt(value) + "");
    }
    
    public static void setLocale(Context context, String key, String value) {
        // getLocaleKey returns the suffixed key only if it already exists, so the first setLocale
        // for a language writes the plain key instead.
        getInstance(context, lowCase(getLocaleKey(context, key))).edit().putString(lowCase(getLocaleKey(context, key)), value + "").apply();
    }
    
    public static void remove(Context context, String key) {
        getInstance(context, lowCase(key)).edit().remove(lowCase(key)).apply();
    }
    
    /**
     * name selects a whole store. Because stores are named after keys, passing a key empties the
     * store that key lives in.
     */
    public static void clear(Context context, String name) {
        getInstance(context, lowCase(name)).edit().clear().apply();
    }
    
    public static String lowCase(String key) {
        return key.toLowerCase(Locale.US);
    }
    
    public static String getLocaleKey(Context context, String key) {
        // For key "tips" and a language string "en", the candidate is "tips_en". It is returned
        // only when that entry exists, otherwise "tips" is returned.
        final String localeKey = key + "_" + LanguageUtils.getLanguage(context);
        if (PreferencesUtils.getInstance(context, lowCase(localeKey)).contains(lowCase(localeKey))) {
            return localeKey;
        }
        return key;
    }
    
    public static <T> List<T> listGet(Context context, String listKey, Class<T> clazz, boolean reverse) {
        return listGet(context, listKey, clazz, reverse, false);
    }
    
    /**
     * listKey holds item keys joined with ";" in insertion order, oldest first, and reverse walks
     * them newest first. keyOnly returns the keys themselves cast to T, String returns the raw
     * values, and any other class is parsed with GsonUtils. Empty values and null parse results
     * are skipped.
     */
    public static <T> List<T> listGet(Context context, String listKey, Class<T> clazz, boolean reverse, boolean keyOnly) {
        String listString = PreferencesUtils.get(context, listKey, "");
        String[] listItems = listString.split(";");
        List<T> list = new ArrayList<>();
        if (!reverse) {
            for (int i = 0; i < listItems.length; i++) {
                if (!TextUtils.isEmpty(listItems[i])) {
                    String listItemString = PreferencesUtils.get(context, listItems[i], "");
                    if (keyOnly) {
                        list.add((T) listItems[i]);
                    } else if (!TextUtils.isEmpty(listItemString) && clazz == String.class) {
                        list.add((T) listItemString);
                    } else if (!TextUtils.isEmpty(listItemString)) {
                        final Object bean = GsonUtils.fromJson(listItemString, clazz);
                        if (bean != null) {
                            list.add((T) bean);
                        }
                    }
                }
            }
        } else {
            for (int i = listItems.length - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(listItems[i])) {
                    String listItemString = PreferencesUtils.get(context, listItems[i], "");
                    if (keyOnly) {
                        list.add((T) listItems[i]);
                    } else if (!TextUtils.isEmpty(listItemString) && clazz == String.class) {
                        list.add((T) listItemString);
                    } else if (!TextUtils.isEmpty(listItemString)) {
                        final Object bean = GsonUtils.fromJson(listItemString, clazz);
                        if (bean != null) {
                            list.add((T) bean);
                        }
                    }
                }
            }
        }
        return list;
    }
    
    public static <T> void listItemAdd(Context context, String listKey, String itemKey, T itemValue) {
        listItemAdd(context, listKey, itemKey, itemValue, -1);
    }
    
    public static <T> void listItemAdd(Context context, String listKey, String itemKey, T itemValue, int listLimit) {
        // Example: list "a;b;" with item "a" becomes "b;" after the removal below, then "b;a;".
        // Re-adding an item therefore moves it to the newest end.
        String listString = PreferencesUtils.get(context, listKey, "");
        PreferencesUtils.set(context, itemKey, "");
        // The match covers whole entries only, so removing "b" from "ab;b;" leaves "ab;".
        listString = listString.replaceAll("(?<=^|;)" + Pattern.quote(itemKey) + ";", "");
        if (itemValue instanceof String) {
            PreferencesUtils.set(context, itemKey, (String) itemValue);
        } else {
            PreferencesUtils.set(context, itemKey, GsonUtils.toJson(itemValue));
        }
        listString += itemKey + ";";
        // With a positive limit only the newest listLimit keys are kept. "a;b;c;" with limit 2
        // splits into three entries and is rebuilt as "b;c;"; the values of dropped keys stay
        // stored under those keys.
        if (listLimit > 0) {
            String[] listItems = listString.split(";");
            if (listItems != null && listItems.length > listLimit) {
                StringBuilder builder = new StringBuilder();
                for (int i = listItems.length - listLimit; i < listItems.length; i++) {
                    if (!TextUtils.isEmpty(listItems[i])) {
                        builder.append(listItems[i]);
                        builder.append(";");
                        listString = builder.toString();
                    }
                }
            }
        }
        PreferencesUtils.set(context, listKey, listString);
    }
    
    public static void listItemRemove(Context context, String listKey, String itemKey) {
        String listString = PreferencesUtils.get(context, listKey, "");
        // The item's value is overwritten with an empty string rather than removed, which listGet
        // treats as absent.
        PreferencesUtils.set(context, itemKey, "");
        listString = listString.replaceAll("(?<=^|;)" + Pattern.quote(itemKey) + ";", "");
        PreferencesUtils.set(context, listKey, listString);
    }
    
    public static void listClear(Context context, String listKey) {
        // Blanks every listed item's value, then empties the index itself.
        String listString = PreferencesUtils.get(context, listKey, "");
        String[] listItems = listString.split(";");
        for (int i = 0; i < listItems.length; i++) {
            if (!TextUtils.isEmpty(listItems[i])) {
                PreferencesUtils.set(context, listItems[i], "");
            }
        }
        PreferencesUtils.set(context, listKey, "");
    }
}
