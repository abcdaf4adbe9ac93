/*
 * Stands in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry), as
 * cn.drabevex.android.pay.PayActivity calls it. There is no Alipay on this device and no way to
 * reach it, so no order is ever paid: an order without a sign is refused as the SDK refuses it
 * (4000), any other ends as a network failure (6002). Answers in the SDK's result string form.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK does; call it off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (orderInfo == null || !orderInfo.contains("&sign=")) {
            return "resultStatus={4000};memo={订单参数错误};result={}";
        }
        return "resultStatus={6002};memo={网络连接出错};result={}";
    }
}
