/*
 * Reads typed values out of an Intent's extras or a Bundle and returns the caller's default
 * instead of failing. Every getter returns defValue when the container is null or lacks the key.
 * The numeric and boolean getters then try the value as a String, or as a String array, and parse
 * it, so both "42" and a stored 42 work. On an empty string or a parse error they fall back to the
 * typed read. The String, CharSequence and list getters return the stored value only when it is
 * non-empty. The Bundle overloads repeat the Intent ones, using containsKey and the Bundle
 * getters.
 */
package cn.drabevex.easyandroid.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

public class BundleUtils {

    /**
     * Returns false for a null intent, so callers can test it without their own null check.
     */
    public static boolean hasExtra(Intent intent, @NonNull String key) {
        return intent == null ? false : intent.hasExtra(key);
    }

    /**
     * A String "42" returns 42, and a stored int 7 returns 7 through the typed read. A String
     * "3000000000" overflows int, so parseInt throws and the typed read runs; for a stored String,
     * that read gives defValue.
     */
    public static int getExtra(@Nullable Intent intent, @NonNull String key, int defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String str = intent.getStringExtra(key);
            // Integer.parseInt does not trim, so " 42" throws here and goes on to the typed read.
            if (str != null && !TextUtils.isEmpty(str)) {
                return Integer.parseInt(str);
            }
        } catch (Exception e) {
        }
        try {
            // Reached on a parse failure, on an empty string, or when the value is not a String.
            return intent.getIntExtra(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * A String array is converted element by element, so {"1","2"} gives {1, 2}. One bad element
     * such as "x" abandons the whole conversion, and the int array read runs instead.
     */
    public static int[] getExtra(@Nullable Intent intent, @NonNull String key, int[] defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String[] str = intent.getStringArrayExtra(key);
            // An empty String array is not turned into an empty int array. It falls through to the
            // typed read.
            if (str != null && str.length > 0) {
                int[] arr = new int[str.length];
                for (int i = 0; i < str.length; i++) {
                    arr[i] = Integer.parseInt(str[i]);
                }
                return arr;
            }
        } catch (Exception e) {
        }
        try {
            return intent.getIntArrayExtra(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Follows the same steps as the int version but uses Long.parseLong. For example, "9000000000"
     * gives 9000000000L, which int parsing would reject.
     */
    public static long getExtra(@Nullable Intent intent, @NonNull String key, long defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String str = intent.getStringExtra(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return Long.parseLong(str);
            }
        } catch (Exception e) {
        }
        try {
            return intent.getLongExtra(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Mirrors the int array version, using Long.parseLong on each element and the long array read
     * on any failure.
     */
    public static long[] getExtra(@Nullable Intent intent, @NonNull String key, long[] defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String[] str = intent.getStringArrayExtra(key);
            if (str != null && str.length > 0) {
                long[] arr = new long[str.length];
                for (int i = 0; i < str.length; i++) {
                    arr[i] =  Long.parseLong(str[i]);
                }
                return arr;
            }
        } catch (Exception e) {
        }
        try {
            return intent.getLongArrayExtra(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Float.parseFloat trims surrounding whitespace and accepts forms such as "1.5f" or "NaN", so
     * more strings parse here than in the int or long versions.
     */
    public static float getExtra(@Nullable Intent intent, @NonNull String key, float defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String str = intent.getStringExtra(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return Float.parseFloat(str);
            }
        } catch (Exception e) {
        }
        try {
            return intent.getFloatExtra(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Each element goes through Float.parseFloat, so {"1.5", " 2 "} gives {1.5f, 2.0f}.
     */
    public static float[] getExtra(@Nullable Intent intent, @NonNull String key, float[] defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String[] str = intent.getStringArrayExtra(key);
            if (str != null && str.length > 0) {
                float[] arr = new float[str.length];
                for (int i = 0; i < str.length; i++) {
                    arr[i] =  Float.parseFloat(str[i]);
                }
                return arr;
            }
        } catch (Exception e) {
        }
        try {
            return intent.getFloatArrayExtra(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Double.parseDouble accepts exponents, so "2.5e3" returns 2500.0.
     */
    public static double getExtra(@Nullable Intent intent, @NonNull String key, double defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String str = intent.getStringExtra(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return Double.parseDouble(str);
            }
        } catch (Exception e) {
        }
        try {
            return intent.getDoubleExtra(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Parses each element with Double.parseDouble and falls back to the double array read if any
     * element is bad.
     */
    public static double[] getExtra(@Nullable Intent intent, @NonNull String key, double[] defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String[] str = intent.getStringArrayExtra(key);
            if (str != null && str.length > 0) {
                double[] arr = new double[str.length];
                for (int i = 0; i < str.length; i++) {
                    arr[i] =  Double.parseDouble(str[i]);
                }
                return arr;
            }
        } catch (Exception e) {
        }
        try {
            return intent.getDoubleArrayExtra(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Boolean.parseBoolean never throws. A non-empty String returns true only for "true" in any
     * letter case. Any other text, including "1", returns false without reaching the typed read.
     */
    public static boolean getExtra(@Nullable Intent intent, @NonNull String key, boolean defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String str = intent.getStringExtra(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return Boolean.parseBoolean(str);
            }
        } catch (Exception e) {
        }
        try {
            return intent.getBooleanExtra(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Unlike the single boolean getter, each element is lower-cased and matched. "true" and "1"
     * give true, "false" and "0" give false, and anything else gives false, so {"1","yes"} returns
     * {true, false}. A null element throws inside the loop, which sends control to the boolean
     * array read.
     */
    public static boolean[] getExtra(@Nullable Intent intent, @NonNull String key, boolean[] defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String[] str = intent.getStringArrayExtra(key);
            if (str != null && str.length > 0) {
                boolean[] arr = new boolean[str.length];
                for (int i = 0; i < str.length; i++) {
                    // Locale.ROOT makes the lower-casing independent of the device locale.
                    if(TextUtils.equals(str[i].toLowerCase(Locale.ROOT), "true")){
                        arr[i] =  true;
                    }else if(TextUtils.equals(str[i].toLowerCase(Locale.ROOT), "false")){
                        arr[i] =  false;
                    }else if(TextUtils.equals(str[i].toLowerCase(Locale.ROOT), "1")){
                        arr[i] =  true;
                    }else if(TextUtils.equals(str[i].toLowerCase(Locale.ROOT), "0")){
                        arr[i] =  false;
                    }else {
                        arr[i] =  false;
                    }
                }
                return arr;
            }
        } catch (Exception e) {
        }
        try {
            return intent.getBooleanArrayExtra(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * An empty string counts as absent, so "" returns defValue, as does a value that is not a
     * String. There is no typed fallback here.
     */
    public static String getExtra(@Nullable Intent intent, @NonNull String key, String defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String str = intent.getStringExtra(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return str;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * A zero-length array returns defValue rather than the empty array.
     */
    public static String[] getExtra(@Nullable Intent intent, @NonNull String key, String[] defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            String[] str = intent.getStringArrayExtra(key);
            if (str != null && str.length > 0) {
                return str;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Reads through getCharSequenceExtra, so a stored String, which is a CharSequence, is also
     * returned. Empty text gives defValue.
     */
    public static CharSequence getExtra(@Nullable Intent intent, @NonNull String key, CharSequence defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            CharSequence str = intent.getCharSequenceExtra(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return str;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Returns the stored array only when it has at least one element; otherwise it returns
     * defValue.
     */
    public static CharSequence[] getExtra(@Nullable Intent intent, @NonNull String key, CharSequence[] defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            CharSequence[] str = intent.getCharSequenceArrayExtra(key);
            if (str != null && str.length > 0) {
                return str;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * A list with at least one item is returned. An empty or absent list gives defValue.
     */
    public static List<String> getExtraStringArrayList(@Nullable Intent intent, @NonNull String key, List<String> defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            List<String> items = intent.getStringArrayListExtra(key);
            if (items != null && items.size() > 0) {
                return items;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Follows the same rule as the String list getter, for lists of CharSequence.
     */
    public static List<CharSequence> getExtraCharSequenceArrayList(@Nullable Intent intent, @NonNull String key, List<CharSequence> defValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defValue;
        }
        try {
            List<CharSequence> items = intent.getCharSequenceArrayListExtra(key);
            if (items != null && items.size() > 0) {
                return items;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Bundle counterpart of hasExtra(Intent, String), using containsKey.
     */
    public static boolean hasExtra(Bundle bundle, @NonNull String key) {
        return bundle == null ? false : bundle.containsKey(key);
    }

    /**
     * Bundle form of the int getter. A String "42" parses, and an int is read by getInt. A stored
     * String that fails to parse ends in defValue, because getInt then returns the default.
     */
    public static int getExtra(@Nullable Bundle bundle, @NonNull String key, int defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String str = bundle.getString(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return Integer.parseInt(str);
            }
        } catch (Exception e) {
        }
        try {
            return bundle.getInt(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Uses the same element-wise parse as the Intent int array getter. It reads getStringArray
     * first and falls back to getIntArray on any failure.
     */
    public static int[] getExtra(@Nullable Bundle bundle, @NonNull String key, int[] defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String[] str = bundle.getStringArray(key);
            if (str != null && str.length > 0) {
                int[] arr = new int[str.length];
                for (int i = 0; i < str.length; i++) {
                    arr[i] = Integer.parseInt(str[i]);
                }
                return arr;
            }
        } catch (Exception e) {
        }
        try {
            return bundle.getIntArray(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Bundle form of the long getter. "-1" parses to -1L, and a value past Long.MAX_VALUE throws
     * and falls back to getLong.
     */
    public static long getExtra(@Nullable Bundle bundle, @NonNull String key, long defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String str = bundle.getString(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return Long.parseLong(str);
            }
        } catch (Exception e) {
        }
        try {
            return bundle.getLong(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Applies Long.parseLong to each element of getStringArray and falls back to getLongArray on
     * any failure.
     */
    public static long[] getExtra(@Nullable Bundle bundle, @NonNull String key, long[] defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String[] str = bundle.getStringArray(key);
            if (str != null && str.length > 0) {
                long[] arr = new long[str.length];
                for (int i = 0; i < str.length; i++) {
                    arr[i] = Long.parseLong(str[i]);
                }
                return arr;
            }
        } catch (Exception e) {
        }
        try {
            return bundle.getLongArray(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Bundle form of the float getter, with the same lenient Float.parseFloat parsing.
     */
    public static float getExtra(@Nullable Bundle bundle, @NonNull String key, float defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String str = bundle.getString(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return Float.parseFloat(str);
            }
        } catch (Exception e) {
        }
        try {
            return bundle.getFloat(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Applies Float.parseFloat to each element of getStringArray and falls back to getFloatArray
     * on any failure.
     */
    public static float[] getExtra(@Nullable Bundle bundle, @NonNull String key, float[] defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String[] str = bundle.getStringArray(key);
            if (str != null && str.length > 0) {
                float[] arr = new float[str.length];
                for (int i = 0; i < str.length; i++) {
                    arr[i] = Float.parseFloat(str[i]);
                }
                return arr;
            }
        } catch (Exception e) {
        }
        try {
            return bundle.getFloatArray(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Bundle form of the double getter, so "1e-3" gives 0.001.
     */
    public static double getExtra(@Nullable Bundle bundle, @NonNull String key, double defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String str = bundle.getString(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return Double.parseDouble(str);
            }
        } catch (Exception e) {
        }
        try {
            return bundle.getDouble(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Applies Double.parseDouble to each element of getStringArray and falls back to
     * getDoubleArray on any failure.
     */
    public static double[] getExtra(@Nullable Bundle bundle, @NonNull String key, double[] defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String[] str = bundle.getStringArray(key);
            if (str != null && str.length > 0) {
                double[] arr = new double[str.length];
                for (int i = 0; i < str.length; i++) {
                    arr[i] = Double.parseDouble(str[i]);
                }
                return arr;
            }
        } catch (Exception e) {
        }
        try {
            return bundle.getDoubleArray(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * As in the Intent version, a stored non-empty String decides the result through
     * Boolean.parseBoolean. Only an empty or non-String value reaches getBoolean.
     */
    public static boolean getExtra(@Nullable Bundle bundle, @NonNull String key, boolean defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String str = bundle.getString(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return Boolean.parseBoolean(str);
            }
        } catch (Exception e) {
        }
        try {
            return bundle.getBoolean(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Uses the same token rules as the Intent boolean array getter: "true" and "1" map to true,
     * and every other token maps to false.
     */
    public static boolean[] getExtra(@Nullable Bundle bundle, @NonNull String key, boolean[] defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String[] str = bundle.getStringArray(key);
            if (str != null && str.length > 0) {
                boolean[] arr = new boolean[str.length];
                for (int i = 0; i < str.length; i++) {
                    if(TextUtils.equals(str[i].toLowerCase(Locale.ROOT), "true")){
                        arr[i] =  true;
                    }else if(TextUtils.equals(str[i].toLowerCase(Locale.ROOT), "false")){
                        arr[i] =  false;
                    }else if(TextUtils.equals(str[i].toLowerCase(Locale.ROOT), "1")){
                        arr[i] =  true;
                    }else if(TextUtils.equals(str[i].toLowerCase(Locale.ROOT), "0")){
                        arr[i] =  false;
                    }else {
                        arr[i] =  false;
                    }
                }
                return arr;
            }
        } catch (Exception e) {
        }
        try {
            return bundle.getBooleanArray(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Empty and non-String values give defValue, with no typed fallback.
     */
    public static String getExtra(@Nullable Bundle bundle, @NonNull String key, String defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String str = bundle.getString(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return str;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Returns defValue for a zero-length array as well as for a missing one.
     */
    public static String[] getExtra(@Nullable Bundle bundle, @NonNull String key, String[] defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            String[] str = bundle.getStringArray(key);
            if (str != null && str.length > 0) {
                return str;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Also returns a stored String. Empty text gives defValue.
     */
    public static CharSequence getExtra(@Nullable Bundle bundle, @NonNull String key, CharSequence defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            CharSequence str = bundle.getCharSequence(key);
            if (str != null && !TextUtils.isEmpty(str)) {
                return str;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Returns the stored array only when it has at least one element.
     */
    public static CharSequence[] getExtra(@Nullable Bundle bundle, @NonNull String key, CharSequence[] defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            CharSequence[] str = bundle.getCharSequenceArray(key);
            if (str != null && str.length > 0) {
                return str;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Returns an empty list as defValue, the same as the Intent version.
     */
    public static List<String> getExtraStringArrayList(@Nullable Bundle bundle, @NonNull String key, List<String> defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            List<String> items = bundle.getStringArrayList(key);
            if (items != null && items.size() > 0) {
                return items;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Returns an empty list as defValue, the same as the Intent version.
     */
    public static List<CharSequence> getExtraCharSequenceArrayList(@Nullable Bundle bundle, @NonNull String key, List<CharSequence> defValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        try {
            List<CharSequence> items = bundle.getCharSequenceArrayList(key);
            if (items != null && items.size() > 0) {
                return items;
            }
        } catch (Exception e) {
        }
        return defValue;
    }

}
