/*
 * Handles HMS push callbacks. A new token is stored under the preference key brand_token, token
 * errors store an empty string there, and non-empty message data is forwarded to PushAgentUtils.
 * Token handling runs only when the policy agreement value is 1 and Huawei push is supported.
 * Message forwarding has neither check.
 */
package cn.drabevex.easyandroid.huawei;

import android.text.TextUtils;

import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HuaweiPushService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Any agreement value other than 1 leaves the stored token untouched; super has already
        // run at this point.
        if(PolicyAgreementUtils.getPolicyAgreementAllow(getBaseContext()) != 1){
            return;
        }
        if(HuaweiPushUtils.isHuaweiPushSupport(getApplicationContext())){
            PreferencesUtils.set(getApplicationContext(), "brand_token", token);
        }
        LogUtils.e("Huawei push onNewToken");
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        if(PolicyAgreementUtils.getPolicyAgreementAllow(getBaseContext()) != 1){
            return;
        }
        if(HuaweiPushUtils.isHuaweiPushSupport(getApplicationContext())){
            PreferencesUtils.set(getApplicationContext(), "brand_token", "");
        }
        LogUtils.e("Huawei push onTokenError , " + e.getMessage());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        LogUtils.e("Huawei push onMessageReceived , " + message.getData());
        if (TextUtils.isEmpty(message.getData())) {
            return;
        }
        // Appends a msg_id taken from the current time in milliseconds, so data "a=1" is forwarded
        // as "a=1&msg_id=" plus that time.
        PushAgentUtils.dealWithCustom(getApplicationContext(), message.getData() + "&msg_id=" + System.currentTimeMillis(), true);
    }
}
