/*
 * Wraps HMS push topic subscription and auto-init behind two gates: the policy agreement value
 * must be 1, and HmsMessaging must be present on a Huawei device. When a gate fails, the method
 * returns without calling the consumer. Subscribe and unsubscribe report asynchronously to an
 * optional consumer, as an EasyBaseEvent with code 0 and "SUCCESS" or code -1 and the error
 * message.
 */
package cn.drabevex.easyandroid.huawei;

import android.content.Context;

import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.system.DeviceUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.push.HmsMessaging;

import io.reactivex.rxjava3.functions.Consumer;

public class HuaweiPushUtils {

    public static boolean isHuaweiPushSupport(Context context){
        return ClassUtils.hasClass("com.huawei.hms.push.HmsMessaging") && DeviceUtils.isHuaweiDevice(context);
    }

    /**
     * tags is passed to HMS as one topic string. Exceptions thrown by the consumer are caught and
     * dropped, so they never leave the listener.
     */
    public static void subscribeTopicTags(Context context, String tags, Consumer<EasyBaseEvent> consumer) {
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1){
            return;
        }
        if (!isHuaweiPushSupport(context)){
            return;
        }
        try {
            HmsMessaging.getInstance(context).subscribe(tags).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        LogUtils.d("HuaweiPush subscribeTopicTags success");
                    } else {
                        LogUtils.d("HuaweiPush subscribeTopicTags failed: ret=" + task.getException().getMessage());
                    }
                    if(consumer != null){
                        try {
                            if (task.isSuccessful()) {
                                consumer.accept(new EasyBaseEvent(0, "SUCCESS"));
                            } else {
                                consumer.accept(new EasyBaseEvent(-1, task.getException().getMessage()));
                            }
                        }catch (Throwable e){}
                    }
                }
            });
        }catch (Exception e){
            // Reports failures thrown before a task exists, such as from getInstance or subscribe
            // itself, to the consumer with code -1.
            LogUtils.d("HuaweiPush subscribeTopicTags failed: exception=" + e.getMessage());
            try {
                consumer.accept(new EasyBaseEvent(-1, e.getMessage()));
            }catch (Throwable e1){}
        }
    }

    /**
     * Same gates, result codes and consumer handling as subscribeTopicTags, but leaves the topic
     * instead of joining it.
     */
    public static void unsubscribeTopicTags(Context context, String tags, Consumer<EasyBaseEvent> consumer) {
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1){
            return;
        }
        if (!isHuaweiPushSupport(context)){
            return;
        }
        try {
            HmsMessaging.getInstance(context).unsubscribe(tags).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        LogUtils.d("HuaweiPush unsubscribeTopicTags success");
                    } else {
                        LogUtils.d("HuaweiPush unsubscribeTopicTags failed: ret=" + task.getException().getMessage());
                    }
                    if(consumer != null){
                        try {
                            if (task.isSuccessful()) {
                                consumer.accept(new EasyBaseEvent(0, "SUCCESS"));
                            } else {
                                consumer.accept(new EasyBaseEvent(-1, task.getException().getMessage()));
                            }
                        }catch (Throwable e){}
                    }
                }
            });
        }catch (Exception e){
            LogUtils.d("HuaweiPush unsubscribeTopicTags failed: exception=" + e.getMessage());
            try {
                consumer.accept(new EasyBaseEvent(-1, e.getMessage()));
            }catch (Throwable e1){}
        }
    }

    /**
     * Turns on HMS auto-init so the token is generated without an explicit request. The two gates
     * keep this from running without agreement or on devices lacking HMS push.
     */
    public static void registerPushAgent(Context context){
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1){
            return;
        }
        if (!isHuaweiPushSupport(context)){
            return;
        }
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }
}
