/*
 * Handles HMS push callbacks. A new token is saved under the "brand_token" preference when the
 * brand check passes, and a token error overwrites it with an empty string. Each non-empty data
 * message is passed to CustomActionHandler with "&msg_id=" and the arrival time in milliseconds
 * appended. Every callback writes a log line.
 */
package com.dalviria.easyandroid.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.EasyPreference;
import com.dalviria.easyandroid.util.umeng.CustomActionHandler;

/**
 * 华为推送的具体实现 Service
 */
public class HuaweiPushService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is stored only when the brand check passes, but the log line below runs on any
        // device.
        if (BrandChecker.isHuaweiBrand()) {
            //保存 token ，以备后面获取使用
            EasyPreference.put(getApplicationContext(), "brand_token", token);
        }
        EasyLog.log("Huawei push onNewToken , " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // The payload is logged before the empty check, so messages with no data still show up in
        // the log.
        EasyLog.log("Huawei push onMessageReceived , " + message.getData());
        //没有数据消息则不处理
        if (TextUtils.isEmpty(message.getData())) {
            // Messages without a data payload stop here and never reach CustomActionHandler.
            return;
        }

        //在自定义消息分发中统一处理
        CustomActionHandler.send(getApplicationContext(), message.getData() + "&msg_id=" + System.currentTimeMillis(), true);
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        // An empty string is written in place of the token, so a later read of "brand_token" finds
        // no usable value.
        if (BrandChecker.isHuaweiBrand()) {
            //如果获取 token 失败则，清除 token
            EasyPreference.put(getApplicationContext(), "brand_token", "");
        }
        EasyLog.log("Huawei push onTokenError , " + e.getMessage());
    }
}
