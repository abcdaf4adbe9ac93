// Stand-in for the Umeng push SDK's PushAgent (com.umeng.message): this device has no Umeng push
// channel, so registration and every setting fail through their callbacks and there is no token.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.umeng.message.tag.TagManager;

public class PushAgent {
    static final String NO_SERVICE = "push service not available on this device";

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void setPackageListenerEnable(boolean enable) {
    }

    /**
     * Settings that take no callback are simply dropped here, where the SDK would apply them to
     * the notifications it shows.
     */
    public void setNotificationPlaySound(int mode) {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    // No message or notification click ever arrives here, so the handlers are never called.
    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public void register(UPushRegisterCallback callback) {
        callback.onFailure("-1", NO_SERVICE);
    }

    public void enable(UPushSettingCallback callback) {
        callback.onFailure("-1", NO_SERVICE);
    }

    public void disable(UPushSettingCallback callback) {
        callback.onFailure("-1", NO_SERVICE);
    }

    public String getRegistrationId() {
        return "";
    }

    public void addAlias(String alias, String type, UPushAliasCallback callback) {
        callback.onMessage(false, NO_SERVICE);
    }

    public void deleteAlias(String alias, String type, UPushAliasCallback callback) {
        callback.onMessage(false, NO_SERVICE);
    }

    public TagManager getTagManager() {
        return new TagManager();
    }
}
