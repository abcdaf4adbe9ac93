/*
 * Fetches the current partner's info from the server and mirrors its pid, relation id, commission
 * rate and group number into shared preferences before handing the result on. The blocking post
 * runs inside an Observable map on the io scheduler, and the result is delivered on the Android
 * main thread. A successful response with data passes through unchanged; every other outcome that
 * completes is reported as an event with code -1 and no data.
 */
package cn.drabevex.dailycoupon.partner;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.PreferencesUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class DaogouPartnerHttpClient {

    public static Observable<EasyObjectEvent<DaogouPartner>> partnerInfo(final Context contex) {
        // Emitting a dummy value lets the synchronous request run inside map, so it executes on
        // the io thread chosen by subscribeOn and only once someone subscribes.
        return Observable.just("").map(new Function<String, EasyObjectEvent<DaogouPartner>>() {
            @Override
            public EasyObjectEvent<DaogouPartner> apply(String s) throws Throwable {
                EasyObjectEvent<DaogouPartner> event = EasyHttp.post(contex).url("/api/daogouPartner/partnerInfo").executeToEasyObject(DaogouPartner.class);
                if (event != null && event.code == 0 && event.data != null) {
                    PreferencesUtils.set(contex, "daogou_partner_pid", event.data.getPid());
                    PreferencesUtils.set(contex, "daogou_partner_relation_id", event.data.getRelation_id());
                    // getCommissionRate can throw when the decrypted rate is not numeric; the
                    // exception ends the stream through onError after pid and relation id were
                    // already saved.
                    PreferencesUtils.set(contex, "daogou_partner_commission_rate", event.data.getCommissionRate());
                    PreferencesUtils.set(contex, "daogou_partner_qq_group_number", TextUtils.isEmpty(event.data.getQqGrooupNumber()) ? "" : event.data.getQqGrooupNumber());
                    return event;
                } else if (event != null && event.code == 0 && event.data == null) {
                    PreferencesUtils.set(contex, "daogou_partner_pid", "");
                    PreferencesUtils.set(contex, "daogou_partner_relation_id", "");
                    PreferencesUtils.set(contex, "daogou_partner_commission_rate", 0.0f);
                    PreferencesUtils.set(contex, "daogou_partner_qq_group_number", "");
                    return new EasyObjectEvent<DaogouPartner>(-1, "", null, null);
                }
                // A null event or nonzero code leaves the cached preferences as they were.
                return new EasyObjectEvent<DaogouPartner>(-1, "", null, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
