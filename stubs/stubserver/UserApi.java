/*
 * Stands in for the server's user endpoints (/api/user/*, /api/pin/pinGet) as
 * cn.drabevex.android.user.UserBaseHttpClient, UserAuthHttpClient and the user screens call them:
 * phone sign-up with a PIN, login by phone (or user id) and password or by token, profile update,
 * password change and reset, phone bind, inviter, logout, account deletion, linked accounts.
 * The user comes back as "data" in the fields UserBase reads. Nobody is VIP unless a test sets it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.*;

class UserApi {
    // UserPinGetActivity.PIN_TYPE_*
    static final int PIN_TYPE_SIGNUP = 1;
    static final int PIN_TYPE_UPDATELOGINPWD = 2;
    static final int PIN_TYPE_BIND = 3;
    static final int PIN_TYPE_RESTPWD = 4;
    static final int PIN_TYPE_UPDATEINFO = 5;
    static final long PIN_LIFETIME = 10 * 60 * 1000;

    /** Serialized with Gson as the "data" of a login; transient fields stay on the server. */
    static class User {
        String userId;
        String token;
        String phone = "";
        String nickName = "";
        String avatar = "";
        String signature = "";
        int gender;
        int userType = 10;
        int vipType;
        String vipExpireAt = "";
        int employeeType = 10;
        String masterId = "";
        /** "1" once a login password is set. */
        String lpwd = "0";
        transient String pwdHash = "";
        transient final Map<String, JsonObject> auths = new LinkedHashMap<>();
    }

    static class Pin {
        String code;
        int type;
        long expireAt;
    }

    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private int nextUserId = 100001;

    UserApi(StubServer s) {
        s.route("/api/pin/pinGet", this::pinGet);
        s.route("/api/user/userPhoneSignUp", this::signUp);
        s.route("/api/user/userLogin", this::login);
        s.route("/api/user/tokenLogin", r -> ok("", userJson(r.user()), null));
        s.route("/api/user/userLogout", this::logout);
        s.route("/api/user/userDestroy", this::destroy);
        s.route("/api/user/userGet", this::userGet);
        s.route("/api/user/userUpdate", this::update);
        s.route("/api/user/userUploadAvatarV2", this::uploadAvatar);
        s.route("/api/user/userlpwdUpdate", this::pwdUpdate);
        s.route("/api/user/userlpwdRest", this::pwdReset);
        s.route("/api/user/userPhoneBind", this::phoneBind);
        s.route("/api/user/writeMaster", this::writeMaster);
        s.route("/api/user/authAdd", this::authAdd);
        s.route("/api/user/authDelete", this::authDelete);
        s.route("/api/user/authInfo", this::authInfo);
        s.route("/api/user/authList", this::authList);
    }

    ///////////////////////////////////////// test hooks /////////////////////////////////////////

    String pinSent(String phone) {
        Pin pin = pins.get(phone);
        return pin == null ? null : pin.code;
    }

    void setVip(String phoneOrUserId, int vipType, String vipExpireAt) {
        User user = find(phoneOrUserId);
        if (user == null) {
            throw new IllegalArgumentException("no user " + phoneOrUserId);
        }
        user.vipType = vipType;
        user.vipExpireAt = vipExpireAt == null ? "" : vipExpireAt;
    }

    //////////////////////////////////////////// auth ////////////////////////////////////////////

    User auth(String userId, String token) throws ApiError {
        if (userId.isEmpty() || token.isEmpty()) {
            throw new ApiError(CODE_NO_LOGIN, "请先登录");
        }
        User user = usersById.get(userId);
        if (user == null || !token.equals(user.token)) {
            throw new ApiError(CODE_LOGIN_OUT_OF_DATE, "登录已过期，请重新登录");
        }
        return user;
    }

    User byId(String userId) {
        return usersById.get(userId);
    }

    private User find(String phoneOrUserId) {
        for (User user : usersById.values()) {
            if (user.userId.equals(phoneOrUserId) || (!user.phone.isEmpty() && user.phone.equals(phoneOrUserId))) {
                return user;
            }
        }
        return null;
    }

    /** The user as the app stores it; a VIP whose time has passed is no VIP any more. */
    static JsonObject userJson(User user) {
        JsonObject json = GSON.toJsonTree(user).getAsJsonObject();
        if (!user.vipExpireAt.isEmpty() && user.vipType != 21
                && LocalDateTime.parse(user.vipExpireAt, DATE_TIME).isBefore(LocalDateTime.now())) {
            json.addProperty("vipType", 0);
        }
        return json;
    }

    /** What other users may see of a user (circle posts, reports, userGet). */
    static JsonObject publicJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", user.userId);
        json.addProperty("nickName", user.nickName);
        json.addProperty("avatar", user.avatar);
        json.addProperty("gender", user.gender);
        json.addProperty("signature", user.signature);
        json.addProperty("userType", user.userType);
        json.addProperty("vipType", userJson(user).get("vipType").getAsInt());
        return json;
    }

    static String hash(String pwd) {
        return md5("stubserver:" + pwd);
    }

    private static void checkPassword(String pwd) throws ApiError {
        if (pwd.length() < 6 || pwd.length() > 32) {
            throw new ApiError(CODE_ERROR_PARAM, "密码长度为6-32位");
        }
    }

    private static String checkPhone(Req r) throws ApiError {
        String phone = r.get("phone");
        if (!phone.matches("^(1[3-9][0-9])[0-9]{8}$")) {
            throw new ApiError(CODE_ERROR_PARAM, "请输入正确的手机号");
        }
        return phone;
    }

    /** Uses up the PIN sent to this phone for this purpose. */
    private void usePin(String phone, int type, String code) throws ApiError {
        Pin pin = pins.get(phone);
        if (pin == null || pin.type != type || pin.expireAt < System.currentTimeMillis() || !pin.code.equals(code)) {
            throw new ApiError(CODE_ERROR_PARAM, "验证码错误或已过期");
        }
        pins.remove(phone);
    }

    private static JsonObject loggedIn(Req r, String message, User user) {
        user.token = randomHex(16);
        r.signedIn = new String[]{user.userId, user.token};
        return ok(message, userJson(user), null);
    }

    ////////////////////////////////////////// endpoints /////////////////////////////////////////

    private JsonObject pinGet(Req r) throws ApiError {
        String phone = checkPhone(r);
        int type = r.getInt("pinType", 0);
        // UserPinGetActivity: tokenKey = md5(packageName + actKey + phone); EasyHttpPost sends the
        // package as appPackage.
        if (r.get("actKey").isEmpty() || !md5(r.get("appPackage") + r.get("actKey") + phone).equals(r.get("tokenKey"))) {
            throw new ApiError(CODE_ERROR_PARAM, "请求校验失败");
        }
        User owner = find(phone);
        if ((type == PIN_TYPE_SIGNUP || type == PIN_TYPE_BIND) && owner != null) {
            throw new ApiError(CODE_ERROR_PARAM, "该手机号已注册");
        }
        if ((type == PIN_TYPE_RESTPWD || type == PIN_TYPE_UPDATELOGINPWD || type == PIN_TYPE_UPDATEINFO) && owner == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "该手机号未注册");
        }
        if (type < PIN_TYPE_SIGNUP || type > PIN_TYPE_UPDATEINFO) {
            throw new ApiError(CODE_ERROR_PARAM, "验证码类型错误");
        }
        Pin pin = new Pin();
        pin.code = String.format("%06d", RANDOM.nextInt(1000000));
        pin.type = type;
        pin.expireAt = System.currentTimeMillis() + PIN_LIFETIME;
        // No text message goes out to the phone in this stub, as it would from the real server's
        // PIN request; the code only waits in pins, where a test reads it with pinSent, and the
        // next request for the same phone replaces it.
        pins.put(phone, pin);
        return ok("验证码已发送");
    }

    private JsonObject signUp(Req r) throws ApiError {
        String phone = checkPhone(r);
        String pwd = r.get("newPwd");
        checkPassword(pwd);
        if (find(phone) != null) {
            throw new ApiError(CODE_ERROR_PARAM, "该手机号已注册");
        }
        usePin(phone, PIN_TYPE_SIGNUP, r.get("pin"));
        User user = new User();
        user.userId = "" + nextUserId++;
        user.phone = phone;
        user.nickName = phone.substring(0, 3) + "****" + phone.substring(7);
        user.pwdHash = hash(pwd);
        user.lpwd = "1";
        if (usersById.containsKey(r.get("masterId"))) {
            user.masterId = r.get("masterId");
        }
        usersById.put(user.userId, user);
        return loggedIn(r, "注册成功", user);
    }

    private JsonObject login(Req r) throws ApiError {
        String act = r.need("act");
        User user = find(act);
        if (user == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "用户不存在");
        }
        if (!"1".equals(user.lpwd) || !hash(r.get("pwd")).equals(user.pwdHash)) {
            throw new ApiError(CODE_ERROR_PARAM, "账号或密码错误");
        }
        return loggedIn(r, "登录成功", user);
    }

    private JsonObject logout(Req r) throws ApiError {
        User user = r.user();
        user.token = randomHex(16);
        return ok("已退出登录");
    }

    private JsonObject destroy(Req r) throws ApiError {
        User user = r.user();
        usersById.remove(user.userId);
        return ok("账号已注销");
    }

    private JsonObject userGet(Req r) throws ApiError {
        User user = usersById.get(r.need("uid"));
        if (user == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "用户不存在");
        }
        return ok("", publicJson(user), null);
    }

    /** UserBaseHttpClient.userUpdate sends one field: nickName, signature or gender. */
    private JsonObject update(Req r) throws ApiError {
        User user = r.user();
        if (r.params.containsKey("nickName")) {
            String nickName = r.need("nickName");
            if (nickName.length() > 20) {
                throw new ApiError(CODE_ERROR_PARAM, "昵称最多20个字");
            }
            user.nickName = nickName;
        } else if (r.params.containsKey("signature")) {
            if (r.get("signature").length() > 100) {
                throw new ApiError(CODE_ERROR_PARAM, "签名最多100个字");
            }
            user.signature = r.get("signature");
        } else if (r.params.containsKey("gender")) {
            int gender = r.getInt("gender", -1);
            if (gender < 0 || gender > 2) {
                throw new ApiError(CODE_ERROR_PARAM, "性别取值错误");
            }
            user.gender = gender;
        } else {
            throw new ApiError(CODE_NO_PARAM, "不能修改该项");
        }
        return ok("修改成功", userJson(user), null);
    }

    private JsonObject uploadAvatar(Req r) throws ApiError {
        User user = r.user();
        String avatar = r.need("avatar");
        if (!r.server.common.isUploaded(avatar)) {
            throw new ApiError(CODE_ERROR_PARAM, "头像未上传");
        }
        user.avatar = avatar;
        return ok("头像已更新", userJson(user), null);
    }

    private JsonObject pwdUpdate(Req r) throws ApiError {
        User user = r.user();
        if ("1".equals(user.lpwd) && !hash(r.get("oldPwd")).equals(user.pwdHash)) {
            throw new ApiError(CODE_ERROR_PARAM, "原密码错误");
        }
        String pwd = r.get("newPwd");
        checkPassword(pwd);
        user.pwdHash = hash(pwd);
        user.lpwd = "1";
        return ok("密码已修改", userJson(user), null);
    }

    private JsonObject pwdReset(Req r) throws ApiError {
        String phone = checkPhone(r);
        String pwd = r.get("newPwd");
        checkPassword(pwd);
        User user = find(phone);
        if (user == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "该手机号未注册");
        }
        usePin(phone, PIN_TYPE_RESTPWD, r.get("pin"));
        user.pwdHash = hash(pwd);
        user.lpwd = "1";
        return loggedIn(r, "密码已重置", user);
    }

    private JsonObject phoneBind(Req r) throws ApiError {
        User user = r.user();
        String phone = checkPhone(r);
        User owner = find(phone);
        if (owner != null && owner != user) {
            throw new ApiError(CODE_ERROR_PARAM, "该手机号已被其他账号绑定");
        }
        // UserPhoneBindActivity asks for a password only while the account has none.
        String pwd = r.get("newPwd");
        if (!"1".equals(user.lpwd)) {
            checkPassword(pwd);
        }
        usePin(phone, PIN_TYPE_BIND, r.get("pin"));
        user.phone = phone;
        if (!"1".equals(user.lpwd)) {
            user.pwdHash = hash(pwd);
            user.lpwd = "1";
        }
        return ok("手机号已绑定", userJson(user), null);
    }

    /** Sets the inviter; UserMasterAddActivity answers code 11003 by opening phone binding. */
    private JsonObject writeMaster(Req r) throws ApiError {
        User user = r.user();
        if (user.phone.isEmpty()) {
            throw new ApiError(CODE_NO_BIND_PHONE, "请先绑定手机号", userJson(user));
        }
        String masterId = r.need("masterId");
        if (!user.masterId.isEmpty()) {
            throw new ApiError(CODE_OVER_LIMIT, "已填写过邀请人");
        }
        if (masterId.equals(user.userId) || !usersById.containsKey(masterId)) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "邀请人不存在");
        }
        user.masterId = masterId;
        return ok("邀请人已填写", userJson(user), null);
    }

    ///////////////////////////// linked accounts (UserAuthHttpClient) ///////////////////////////

    private JsonObject authAdd(Req r) throws ApiError {
        User user = r.user();
        JsonObject auth = new JsonObject();
        auth.addProperty("openType", r.need("openType"));
        auth.addProperty("openId", r.need("openId"));
        auth.addProperty("unionId", r.get("unionId"));
        auth.addProperty("accessToken", r.need("accessToken"));
        auth.addProperty("refreshToken", r.get("refreshToken"));
        for (User other : usersById.values()) {
            JsonObject taken = other.auths.get(r.get("openType"));
            if (other != user && taken != null && taken.get("openId").getAsString().equals(r.get("openId"))) {
                throw new ApiError(CODE_ERROR_PARAM, "该账号已绑定其他用户");
            }
        }
        user.auths.put(r.get("openType"), auth);
        return ok("绑定成功");
    }

    private JsonObject authDelete(Req r) throws ApiError {
        if (r.user().auths.remove(r.need("openType")) == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "未绑定该账号");
        }
        return ok("已解除绑定");
    }

    private JsonObject authInfo(Req r) throws ApiError {
        JsonObject auth = r.user().auths.get(r.need("openType"));
        if (auth == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "未绑定该账号");
        }
        return ok("", auth, null);
    }

    private JsonObject authList(Req r) throws ApiError {
        JsonArray list = new JsonArray();
        for (JsonObject auth : new ArrayList<>(r.user().auths.values())) {
            list.add(auth);
        }
        return ok("", list, null);
    }
}
