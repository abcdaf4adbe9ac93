// Stand-in for HMS Push's HmsMessaging: without HMS Core on the device no token is issued and
// topic requests fail.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static final HmsMessaging instance = new HmsMessaging();

    public static HmsMessaging getInstance(Context context) {
        return instance;
    }

    // Would let HMS Core deliver a token to HmsMessageService.onNewToken; none comes here.
    public void setAutoInitEnabled(boolean enable) {
    }

    public Task<Void> subscribe(String topic) {
        // An already failed task, so a listener added to it runs at once.
        return new Task<>(null, new Exception("HMS Core is not available"));
    }

    public Task<Void> unsubscribe(String topic) {
        return new Task<>(null, new Exception("HMS Core is not available"));
    }
}
