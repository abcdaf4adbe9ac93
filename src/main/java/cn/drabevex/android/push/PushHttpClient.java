/*
 * Builds push-related server requests: one sends a push message, and a pair subscribes or
 * unsubscribes the device to a topic. pushSend only returns the prepared request, which the caller
 * must still execute or observe. The topic methods first hand the topic and consumer to
 * PushAgentUtils and send nothing if it returns true; otherwise they post the device token, the
 * stored brand token, the upper-cased device brand and the topic, and report the server's reply to
 * the optional consumer.
 */
package cn.drabevex.android.push;

import android.content.Context;
import android.os.Build;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

/**
 * 推送相关接口
 */
public class PushHttpClient {

    /**
     * Every argument is stored verbatim into the parsed common arguments; a null value is put as
     * null.
     */
    public static EasyHttpPost pushSend(Context context, String title, String text, String uid, String appid, String afterOpen, String custom, String startTime){
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(context);
        args.put("title", title);
        args.put("text", text);
        args.put("uid", uid);
        // The app id travels under the alias_type key.
        args.put("alias_type", appid);
        args.put("after_open", afterOpen);
        args.put("custom", custom);
        args.put("start_time", startTime);
        return EasyHttp.post(context)
                .url("/api/push/pushSend")
                .params(args);
    }

    public static void subscribeTopicTags(Context context, String topic, final Consumer<EasyBaseEvent> consumer){
        // A true result returns at once, so no server request is made and this method never calls
        // the consumer itself.
        if(PushAgentUtils.subscribeTopicTags(context, topic, consumer)){
            return;
        }
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(context);
        args.put("deviceToken", PushAgentUtils.getDeviceToken(context));
        // Defaults to the empty string when no brand token has been saved.
        args.put("brandToken", PreferencesUtils.get(context, "brand_token", ""));
        // Locale.US keeps the upper-casing independent of the device language, e.g. a Turkish
        // locale would turn "i" into a dotted capital.
        args.put("brand", Build.BRAND.toUpperCase(Locale.US));
        args.put("topic", topic);
        EasyHttp.post(context)
                .url("/api/push/subscribeTopicTags")
                .params(args)
                .observeToEasyBase()
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        if(consumer != null){
                            // Exceptions from the caller's consumer are swallowed; otherwise
                            // RxJava would route them to the error callback and the consumer would
                            // be called a second time.
                            try{
                                consumer.accept(easyBaseEvent);
                            }catch (Throwable e){}
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        if(consumer != null){
                            try{
                                // Failures reach the caller as a code -1 event carrying the
                                // throwable's message.
                                consumer.accept(new EasyBaseEvent(-1, throwable.getMessage()));
                            }catch (Throwable e){}
                        }
                    }
                });

    }

    public static void unsubscribeTopicTags(Context context, String topic, final Consumer<EasyBaseEvent> consumer){
        // Follows the same fallback path as subscribeTopicTags against the unsubscribe endpoint.
        if(PushAgentUtils.unsubscribeTopicTags(context, topic, consumer)){
            return;
        }
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(context);
        args.put("deviceToken", PushAgentUtils.getDeviceToken(context));
        args.put("brandToken", PreferencesUtils.get(context, "brand_token", ""));
        args.put("brand", Build.BRAND.toUpperCase(Locale.US));
        args.put("topic", topic);
        EasyHttp.post(context)
                .url("/api/push/unsubscribeTopicTags")
                .params(args)
                .observeToEasyBase()
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        if(consumer != null){
                            try{
                                consumer.accept(easyBaseEvent);
                            }catch (Throwable e){}
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are absorbed here and the consumer is not notified, so on failure the
                    // caller gets no callback at all.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });

    }

}
