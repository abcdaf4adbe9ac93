// Stand-in for the Umeng push SDK's handler of notification clicks (no notifications come
// without the push channel).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
