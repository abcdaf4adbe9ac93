/*
 * Builds the POST requests for the earthquake endpoints. Every method starts from
 * ArgsParseUtils.parseArgs(context), adds its own parameters, and goes through post, which sets
 * the URL, attaches the map and turns on encryption. list and detail also turn the reply into list
 * or object events of Earthquake, while the other methods return the EasyHttpPost for the caller
 * to observe. list and statistics share filterParams, so both send the same source, filters,
 * position and zone.
 */
package cn.drabevex.earthquake.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.time.DateTimeZoneUtils;

import io.reactivex.rxjava3.core.Observable;

/**
 * The earthquake server's calls (/api/earthquake/*). Times come back in the device's zone ("utc").
 * An empty "from" asks for the data source chosen in the settings.
 */
public class EarthquakeHttpClient {

    /**
     * Quakes newest first that match the filters (the values of the arrays rangel_data_value,
     * magl_data_value, timel_data_value, statusl_data_value, and a province or city), with their
     * distance from lat/lng; page from 1.
     */
    public static Observable<EasyListEvent<Earthquake>> list(Context context, String from, String rangel, String magl, String timel, String statusl, String cityl, String lat, String lng, int count, int page) {
        ArrayMap<String, String> params = filterParams(context, from, rangel, timel, statusl, cityl, lat, lng);
        // magl is added only here; statistics sends no magnitude filter.
        params.put("magl", magl);
        // count and page are sent as decimal text, so count 20 becomes "20".
        params.put("count", count + "");
        params.put("page", page + "");
        return post(context, "/api/earthquake/list", params).observeToEasyList(Earthquake.class);
    }

    /**
     * One quake by id, else by fromid; the ids default to those of the quake already at hand.
     */
    public static Observable<EasyObjectEvent<Earthquake>> detail(Context context, String from, String id, String fromid, Earthquake earthquake) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("from", TextUtils.isEmpty(from) ? EarthquakeUtils.getDataFromValue(context) : from);
        // An explicit id wins. Only an empty id with a quake at hand falls back to that quake's
        // id; with neither, the value is put as given, "" or null.
        params.put("id", TextUtils.isEmpty(id) && earthquake != null ? earthquake.getId() : id);
        params.put("fromid", TextUtils.isEmpty(fromid) && earthquake != null ? earthquake.getFromid() : fromid);
        // detail takes no lat/lng arguments and sends the user's stored position from
        // LocationUtils2, turned into text.
        params.put("lat", "" + LocationUtils2.getUserLat(context));
        params.put("lng", "" + LocationUtils2.getUserLng(context));
        // The zone is read on each call here, not cached by this class.
        params.put("utc", DateTimeZoneUtils.getDateTimeZoneUTC());
        return post(context, "/api/earthquake/detail", params).observeToEasyObject(Earthquake.class);
    }

    /**
     * The ten largest quakes of the filter; extra: count, count2 (4.5 and up), count3 (6 and up),
     * largest, nearest, serverTime, lat, lng.
     */
    public static EasyHttpPost statistics(Context context, String from, String rangel, String timel, String statusl, String cityl, String lat, String lng) {
        // The same filterParams as list, without magl, so the statistics match the list's filters
        // apart from magnitude.
        return post(context, "/api/earthquake/statistics", filterParams(context, from, rangel, timel, statusl, cityl, lat, lng));
    }

    /**
     * Shelters near lat/lng, nearest first.
     */
    public static EasyHttpPost refugeSearch(Context context, String lat, String lng, int count, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        // lat and lng are sent as the given strings; nothing here checks their format or range.
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("count", count + "");
        params.put("page", page + "");
        return post(context, "/api/earthquake/refugeSearch", params);
    }

    /**
     * The place at lat/lng (country, province, city, district, township, address).
     */
    public static EasyHttpPost geocodeRegeo(Context context, String lat, String lng) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("lat", lat);
        params.put("lng", lng);
        return post(context, "/api/earthquake/geocodeRegeo", params);
    }

    /**
     * Pages the followed cities; only count and page are added to the common arguments.
     */
    public static EasyHttpPost followCityList(Context context, int count, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("count", count + "");
        params.put("page", page + "");
        return post(context, "/api/earthquake/followCityList", params);
    }

    public static EasyHttpPost followCityAdd(Context context, String country, String province, String city) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        // country, province and city go into the map as given, even when null.
        params.put("country", country);
        params.put("province", province);
        params.put("city", city);
        return post(context, "/api/earthquake/followCityAdd", params);
    }

    /**
     * The answer's extra "unsubscribe" is "1" when nobody follows that city any more.
     */
    public static EasyHttpPost followCityDelete(Context context, String id) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("id", id);
        return post(context, "/api/earthquake/followCityDelete", params);
    }

    private static ArrayMap<String, String> filterParams(Context context, String from, String rangel, String timel, String statusl, String cityl, String lat, String lng) {
        // Starting from parseArgs makes the common arguments ride along with every filtered
        // request.
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        // Trace: a from of "" or null falls back to the setting read by
        // EarthquakeUtils.getDataFromValue, and any other value is sent unchanged.
        params.put("from", TextUtils.isEmpty(from) ? EarthquakeUtils.getDataFromValue(context) : from);
        params.put("rangel", rangel);
        params.put("timel", timel);
        params.put("statusl", statusl);
        params.put("cityl", cityl);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("utc", DateTimeZoneUtils.getDateTimeZoneUTC());
        return params;
    }

    private static EasyHttpPost post(Context context, String url, ArrayMap<String, String> params) {
        // Every request of this class passes through here, so all are sent with encrypt(true); an
        // endpoint that called EasyHttp directly would not get it.
        return ((EasyHttpPost) EasyHttp.post(context).url(url)).params(params).encrypt(true);
    }
}
