// Stand-in for the OPPO (HeyTap) push SDK's result callback.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String registerId, String packageName, String miniProgramPkg);

    void onUnRegister(int code, String msg, String extra);

    void onSetPushTime(int code, String result);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int errorCode, String message, String packageName, String miniProgramPkg);
}
