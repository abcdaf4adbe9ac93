/*
 * Reads the code and message of a server JSON reply and, for a few codes, sends the user to
 * another screen. checkCode reads both fields with defaults. For a version that is too low it
 * opens a download; for a missing or expired login it opens the login screen; for an unbound phone
 * it stores the returned user and opens phone binding. It returns false only when it has started
 * one of these screens, and true otherwise, including when the activity is already destroyed.
 */
package cn.drabevex.android.util;

import android.content.Intent;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.android.user.UserPhoneBindActivity;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import com.google.gson.JsonObject;

public class EventCodeUtils {
    public final static int CODE_SUCCESS = 0;
    public final static int CODE_ERROR = -1;
    public final static int CODE_EXCEPTION = -2;

    public final static int CODE_ERROR_SYSTEM = 10000;// 系统故障
    public final static int CODE_ERROR_SYSTEM_VERSION_TOO_LOW = 10001;// 版本过低
    public final static int CODE_ERROR_SYSTEM_VERSION_TOO_HIGH = 10002;// 版本过高

    public final static int CODE_ERROR_PERMISSION = 11000;// 权限错误
    public final static int CODE_ERROR_PERMISSION_NO_LOGIN = 11001;// 未登录
    public final static int CODE_ERROR_PERMISSION_LOGIN_OUT_OF_DATE = 11002;// 登录过期，请重新登录
    public final static int CODE_ERROR_PERMISSION_NO_BIND_PHONE = 11003;// 手机号未绑定，请绑定手机号
    public final static int CODE_ERROR_PERMISSION_NO_PERMISSION = 11004;// 没有权限

    public final static int CODE_ERROR_DATABASE = 12000;// 数据库错误

    public final static int CODE_ERROR_PARAM = 40000;// 参数错误
    public final static int CODE_EMPTY_PARAM = 41000;// 参数不全
    public final static int CODE_NO_PARAM = 42000;// 缺少参数
    public final static int CODE_OVER_LIMIT = 43000;// 超过限制条数
    public final static int CODE_CONTENT_NOT_EXIST = 44000;// 内容不存在

    public static boolean checkCode(EasyActivity activity, JsonObject json) {
        String message = GsonUtils.get(json, "message", "");
        // Missing fields default to an empty message and CODE_ERROR, which matches no branch
        // below, so such a reply returns true.
        int code = GsonUtils.get(json, "code", CODE_ERROR);
        if (CODE_ERROR_SYSTEM_VERSION_TOO_LOW == code && !ActivityUtils.isDestroyed(activity)) {
            ToastUtils.show(activity, message);
            // The reply's "data" string is used as the download target. Request code 20051 is also
            // used for the login launch.
            EasyTypeAction.startAction(activity, "", "download", GsonUtils.get(json, "data", ""), "", "", "", 20051);
            return false;
        } else if ((CODE_ERROR_PERMISSION_NO_LOGIN == code || CODE_ERROR_PERMISSION_LOGIN_OUT_OF_DATE == code) && !ActivityUtils.isDestroyed(activity)) {
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserLoginActivity","tips=" + message, "","", 20051);
            return false;
        } else if (CODE_ERROR_PERMISSION_NO_BIND_PHONE == code) {
            if (!ActivityUtils.isDestroyed(activity)) {
                // The "data" object is parsed as the app's user class and set as the current user
                // before UserPhoneBindActivity opens with request code 20055. If parsing gives
                // null, nothing opens and the method returns true.
                UserBase user = GsonUtils.fromJson(json.get("data"), UserBaseUtils.getUserClass(activity));
                if (user != null) {
                    UserBaseUtils.setCurUser(activity, user);
                    activity.startActivityForResult(new Intent(activity, UserPhoneBindActivity.class), 20055);
                    return false;
                }
            }
        }
        // Reached for every other code, and for a matched code whose screen could not be opened
        // because the activity was destroyed or the user was null.
        return true;
    }
}
