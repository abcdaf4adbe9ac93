/*
 * Turns a long URL into a short one through the server's shorten endpoint. The first overload only
 * builds the GET request, placing the URL UTF-8 encoded in the query; the second executes it on
 * the IO scheduler and hands the consumer one result on the main thread. When the response is null
 * or the request fails, the consumer still receives a code -1 event wrapping the original URL.
 */
package cn.drabevex.android.shorturl;

import android.content.Context;

import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpGet;
import cn.drabevex.easyandroid.util.character.URLEncoderUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ShortUrlUtils {
    public static EasyHttpGet shorten(Context context, String longUrl){
        return EasyHttp.get(context)
                .url("/api/common/shorten?longUrl=" + URLEncoderUtils.encode(longUrl,"UTF-8"));
    }

    public static void shorten(final Context context, final String longUrl, final Consumer<EasyObjectEvent<ShortUrl>> consumer){
        Observable.just(longUrl)
                .map(new Function<String, EasyObjectEvent<ShortUrl>>() {
                    @Override
                    public EasyObjectEvent<ShortUrl> apply(String longUrl) throws Throwable {
                        EasyObjectEvent<ShortUrl> easyEvent = shorten(context, longUrl)
                                .executeToEasyObject(ShortUrl.class);
                        if(easyEvent != null){
                            return easyEvent;
                        }else{
                            // The fallback wraps the original longUrl with an empty first field,
                            // so callers can still use the unshortened link.
                            return new EasyObjectEvent<ShortUrl>(-1, "", new ShortUrl("", longUrl),null);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // The consumer receives failures through the same callback as successes,
                        // with the throwable's message as the event message.
                        consumer.accept(new EasyObjectEvent<ShortUrl>(-1, throwable.getMessage(), new ShortUrl("", longUrl),null));
                    }
                });
    }
}
