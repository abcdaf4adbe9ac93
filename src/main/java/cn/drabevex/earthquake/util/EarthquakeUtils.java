/*
 * Static helpers for the earthquake screens. They format place, depth and distance text, turn a
 * URL into a cache-style file path, build level markers, and read or write filter and map settings
 * through PreferencesUtils. The data-source setting from getDataFromValue decides how getPlace
 * labels each quake. The map-type helpers check at runtime which map SDK classes are present, so
 * the offered lists and the stored choice only name maps that can load. getTextByValue and
 * setSpinner both rely on parallel text and value arrays, where index i of one matches index i of
 * the other.
 */
package cn.drabevex.earthquake.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.LanguageUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EarthquakeUtils {
    /**
     * For USGS data the raw status is appended in parentheses. For other sources the status is
     * looked up as the string resource earthquake_<status>. In both cases a non-empty place goes
     * through HanziFantiUtils.convert when the language starts with zh.
     */
    public static String getPlace(Context context, Earthquake item) {
        if (TextUtils.equals(EarthquakeUtils.getDataFromValue(context), "USGS")) {
            String language = LanguageUtils.getLanguage(context);
            if (!TextUtils.isEmpty(language) && language.startsWith("zh") && !TextUtils.isEmpty(item.getPlace())) {
                return HanziFantiUtils.convert(context, item.getPlace()) + "(" + item.getStatus() + ")";
            } else {
                return item.getPlace() + "(" + item.getStatus() + ")";
            }
        } else {
            // Only a positive id adds a suffix, so a status with no matching resource gives the
            // place alone.
            int resourceId = ResourceUtils.getStringId(context, "earthquake_" + item.getStatus());
            String language = LanguageUtils.getLanguage(context);
            if (!TextUtils.isEmpty(language) && language.startsWith("zh") && !TextUtils.isEmpty(item.getPlace())) {
                return HanziFantiUtils.convert(context, item.getPlace()) + (resourceId > 0 ? ("(" + context.getString(resourceId) + ")") : "");
            } else {
                return item.getPlace() + (resourceId > 0 ? ("(" + context.getString(resourceId) + ")") : "");
            }
        }
    }

    public static String depthText(Context context, double depth) {
        // Always shows one decimal, e.g. a depth of 10 becomes "10.0" followed by the km unit.
        return context.getString(R.string.earthquake_depth) + ": " + new DecimalFormat("0.0").format(depth) + context.getString(R.string.unit_km);
    }

    public static String distanceText(Context context, int nameResId, double distance) {
        // Zero or a negative distance shows a dash placeholder. Above 100 the value is shown as a
        // whole number and otherwise with one decimal, e.g. 150.4 gives "150" and 12.34 gives
        // "12.3".
        if (distance <= 0) {
            return context.getString(nameResId) + ": " + "- - ";
        } else {
            return context.getString(nameResId) + ": " + new DecimalFormat(distance > 100 ? "0" : "0.0").format(distance) + context.getString(R.string.unit_km);
        }
    }

    public static String urlToFilePath(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String name = uri.getLastPathSegment();
        if (!TextUtils.isEmpty(name)) {
            path = path.replace(name, MD5Utils.md5(url.replace("https://", "").replace("http://", "")) + "/" + name);
        }
        return path.replace("/", File.separator);
    }

    /**
     * The level value is used directly as the ARGB colour for both the fill and the 1px stroke of
     * an oval.
     */
    public static GradientDrawable getEarthquakeLevelBackgroundDrawable(Context context, int level) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(level);
        gradientDrawable.setStroke(1, level);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        return gradientDrawable;
    }

    /**
     * Finds a drawable by the name ic_marker_level_<level>, e.g. level 3 looks up
     * ic_marker_level_3.
     */
    public static int getEarthquakeLevelDrawableResId(Context context, int level) {
        return ResourceUtils.getDrawableId(context, "ic_marker_level_" + level);
    }

    /**
     * Returns the text at the first index whose value equals value, or an empty string when none
     * matches; the text array must have at least as many entries as the value array.
     */
    public static String getTextByValue(Context context, int texts, int values, String value) {
        String[] textsItems = context.getResources().getStringArray(texts);
        String[] valuesItems = context.getResources().getStringArray(values);
        for (int i = 0; i < valuesItems.length; i++) {
            if (TextUtils.equals(value, valuesItems[i])) {
                return textsItems[i];
            }
        }
        return "";
    }

    /**
     * Same lookup over plain arrays; the first match wins and no match gives an empty string.
     */
    public static String getTextByValue(Context context, String[] textsItems, String[] valuesItems, String value) {
        for (int i = 0; i < valuesItems.length; i++) {
            if (TextUtils.equals(value, valuesItems[i])) {
                return textsItems[i];
            }
        }
        return "";
    }

    /**
     * Same lookup over lists, suited to the paired lists from getMapTypeTextList and
     * getMapTypeValueList.
     */
    public static String getTextByValue(Context context, List<String> textsItems, List<String> valuesItems, String value) {
        for (int i = 0; i < valuesItems.size(); i++) {
            if (TextUtils.equals(value, valuesItems.get(i))) {
                return textsItems.get(i);
            }
        }
        return "";
    }

    /**
     * An empty default means no range filter has been stored.
     */
    public static String getRangelValue(Context context) {
        return PreferencesUtils.get(context, "rangel_data_value", "");
    }

    public static void setRangelValue(Context context, String value) {
        PreferencesUtils.set(context, "rangel_data_value", value);
    }

    /**
     * The computed default applies only when nothing is stored. It is USGS on the Google channel
     * with a non-empty language that does not start with zh, and CENC in every other case.
     */
    public static String getDataFromValue(Context context) {
        String googleGmsDefaultLanguage = LanguageUtils.getLanguage(context);
        return PreferencesUtils.get(context, "data_from_value",
                ChannelUtils.isChannelGoogle(context) && !TextUtils.isEmpty(googleGmsDefaultLanguage) && !googleGmsDefaultLanguage.startsWith("zh") ?
                        "USGS" : "CENC");
    }

    public static void setDataFromValue(Context context, String value) {
        PreferencesUtils.set(context, "data_from_value", value);
    }

    /**
     * Uses the same class checks in the same order as getMapTypeValueList, so text i pairs with
     * value i; tianmap is always last and always present.
     */
    public static List<String> getMapTypeTextList(Context context) {
        List<String> mapTypeValues = new ArrayList<>();
        if (ClassUtils.hasClass("com.amap.api.maps.AMap")) {
            mapTypeValues.add(context.getString(R.string.map_type_text_amap));
        }
        if (ClassUtils.hasClass("com.google.android.gms.maps.GoogleMap")) {
            mapTypeValues.add(context.getString(R.string.map_type_text_gmap));
        }
        if (ClassUtils.hasClass("com.lk.mapsdk.map.mapapi.map.LKMap")) {
            mapTypeValues.add(context.getString(R.string.map_type_text_lkmap));
        }
        if (ClassUtils.hasClass("com.tencent.tencentmap.mapsdk.maps.TencentMap")) {
            mapTypeValues.add(context.getString(R.string.map_type_text_tmap));
        }
        mapTypeValues.add(context.getString(R.string.map_type_text_tianmap));
        return mapTypeValues;
    }

    /**
     * Values must stay in step with getMapTypeTextList for getTextByValue to pair them correctly.
     */
    public static List<String> getMapTypeValueList(Context context) {
        List<String> mapTypeValues = new ArrayList<>();
        if (ClassUtils.hasClass("com.amap.api.maps.AMap")) {
            mapTypeValues.add("amap");
        }
        if (ClassUtils.hasClass("com.google.android.gms.maps.GoogleMap")) {
            mapTypeValues.add("gmap");
        }
        if (ClassUtils.hasClass("com.lk.mapsdk.map.mapapi.map.LKMap")) {
            mapTypeValues.add("lkmap");
        }
        if (ClassUtils.hasClass("com.tencent.tencentmap.mapsdk.maps.TencentMap")) {
            mapTypeValues.add("tmap");
        }
        mapTypeValues.add("tianmap");
        return mapTypeValues;
    }

    /**
     * Resolves the resource map_type_text_<mapType> by name, e.g. gmap gives map_type_text_gmap,
     * which matches the names used in getMapTypeTextList.
     */
    public static String getMapTypeText(Context context, String mapType) {
        int idInt = ResourceUtils.getStringId(context, "map_type_text_" + mapType);
        return context.getString(idInt);
    }

    /**
     * A stored type is returned only if its SDK class is present. Otherwise the Google channel
     * falls back to gmap and every other channel to tianmap. For example, a stored tianmap on the
     * Google channel returns gmap, and a stored lkmap without the LK SDK on another channel
     * returns tianmap.
     */
    public static String getMapTypeValue(Context context) {
        String mapTypeValue = PreferencesUtils.get(context, "map_type_value", ChannelUtils.isChannelGoogle(context) ? "gmap" : "lkmap");
        if (TextUtils.equals(mapTypeValue, "amap") && ClassUtils.hasClass("com.amap.api.maps.AMap")) {
            return "amap";
        }
        if (TextUtils.equals(mapTypeValue, "lkmap") && ClassUtils.hasClass("com.lk.mapsdk.map.mapapi.map.LKMap")) {
            return "lkmap";
        }
        if (TextUtils.equals(mapTypeValue, "tmap") && ClassUtils.hasClass("com.tencent.tencentmap.mapsdk.maps.TencentMap")) {
            return "tmap";
        }
        if (TextUtils.equals(mapTypeValue, "gmap") && ClassUtils.hasClass("com.google.android.gms.maps.GoogleMap")) {
            return "gmap";
        }
        if (ChannelUtils.isChannelGoogle(context)) {
            return "gmap";
        } else {
            return "tianmap";
        }
    }

    public static void setMapTypeValue(Context context, String mapTypeValue) {
        PreferencesUtils.set(context, "map_type_value", mapTypeValue);
    }

    public static String getMaglValue(Context context) {
        return PreferencesUtils.get(context, "magl_data_value", "");
    }

    public static void setMaglValue(Context context, String value) {
        PreferencesUtils.set(context, "magl_data_value", value);
    }

    public static String getTimelValue(Context context) {
        // Defaults to "month" when no time filter has been stored.
        return PreferencesUtils.get(context, "timel_data_value", "month");
    }

    public static void setTimelValue(Context context, String value) {
        PreferencesUtils.set(context, "timel_data_value", value);
    }

    public static String getStatuslValue(Context context) {
        return PreferencesUtils.get(context, "statusl_data_value", "");
    }

    public static void setStatuslValue(Context context, String value) {
        PreferencesUtils.set(context, "statusl_data_value", value);
    }

    public static String getCitylValue(Context context) {
        return PreferencesUtils.get(context, "cityl_data_value", "");
    }

    public static void setCitylValue(Context context, String value) {
        PreferencesUtils.set(context, "cityl_data_value", value);
    }

    /**
     * Each set…Spinner helper passes the text and value arrays of one filter to setSpinner, so
     * both arrays must list their entries in the same order.
     */
    public static void setRangelSpinner(Context context, AppCompatSpinner spinner, String defaultValue, OnItemClickListener itemClickListener) {
        setSpinner(context, spinner, context.getResources().getStringArray(R.array.rangel_data_text), context.getResources().getStringArray(R.array.rangel_data_value), defaultValue, itemClickListener);
    }

    public static void setMaglSpinner(Context context, AppCompatSpinner spinner, String defaultValue, OnItemClickListener itemClickListener) {
        setSpinner(context, spinner, context.getResources().getStringArray(R.array.magl_data_text), context.getResources().getStringArray(R.array.magl_data_value), defaultValue, itemClickListener);
    }

    public static void setTimelSpinner(Context context, AppCompatSpinner spinner, String defaultValue, OnItemClickListener itemClickListener) {
        setSpinner(context, spinner, context.getResources().getStringArray(R.array.timel_data_text), context.getResources().getStringArray(R.array.timel_data_value), defaultValue, itemClickListener);
    }

    public static void setStatuslSpinner(Context context, AppCompatSpinner spinner, String defaultValue, OnItemClickListener itemClickListener) {
        setSpinner(context, spinner, context.getResources().getStringArray(R.array.statusl_data_text), context.getResources().getStringArray(R.array.statusl_data_value), defaultValue, itemClickListener);
    }

    /**
     * Does nothing for a null spinner. The adapter shows texts, while positions map back to
     * values.
     */
    public static void setSpinner(Context context, AppCompatSpinner spinner, String[] texts, String[] values, String selectedValue, OnItemClickListener onItemClickListener) {
        if (spinner == null) {
            return;
        }

        spinner.setAdapter(new ArrayAdapter(context, R.layout.spinner_dropdown_item, texts));
        // The listener receives the value at the selected position, not the displayed text.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(adapterView, view, i, values[i]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A null or unmatched selectedValue leaves index 0 selected.
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            if (TextUtils.equals(selectedValue, values[i])) {
                index = i;
                break;
            }
        }
        // The listener is set before the selection, so the initial selection can also be reported
        // to it.
        spinner.setSelection(index);
    }

    /**
     * Like an item click, but it carries the mapped value string instead of a row id.
     */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int i, String value);
    }
}
