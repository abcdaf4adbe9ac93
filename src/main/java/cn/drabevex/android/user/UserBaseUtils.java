/*
 * Keeps the signed-in user in a static cache and also saves it as encrypted JSON in preferences.
 * On first lookup it restores the user from storage, and can open the login screen when no user is
 * found. Most other helpers read that same user through getCurUser without starting login, then
 * derive an effective type, VIP flags, resource ids, VIP-gated settings or ownership checks from
 * it. The login-option checks combine social SDK presence, installed apps, config switches and the
 * distribution channel. parseUserLogin turns a server login reply into a UserLoginEvent, and
 * stores or clears the user as a side effect.
 */
package cn.drabevex.android.user;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.util.EventCodeUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.huawei.HuaweiIdAuthUtils;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;

import com.google.gson.JsonObject;

import java.util.List;

public class UserBaseUtils {
    /**
     * In-memory copy of the user. It is null until setCurUser or a successful restore fills it,
     * and clearCurUser resets it. Once set, getCurUser returns it without reading preferences
     * again.
     */
    private static UserBase CUR_USER;

    public static UserBase getCurUser(Context context) {
        return getCurUser(context, true);
    }

    public static UserBase getCurUser(Context context, boolean isStartLogin) {
        return getCurUser(context, isStartLogin, "");
    }

    /**
     * Lookup order is the cache, then the decrypted preferences JSON, parsed into the class from
     * getUserClass. A stored user counts only if both token and user id are non-empty. Parse
     * errors are swallowed and fall through like an empty store. With isStartLogin it starts the
     * login activity with request code 20051 and passes tips as a parameter, but it still returns
     * null, so callers must handle null either way.
     */
    public static UserBase getCurUser(Context context, boolean isStartLogin, String tips) {
        if (CUR_USER != null) return CUR_USER;

        String userJson = PreferencesUtils.getDecrypt(context, "sp_cur_user", "");
        if (!TextUtils.isEmpty(userJson)) {
            try {
                UserBase user = GsonUtils.fromJson(userJson, getUserClass(context));
                if (user != null && !TextUtils.isEmpty(user.getToken()) && !TextUtils.isEmpty(user.getUserId())) {
                    // Restoring goes through setCurUser, so the cache is filled and the push alias
                    // rewritten; later calls skip storage.
                    setCurUser(context, user);
                    return user;
                }
            } catch (Exception e) {
            }
        }
        if (isStartLogin) {
            EasyTypeAction.startAction(context, "", "class", "cn.drabevex.android.user.UserLoginActivity", "tips=" + tips, "", "", 20051);

        }
        return null;
    }

