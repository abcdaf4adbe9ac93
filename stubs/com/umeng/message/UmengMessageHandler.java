// Stand-in for the Umeng push SDK's handler of arriving messages (none arrive without the push
// channel).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
