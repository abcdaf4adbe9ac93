/*
 * Registers the app with the Heytap push SDK and keeps the returned register id in the
 * "brand_token" preference. registerPushAgent passes three gates in order: the policy agreement
 * value must be 1, isOppoPushSupport must hold, and both decrypted credentials must be non-empty.
 * Only then does it init the SDK, register with a callback and request notification permission.
 * The register and unregister callbacks run the same two checks again before writing or clearing
 * "brand_token". Exceptions thrown by the SDK calls are swallowed, so a failed registration gives
 * no sign to the caller.
 */
package cn.drabevex.easyandroid.oppo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.DeviceUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

public class OppoPushUtils {

    /**
     * All three conditions must be true: API level 25 (N_MR1) or higher, the HeytapPushManager
     * class found by name through ClassUtils.hasClass, and the DeviceUtils device check. The &&
     * short-circuits, so later checks are skipped once one fails.
     */
    public static boolean isOppoPushSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && ClassUtils.hasClass("com.heytap.msp.push.HeytapPushManager") && DeviceUtils.isOppoDevice();
    }

    public static void registerPushAgent(final Context context) {
        // Only the exact value 1 lets registration go on; any other value returns before the SDK
        // is touched.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) { //如果还没允许，直接返回不注册
            return;
        }
        if (!isOppoPushSupport()) {
            return;
        }

        final String mAppkey = ConfigUtils.getDecryptConfig(context, "push_oppo_appkey");
        final String mAppSecret = ConfigUtils.getDecryptConfig(context, "push_oppo_appsecret");
        // TextUtils.isEmpty is true for null as well as "", so a missing or empty key or secret
        // skips registration.
        if (TextUtils.isEmpty(mAppkey) || TextUtils.isEmpty(mAppSecret)) {
            return;
        }

        try {
            // The application context is used when there is one, with a fallback to the given
            // context; register below uses the same choice.
            HeytapPushManager.init(context.getApplicationContext() != null ? context.getApplicationContext() : context, true);
            HeytapPushManager.register(context.getApplicationContext() != null ? context.getApplicationContext() : context, mAppkey, mAppSecret, new ICallBackResultService() {
                @Override
                public void onError(int errorCode, String message, String packageName, String miniProgramPkg) {
                    LogUtils.e("Oppo push onError , errorCode=" + errorCode + ", message=" + message + ", packageName=" + packageName + ", miniProgramPkg=" + miniProgramPkg);
                }

                @Override // 返回注册结果
                public void onRegister(int code, String registerId, String packageName, String miniProgramPkg) {
                    // Code 0 means success here. The callback arrives after register returns, so
                    // the agreement and support checks run again so that no token is stored if
                    // they no longer pass.
                    if (code == 0) {
                        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) { //如果还没允许，直接返回不注册
                            return;
                        }
                        if (isOppoPushSupport()) {
                            PreferencesUtils.set(context, "brand_token", registerId);
                        }
                        LogUtils.e("Oppo push onRegister success , registerId:" + registerId);
                    } else {
                        // On failure the stored token is overwritten with "" rather than left
                        // stale, under the same two checks.
                        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) { //如果还没允许，直接返回不注册
                            return;
                        }
                        if (isOppoPushSupport()) {
                            PreferencesUtils.set(context, "brand_token", "");
                        }
                        LogUtils.e("Oppo push onRegister fail , code=" + code + ", registerID=" + registerId);
                    }
                }

                @Override // 返回注销结果
                public void onUnRegister(int code, String msg, String extra) {
                    // A successful unregister clears the token. A failed one only logs, so the old
                    // token stays in place.
                    if (code == 0) {
                        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) { //如果还没允许，直接返回不注册
                            return;
                        }
                        if (isOppoPushSupport()) {
                            PreferencesUtils.set(context, "brand_token", "");
                        }
                        LogUtils.e("Oppo push onUnRegister success , code=" + code);
                    } else {
                        LogUtils.e("Oppo push onUnRegister fail , code=" + code);
                    }
                }

                @Override
                public void onGetPushStatus(final int code, int status) {
                    // Success is logged only when both code and status are 0.
                    if (code == 0 && status == 0) {
                        LogUtils.e("Oppo push onGetPushStatus success, code=" + code + ", status=" + status);
                    } else {
                        LogUtils.e("Oppo push onGetPushStatus fail, code=" + code + ", status=" + status);
                    }
                }

                @Override
                public void onGetNotificationStatus(final int code, final int status) {
                    if (code == 0 && status == 0) {
                        LogUtils.e("Oppo push onGetNotificationStatus success, code=" + code + ", status=" + status);
                    } else {
                        LogUtils.e("Oppo push onGetNotificationStatus fail, code=" + code + ", status=" + status);
                    }
                }

                @Override
                public void onSetPushTime(int code, String result) {
                    LogUtils.e("Oppo push onSetPushTime, code=" + code + ", result:" + result);
                }
            });
            // Called only after register has been set up, and still inside the try.
            HeytapPushManager.requestNotificationPermission();
        } catch (Exception ignored) {
        }
    }
}
