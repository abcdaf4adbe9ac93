// Stand-in for HMS Push's RemoteMessage: a pushed message's data payload.
package com.huawei.hms.push;

public class RemoteMessage {
    private String data;

    public String getData() {
        // Always null here, since nothing sets the field.
        return data;
    }
}
