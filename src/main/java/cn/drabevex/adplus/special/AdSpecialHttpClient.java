/*
 * Builds POST requests to the ad-special endpoints; each one is signed, timestamped, carries a
 * nonce, is encrypted and has a cache time of zero. adSpecial returns the request unsent, for the
 * caller to run with the given view type. The event methods send at once and subscribe with empty
 * handlers, so the reply and any error are dropped. The requested, opened and clicked helpers
 * differ only in the event string, and the list form merges many specials into one call.
 */
package cn.drabevex.adplus.special;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.special.Special;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class AdSpecialHttpClient {

    public static EasyHttpPost adSpecial(Context context, final String viewType) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("viewType", viewType);

        // The casts restore the EasyHttpPost type so the signing and encryption options stay
        // reachable after the generic builder calls.
        return ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(context)
                .url("/api/adplus/adSpecial"))
                .params(params)
                .cacheTime(0))
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true);
    }

    public static void adSpecialOnRequested(Context context, String specialId) {
        adSpecialOnEvent(context, specialId, "requested");
    }

    public static void adSpecialOnOpened(Context context, final String specialId) {
        adSpecialOnEvent(context, specialId, "opened");
    }

    public static void adSpecialOnClicked(Context context, final String specialId) {
        adSpecialOnEvent(context, specialId, "clicked");
    }

    /**
     * Fire and forget: both consumers ignore their input, so the caller learns nothing about
     * success or failure.
     */
    public static void adSpecialOnEvent(Context context, final String specialId, final String event) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("specialId", specialId);
        params.put("event", event);
        ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(context)
                .url("/api/adplus/adSpecialOnEvent"))
                .params(params)
                .cacheTime(0))
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToEasyBase()
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Throwable {
                    }
                });
    }

    public static void adSpecialOnEvent(Context context, List<Special> specials, String event) {
        // A null or empty list, or a list whose specials all lack ids, sends nothing.
        if (specials != null && specials.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < specials.size(); i++) {
                if (!TextUtils.isEmpty(specials.get(i).getSpecialId())) {
                    stringBuilder.append(specials.get(i).getSpecialId());
                    stringBuilder.append(";");
                }
            }
            // ids are joined with ';', the trailing separator is dropped
            if (stringBuilder.length() > 0) {
                // Example: ids "a", "" and "b" build "a;b;", which is sent as "a;b".
                adSpecialOnEvent(context, stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1), event);
            }
        }
    }
}