    /**
     * A null user or one with an empty token is ignored entirely, so the previous user stays
     * cached and stored. If saving throws, the error is only logged and the cache has already been
     * updated, so memory and storage can differ until the next save.
     */
    public static void setCurUser(Context context, UserBase user) {
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            CUR_USER = user;
            try {
                PreferencesUtils.set(context, "umeng_push_alias", user.getUserId() + "");
                PreferencesUtils.setEncrypt(context, "sp_cur_user", GsonUtils.toJson(user));
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    /**
     * Wipes the cache, the push alias and the stored JSON. The empty stored string makes the next
     * getCurUser skip parsing and report no user.
     */
    public static void clearCurUser(Context context) {
        CUR_USER = null;
        PreferencesUtils.set(context, "umeng_push_alias", "");
        PreferencesUtils.setEncrypt(context, "sp_cur_user", "");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// User Type //////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static int getUserType(Context context) {
        return getUserType(getCurUser(context, false));
    }

    /**
     * A userType in 20–29 wins, otherwise a vipType in 20–29, otherwise userType as it is.
     * Examples: userType 10 with vipType 23 gives 23; userType 25 with vipType 23 gives 25;
     * userType 40 with vipType 5 gives 40; a null user gives 0.
     */
    public static int getUserType(UserBase user) {
        if (user != null) {
            if (user.getUserType() >= 20 && user.getUserType() < 30) {
                return user.getUserType();
            } else if (user.getVipType() >= 20 && user.getVipType() < 30) {
                return user.getVipType();
            } else {
                return user.getUserType();
            }
        }
        return 0;
    }

    public static int getUserTypeDrawableId(Context context) {
        return getUserTypeDrawableId(context, UserBaseUtils.getCurUser(context, false));
    }

    /**
     * Looks up a resource named "user_type_" plus the effective type, e.g. "user_type_23". A
     * missing resource (id not above 0) falls back to user_type_0.
     */
    public static int getUserTypeDrawableId(Context context, UserBase user) {
        int drawableId = ResourceUtils.getDrawableId(context, "user_type_" + UserBaseUtils.getUserType(user));
        if (drawableId > 0) {
            return drawableId;
        }
        return R.drawable.user_type_0;
    }

    public static int getUserTypeStringId(Context context) {
        return getUserTypeStringId(context, UserBaseUtils.getCurUser(context, false));
    }

    public static int getUserTypeStringId(Context context, UserBase user) {
        int stringId = ResourceUtils.getStringId(context, "user_type_" + UserBaseUtils.getUserType(user));
        if (stringId > 0) {
            return stringId;
        }
        return R.string.user_type_0;
    }

    public static int getEmployeeType(Context context) {
        return getEmployeeType(getCurUser(context, false));
    }

    /**
     * A null user yields 10 here, unlike getUserType which yields 0.
     */
    public static int getEmployeeType(UserBase user) {
        if (user != null) {
            return user.getEmployeeType();
        }
        return 10;
    }

    public static int getEmployeeTypeDrawableId(Context context) {
        return getEmployeeTypeDrawableId(context, UserBaseUtils.getCurUser(context, false));
    }

    /**
     * Employee types use the same "user_type_" resource names as user types, so an employee type
     * of 23 picks the same drawable as user type 23.
     */
    public static int getEmployeeTypeDrawableId(Context context, UserBase user) {
        int drawableId = ResourceUtils.getDrawableId(context, "user_type_" + UserBaseUtils.getEmployeeType(user));
        if (drawableId > 0) {
            return drawableId;
        }
        return R.drawable.user_type_0;
    }

    public static int getEmployeeTypeStringId(Context context) {
        return getEmployeeTypeStringId(context, UserBaseUtils.getCurUser(context, false));
    }

    public static int getEmployeeTypeStringId(Context context, UserBase user) {
        int stringId = ResourceUtils.getStringId(context, "user_type_" + UserBaseUtils.getEmployeeType(user));
        if (stringId > 0) {
            return stringId;
        }
        return R.string.user_type_0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Vip ///////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean isVip(Context context) {
        return isVip(getCurUser(context, false));
    }

    /**
     * VIP means an effective type from 20 to 29, or 40 and above. Types 30–39, and the 0 returned
     * for no user, are not VIP.
     */
    public static boolean isVip(UserBase user) {
        return ((getUserType(user) >= 20 && getUserType(user) < 30)) || getUserType(user) >= 40;
    }

    public static boolean isVip20(Context context) {
        return isVip20(getCurUser(context, false));
    }

    public static boolean isVip20(UserBase user) {
        // True for an exact type of 20 or any type of 40 and above. isVip21 through isVip29 follow
        // the same pattern with their own number, so a type-40 user passes every one of them.
        return ((getUserType(user) == 20)) || getUserType(user) >= 40;
    }

    public static boolean isVip21(Context context) {
        return isVip21(getCurUser(context, false));
    }

    public static boolean isVip21(UserBase user) {
        return ((getUserType(user) == 21)) || getUserType(user) >= 40;
    }

    public static boolean isVip22(Context context) {
        return isVip22(getCurUser(context, false));
    }

    public static boolean isVip22(UserBase user) {
        return ((getUserType(user) == 22)) || getUserType(user) >= 40;
    }

    public static boolean isVip23(Context context) {
        return isVip23(getCurUser(context, false));
    }

    public static boolean isVip23(UserBase user) {
        return ((getUserType(user) == 23)) || getUserType(user) >= 40;
    }

    public static boolean isVip24(Context context) {
        return isVip24(getCurUser(context, false));
    }

    public static boolean isVip24(UserBase user) {
        return ((getUserType(user) == 24)) || getUserType(user) >= 40;
    }

    public static boolean isVip25(Context context) {
        return isVip25(getCurUser(context, false));
    }

    public static boolean isVip25(UserBase user) {
        return ((getUserType(user) == 25)) || getUserType(user) >= 40;
    }

    public static boolean isVip26(Context context) {
        return isVip26(getCurUser(context, false));
    }

    public static boolean isVip26(UserBase user) {
        return ((getUserType(user) == 26)) || getUserType(user) >= 40;
    }

    public static boolean isVip27(Context context) {
        return isVip27(getCurUser(context, false));
    }

    public static boolean isVip27(UserBase user) {
        return ((getUserType(user) == 27)) || getUserType(user) >= 40;
    }

    public static boolean isVip28(Context context) {
        return isVip28(getCurUser(context, false));
    }

    public static boolean isVip28(UserBase user) {
        return ((getUserType(user) == 28)) || getUserType(user) >= 40;
    }

    public static boolean isVip29(Context context) {
        return isVip29(getCurUser(context, false));
    }

    public static boolean isVip29(UserBase user) {
        return ((getUserType(user) == 29)) || getUserType(user) >= 40;
    }

    /**
     * VIP-gated settings: for a non-VIP user, reads return defValue whatever is stored. Values
     * already stored stay in place and become visible again once the user is VIP.
     */
    public static boolean getVipConfig(Context context, String key, boolean defValue) {
        if (isVip(context)) {
            return PreferencesUtils.get(context, key, defValue);
        }
        return defValue;
    }

    /**
     * For a non-VIP user nothing is written and the caller gets no signal of it; the int and
     * String overloads below behave the same way.
     */
    public static void setVipConfig(Context context, String key, boolean value) {
        if (isVip(context)) {
            PreferencesUtils.set(context, key, value);
        }
    }

    public static int getVipConfig(Context context, String key, int defValue) {
        if (isVip(context)) {
            return PreferencesUtils.get(context, key, defValue);
        }
        return defValue;
    }

    public static void setVipConfig(Context context, String key, int value) {
        if (isVip(context)) {
            PreferencesUtils.set(context, key, value);
        }
    }

    public static String getVipConfig(Context context, String key, String defValue) {
        if (isVip(context)) {
            return PreferencesUtils.get(context, key, defValue);
        }
        return defValue;
    }

    public static void setVipConfig(Context context, String key, String value) {
        if (isVip(context)) {
            PreferencesUtils.set(context, key, value);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////// Mine ///////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean hasMasterId(Context context) {
        // A master id that is empty or the text "0" counts as having none.
        final UserBase curUser = getCurUser(context, false);
        return curUser != null && !TextUtils.isEmpty(curUser.getMasterId()) && !TextUtils.equals("" + curUser.getMasterId(), "0");
    }

    public static boolean isMineItem(Context context, String userId) {
        final UserBase curUser = getCurUser(context, false);
        // An empty or "0" id never counts as the current user's, even if the stored user id is
        // "0".
        return !TextUtils.isEmpty(userId) && !TextUtils.equals(userId, "0") && curUser != null && TextUtils.equals(curUser.getUserId(), userId);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////// Login ///////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean isLoginTypeQQEnable(Context context) {
        // Each social login option needs Umeng share support, the platform SDK class on the
        // classpath, the platform app installed, its config flag exactly "1", and a configured
        // platform app id.
        return SocialUtils.isUmengShareSupport() && ClassUtils.hasClass("com.tencent.connect.api.QQAuthManage")
                && AppUtils.hasInstall(context, "com.tencent.mobileqq")
                && TextUtils.equals(ConfigUtils.getConfig(context, "login_type_qq"), "1")
                && SocialUtils.checkPlatFormAppId(context, "QQ");
    }

    /**
     * The mini-program variant checks that the Weixin app id and the mini-program gh id are
     * configured, instead of calling checkPlatFormAppId.
     */
    public static boolean isLoginTypeWeixinMiniappEnable(Context context) {
        return SocialUtils.isUmengShareSupport() && ClassUtils.hasClass("com.tencent.mm.opensdk.openapi.IWXAPI")
                && AppUtils.hasInstall(context, "com.tencent.mm")
                && TextUtils.equals(ConfigUtils.getConfig(context, "login_type_weixin_miniapp"), "1")
                && !TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_weixin_appid"))
                && !TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_weixin_miniapp_ghid"));
    }

    public static boolean isLoginTypeWeixinEnable(Context context) {
        return SocialUtils.isUmengShareSupport() && ClassUtils.hasClass("com.tencent.mm.opensdk.openapi.IWXAPI")
                && AppUtils.hasInstall(context, "com.tencent.mm")
                && TextUtils.equals(ConfigUtils.getConfig(context, "login_type_weixin"), "1")
                && SocialUtils.checkPlatFormAppId(context, "WEIXIN");
    }

    public static boolean isLoginTypeSinaEnable(Context context) {
        return SocialUtils.isUmengShareSupport() && ClassUtils.hasClass("com.sina.weibo.sdk.openapi.IWBAPI")
                && AppUtils.hasInstall(context, "com.sina.weibo")
                && TextUtils.equals(ConfigUtils.getConfig(context, "login_type_sina"), "1")
                && SocialUtils.checkPlatFormAppId(context, "SINA");
    }

    /**
     * Facebook and Twitter skip the SDK class check, but require the Google distribution channel.
     */
    public static boolean isLoginTypeFacebookEnable(Context context) {
        return SocialUtils.isUmengShareSupport() && AppUtils.hasInstall(context, "com.facebook.katana")
                && TextUtils.equals(ConfigUtils.getConfig(context, "login_type_facebook"), "1")
                && SocialUtils.checkPlatFormAppId(context, "FACEBOOK") && ChannelUtils.isChannelGoogle(context);
    }

    public static boolean isLoginTypeTwitterEnable(Context context) {
        return SocialUtils.isUmengShareSupport() && AppUtils.hasInstall(context, "com.twitter.android")
                && TextUtils.equals(ConfigUtils.getConfig(context, "login_type_twitter"), "1")
                && SocialUtils.checkPlatFormAppId(context, "TWITTER") && ChannelUtils.isChannelGoogle(context);
    }

    public static boolean isLoginTypeGoogleEnable(Context context) {
        // Google login is the reverse case: it is usable only when Umeng share support is absent,
        // on the Google channel, with its SDK class present.
        return !SocialUtils.isUmengShareSupport() && ClassUtils.hasClass("com.google.android.gms.auth.api.signin.GoogleSignIn")
                && TextUtils.equals(ConfigUtils.getConfig(context, "login_type_google"), "1"
        ) && ChannelUtils.isChannelGoogle(context);
    }

    /**
     * True when any provider is usable. The Huawei ID check runs first, and evaluation stops at
     * the first true result, so later checks may not run.
     */
    public static boolean isLoginTypeEnable(Context context) {
        return (HuaweiIdAuthUtils.isHuaweiIdAuthSupport(context)) || isLoginTypeWeixinEnable(context)
                || isLoginTypeWeixinMiniappEnable(context) || isLoginTypeQQEnable(context) || isLoginTypeSinaEnable(context)
                || isLoginTypeGoogleEnable(context) || isLoginTypeFacebookEnable(context) || isLoginTypeTwitterEnable(context);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////// Other ///////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static Class<? extends UserBase> getUserClass(Context context) {
        try {
            // The class name goes through exchangeClassName, so the stored user can be parsed into
            // a replacement class. If that class cannot be found, the error is logged and plain
            // UserBase is used.
            return (Class<? extends UserBase>) Class.forName(EasyTypeAction.exchangeClassName(context, "cn.drabevex.android.user.UserBase"));
        } catch (ClassNotFoundException e) {
            LogUtils.e(e, e.getMessage());
            return UserBase.class;
        }
    }

    public static void inputIdAdd(Context ctx, String value) {
        // Adds an entered id to the saved input history, which is capped at 10 entries.
        PreferencesUtils.listItemAdd(ctx, "sp_input_id_list", value, "", 10);
    }

    public static List<String> inputIdList(Context ctx) {
        return PreferencesUtils.listGet(ctx, "sp_input_id_list", String.class, true, true);
    }

    /**
     * Returns null, not an empty array, when the history is missing or empty.
     */
    public static String[] inputIdArray(Context ctx) {
        List<String> inputIdList = inputIdList(ctx);
        if (inputIdList != null && inputIdList.size() > 0) {
            String[] objs = new String[inputIdList.size()];
            inputIdList.toArray(objs);
            return objs;
        }
        return null;
    }

    /**
     * A reply with code 0 and a "data" object parsed into a user stores that user and returns it.
     * The later branches apply when checkCode passes or tips are off. Code -2 with a user already
     * held returns success (code 0, empty message) and keeps that user. Any other non-zero code
     * clears the user. A null reply gives code -1.
     */
    public static UserBaseHttpClient.UserLoginEvent parseUserLogin(EasyActivity activity, JsonObject jsonObject, String flag, boolean isShowTips) {
        if (jsonObject != null) {
            String message = GsonUtils.get(jsonObject, "message", "");
            int code = GsonUtils.get(jsonObject, "code", -1);
            if (code == 0 && GsonUtils.hasJsonObject(jsonObject, "data")) {
                UserBase user = GsonUtils.fromJson(jsonObject.get("data"), UserBaseUtils.getUserClass(activity));
                if (user != null) {
                    UserBaseUtils.setCurUser(activity, user);
                    return new UserBaseHttpClient.UserLoginEvent(code, message, flag, user);
                }
            }
            if (!isShowTips || EventCodeUtils.checkCode(activity, jsonObject)) {
                // Code -2 is reported as success only when a user is already cached or stored;
                // otherwise it falls into the clearing branch below.
                if (-2 == code) {
                    UserBase curUser = UserBaseUtils.getCurUser(activity, false);
                    if (curUser != null) {
                        return new UserBaseHttpClient.UserLoginEvent(0, "", flag, curUser);
                    }
                }
                // Code 0 without usable data skips this branch and reaches the final code -1
                // event, leaving the stored user untouched.
                if (code != 0) {
                    UserBaseUtils.clearCurUser(activity);
                    return new UserBaseHttpClient.UserLoginEvent(code, message, flag, null);
                }
            } else {
                // With tips on and checkCode failing, the server code and message are returned as
                // they are, and the stored user is not touched.
                return new UserBaseHttpClient.UserLoginEvent(code, message, flag, null);
            }
        }
        return new UserBaseHttpClient.UserLoginEvent(-1, "", flag, null);
    }
}
