/*
 * Fetches key/value preload settings from the server and writes each one into preferences,
 * delivering the resulting event on the main thread. Nothing runs until the returned Observable is
 * subscribed; then the device parameters, the POST with 3-second timeouts and the saving all run
 * in one map step on the IO scheduler. A "timestamp" entry also yields a clock offset between the
 * server's value and this device's estimated time, stored before the entry itself.
 */
package cn.drabevex.android.preload;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.PreferencesUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PreloadHttpClient {
    public static Observable<EasyListEvent<Preload>> preloadList(Context context) {
        // Captured when preloadList is called, not when it is subscribed, so a delayed
        // subscription moves the computed midpoint earlier.
        long localTimestamp = System.currentTimeMillis();
        // The empty string only seeds a single emission so the map body runs once per
        // subscription, off the main thread.
        return Observable.just("")
                .map(new Function<String, EasyListEvent<Preload>>() {
                    @Override
                    public EasyListEvent<Preload> apply(String data) throws Throwable {
                        ArrayMap<String, String> args = UserBaseHttpClient.getDeviceParams(context);
                        EasyListEvent<Preload> preloadListEvent = EasyHttp.post(context)
                                .url("/api/common/preloadlist")
                                .params(args)
                                .connectTimeout(3000)
                                .readTimeOut(3000)
                                .writeTimeOut(3000)
                                .executeToEasyList(Preload.class);
                        if (preloadListEvent != null) {
                            long serverTimestamp = System.currentTimeMillis();
                            // Takes the midpoint between the call and the response; e.g. local
                            // 1000 and now 1400 give 1400 + (1000 - 1400) / 2 = 1200.
                            serverTimestamp = serverTimestamp + (localTimestamp - serverTimestamp) / 2;
                            if (preloadListEvent.list != null && preloadListEvent.list.size() > 0) {
                                for (Preload preload : preloadListEvent.list) {
                                    // When the list carries a "timestamp" entry, the server's time
                                    // less the midpoint is stored under "timestamp_offset" before
                                    // the entry itself is saved.
                                    if(TextUtils.equals(preload.getKey(), "timestamp")){
                                        // A non-numeric value makes parseLong throw, which ends
                                        // the stream with an error before this entry and any later
                                        // ones are saved.
                                        PreferencesUtils.set(context, "timestamp_offset", "" + (Long.parseLong(preload.getValue()) - serverTimestamp));
                                    }
                                    PreferencesUtils.set(context, preload.getKey(), preload.getValue());
                                }
                            }
                        } else {
                            // A null response becomes code -1 with no list, because RxJava's map
                            // may not return null and subscribers then always get an event.
                            preloadListEvent = new EasyListEvent<Preload>(-1, "", null, null);
                        }
                        return preloadListEvent;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
