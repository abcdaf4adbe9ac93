/*
 * Runs the sign-in screen: password login against the account endpoint plus sign-in through
 * several identity services, with each button shown or hidden by config and channel checks. Every
 * path ends with a server JSON response parsed by UserBaseUtils.parseUserLogin into a
 * UserLoginEvent and handed to onEventMainThread, which on code 0 records the sign-in, registers
 * push, returns RESULT_OK and closes the screen. Sign-in flows that open another activity report
 * back through onActivityResult, keyed by the request codes declared here. The mini-program flow
 * instead stores wxAppLogin and code, and onResume finishes it when the user comes back. The
 * selected state of the policy-agreement radio view gates most actions, and accepting the
 * agreement dialog replays the original click.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.android.user.UserBaseHttpClient.UserLoginEvent;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.cyberidentity.CyberIdentityUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.huawei.HuaweiIdAuthUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.util.weixin.WeixinUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.wh.auth.OnCallBack;
import cn.wh.auth.WAuthService;
import cn.wh.auth.bean.Result;
import cn.wh.auth.bean.WParams;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Map;

/**
 * All tappable views registered in onCreate share this one listener, and onClick tells them apart
 * by view id.
 */
public class UserLoginActivity extends EasyActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct from each other so each result is routed to the right branch.
     */
    public static final int REQUEST_LOGIN = 20051;
    private static final int REQUEST_LOGIN_GOOGLE = 20054;
    private static final int REQUEST_LOGIN_HUAWEI = 20052;
    public static final int REQUEST_LOGIN_QQ_WEB = 20053;
    public static final int REQUEST_PHONE_BIND = 20055;
    public static final int REQUEST_PHONE_RESET_PWD = 20057;
    public static final int REQUEST_PHONE_SIGN_UP = 20056;

    private TitleBar mTitleBar;
    private TextView mInputAccount;
    private EditText mInputLpwd;
    /**
     * Its selected state is the only record of whether the user accepted the policy agreement;
     * every gated click reads it, and the agreement dialog's accept button sets it.
     */
    private ImageView mRadioImageView;

    /**
     * Holds the accountLogin extra; the value "1" forces the plain account layout regardless of
     * which platforms are enabled.
     */
    private String accountLogin = "";


    /**
     * Assigned only when HuaweiIdAuthUtils reports support, which is the same condition that makes
     * the Huawei button visible, and stays null otherwise.
     */
    private HuaweiIdAuthService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to "0", so the layout is then chosen by which platforms are
        // enabled rather than forced to the account form.
        accountLogin = BundleUtils.getExtra(getIntent(), "accountLogin", "0");
        // Layout choice: "1" gives user_login_activity; otherwise Weixin or Google being enabled
        // gives user_login_activity2; otherwise user_login_activity. For example, with
        // accountLogin "0", Weixin off and Google on, the second layout is used.
        if (TextUtils.equals(accountLogin, "1")) {
            setContentView(R.layout.user_login_activity);
        } else if (UserBaseUtils.isLoginTypeWeixinEnable(activity)) {
            setContentView(R.layout.user_login_activity2);
        } else if (UserBaseUtils.isLoginTypeGoogleEnable(activity)) {
            setContentView(R.layout.user_login_activity2);
        } else {
            setContentView(R.layout.user_login_activity);
        }
        // An optional tips extra is shown as a toast when the screen opens; an empty or missing
        // value shows nothing.
        if (!TextUtils.isEmpty(BundleUtils.getExtra(getIntent(), "tips", ""))) {
            ToastUtils.show(activity, BundleUtils.getExtra(getIntent(), "tips", ""));
        }

        // These lookups run after setContentView so they resolve against whichever of the two
        // layouts was chosen above.
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mInputAccount = ViewFindUtils.findView(view, R.id.login_input_account);
        mInputLpwd = ViewFindUtils.findView(view, R.id.login_input_lpwd);
        mRadioImageView = ViewFindUtils.findView(view, R.id.user_login_policy_agreement_radio);

        // Every clickable id, including the platform buttons that may be hidden below, goes to the
        // same onClick dispatcher.
        ViewFindUtils.setOnClickListener(view, R.id.login_show_lpwd, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_show_account, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_login_btn, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_cyberidentity, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_huawei, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_weixin, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_qq, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_sina, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_google, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_facebook, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_twitter, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_account, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_register, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_forget, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_login_policy_agreement_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_agreement, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_policy, this);

        // The saved-accounts picker button is only shown when at least one previously used account
        // id is stored.
        String[] userids = UserBaseUtils.inputIdArray(activity);
        if (userids != null && userids.length > 0) {
            ViewFindUtils.setVisible(view, R.id.login_show_account, true);
        }
        // The platform section title follows the overall third-party flag, and each platform
        // button follows its own support or config check.
        ViewFindUtils.setVisible(view, R.id.login_platform_title_layout, UserBaseUtils.isLoginTypeEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_cyberidentity, CyberIdentityUtils.isCyberIdentitySupport(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_huawei, HuaweiIdAuthUtils.isHuaweiIdAuthSupport(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_weixin, UserBaseUtils.isLoginTypeWeixinMiniappEnable(activity) || UserBaseUtils.isLoginTypeWeixinEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_qq, UserBaseUtils.isLoginTypeQQEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_sina, UserBaseUtils.isLoginTypeSinaEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_google, UserBaseUtils.isLoginTypeGoogleEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_facebook, UserBaseUtils.isLoginTypeFacebookEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_twitter, UserBaseUtils.isLoginTypeTwitterEnable(activity));
        // Register is visible when config login_register is "1", or when no third-party login type
        // is enabled, so account-only setups always offer sign-up.
        ViewFindUtils.setVisible(view, R.id.login_register, TextUtils.equals(ConfigUtils.getConfig(activity, "login_register"), "1") || !UserBaseUtils.isLoginTypeEnable(activity));

        // This runs after the per-platform setVisible calls, so the channel wins: the Google
        // channel hides register and forgot-password, any other channel hides Google, Facebook and
        // Twitter even when their config flags are on.
        if (ChannelUtils.isChannelGoogle(activity)) {
            ViewFindUtils.setVisibility(view, R.id.login_register, View.GONE);
            ViewFindUtils.setVisibility(view, R.id.login_forget, View.GONE);
        } else {
            ViewFindUtils.setVisibility(view, R.id.login_platform_google, View.GONE);
            ViewFindUtils.setVisibility(view, R.id.login_platform_facebook, View.GONE);
            ViewFindUtils.setVisibility(view, R.id.login_platform_twitter, View.GONE);
        }

        mTitleBar.setTitle(R.string.user_login_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        // An explicit userId extra takes priority for prefilling the account field; otherwise the
        // first stored account id is used, and with neither the field stays empty.
        String userId = BundleUtils.getExtra(getIntent(), "userId", "");
        if (!TextUtils.isEmpty(userId)) {
            mInputAccount.setText(userId);
        } else {
            List<String> userIds = UserBaseUtils.inputIdList(activity);
            if (userIds != null && userIds.size() > 0) {
                mInputAccount.setText(userIds.get(0));
            }
        }

        // The sign-in service is created once here and reused by every Huawei button tap.
        if (HuaweiIdAuthUtils.isHuaweiIdAuthSupport(activity)) {
            service = HuaweiIdAuthUtils.getHuaweiIdAuthService(activity);
        }

        // Sets a white navigation bar; the two null arguments are passed as they stand.
        activity.setNavigationBar(Color.WHITE, null, null);
    }

    /**
     * Handles two cases each time the screen comes to the foreground: a user already logged in
     * elsewhere, and a pending mini-program login waiting to be checked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If a current user already exists, for example one created by a child screen, the screen
        // reports RESULT_OK and closes without further input.
        if (UserBaseUtils.getCurUser(activity, false) != null) {
            setResult(RESULT_OK);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
        // The mini-program branch of onClick sets wxAppLogin to 1 and saves the server code before
        // leaving the app; on returning here the code is posted to the check endpoint to complete
        // the login.
        if (wxAppLogin == 1 && !TextUtils.isEmpty(code)) {
            LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
            // The code is sent as a string; the "" + prefix turns a null into the text "null"
            // rather than a null value.
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("code", "" + code);
            // cacheTime(0) stops a cached answer from being reused, so each resume asks the server
            // again for the current login state of this code.
            EasyHttp.post(activity)
                    .url(activity.getString(R.string.api_user_wx_app_login_check))
                    .params(params)
                    .cacheTime(0)
                    .sign(true)
                    .timestamp(true)
                    .nonce(true)
                    .encrypt(true)
                    .observeToJson()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject result) throws Throwable {
                            // The flag and code are cleared only here, in the success consumer, so
                            // a later resume after a delivered response does not post the same
                            // code again.
                            wxAppLogin = 0;
                            code = "";
                            // 解析用户登陆信息
                            UserLoginEvent loginEvent = UserBaseUtils.parseUserLogin(activity, result, "WEIXIN", true);
                            onEventMainThread(loginEvent);
                        }
                    });
        }
    }

    /**
     * Fetches the user's profile from a social platform through SocialUtils, normalizes it, stores
     * each field in preferences, then performs socialLogin with shareMedia as the platform name.
     * The platform string passed here, such as "QQ" or "SINA", is reused as the login flag.
     */
    public void getPlatformInfo(final String shareMedia) {
        // Skips the whole flow if the activity is already destroyed, since callbacks below show
        // toasts and dialogs on it.
        if (ActivityUtils.isDestroyed(activity)) return;
        AppAgentUtils.onEvent(activity, "SOCIAL_OAUTH", "" + shareMedia);
        SocialUtils.getPlatformInfo(activity, shareMedia, new SocialUtils.AuthListener() {
            @Override
            public void onStart(String platform) {
                ToastUtils.show(activity, R.string.tips_login_social_start);
            }

            @Override
            public void onComplete(String platform, int action, Map<String, String> data) {
                // A null data map means no profile came back, so a generic error toast is shown
                // and no login request is made.
                if (data == null) {
                    ToastUtils.show(activity, R.string.tips_login_social_error);
                } else {
                    // For SINA only, a location of exactly two space-separated words is split into
                    // province and city, so "Guangdong Shenzhen" gives province Guangdong and city
                    // Shenzhen; a one-word value such as "Beijing" sets neither and both end up as
                    // "".
                    if (TextUtils.equals(platform, "SINA") && data.containsKey("location")) {
                        String[] location = data.get("location").split(" ");
                        if (location != null && location.length == 2) {
                            data.put("province", location[0]);
                            data.put("city", location[1]);
                        }
                    }
                    // Gender is rewritten to a numeric code: the first text value becomes "1", the
                    // second becomes "2", and anything else, including a missing key, becomes "0",
                    // so the key is always present afterwards.
                    if (data.containsKey("gender") && TextUtils.equals(data.get("gender"), "男")) {
                        data.put("gender", "1");
                    } else if (data.containsKey("gender") && TextUtils.equals(data.get("gender"), "女")) {
                        data.put("gender", "2");
                    } else {
                        data.put("gender", "0");
                    }
                    // Set 用户信息
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        PreferencesUtils.set(activity, "social_" + platform + "_" + entry.getKey(), entry.getValue());
                    }

                    // Each field falls back to "" when its key is missing or its value is empty,
                    // so socialLogin never receives null from these lookups.
                    String accessToken = data.containsKey("accessToken") && !TextUtils.isEmpty(data.get("accessToken")) ? data.get("accessToken") : "";
                    String refreshToken = data.containsKey("refreshToken") && !TextUtils.isEmpty(data.get("refreshToken")) ? data.get("refreshToken") : "";
                    // openid prefers the openid key, then uid, then ""; a profile with only uid
                    // "12345" gives openid "12345".
                    String openid = data.containsKey("openid") && !TextUtils.isEmpty(data.get("openid")) ? data.get("openid") : data.containsKey("uid") && !TextUtils.isEmpty(data.get("uid")) ? data.get("uid") : "";
                    String unionid = data.containsKey("unionid") && !TextUtils.isEmpty(data.get("unionid")) ? data.get("unionid") : "";
                    // paystr is the unionid when one exists and the openid otherwise.
                    String paystr = !TextUtils.isEmpty(unionid) ? unionid : openid;
                    String name = data.containsKey("name") && !TextUtils.isEmpty(data.get("name")) ? data.get("name") : "";
                    String iconurl = data.containsKey("iconurl") && !TextUtils.isEmpty(data.get("iconurl")) ? data.get("iconurl") : "";
                    String gender = data.containsKey("gender") && !TextUtils.isEmpty(data.get("gender")) ? data.get("gender") : "";
                    String province = data.containsKey("province") && !TextUtils.isEmpty(data.get("province")) ? data.get("province") : "";
                    String city = data.containsKey("city") && !TextUtils.isEmpty(data.get("city")) ? data.get("city") : "";

                    // This loading dialog is dismissed in onEventMainThread once the login
                    // response has been parsed.
                    LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);

                    // 登录
                    UserBaseHttpClient.socialLogin(activity, accessToken, refreshToken, openid, unionid, paystr, shareMedia, name, iconurl, gender, province, city, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Throwable {
                            // 解析用户登陆信息
                            UserLoginEvent loginEvent = UserBaseUtils.parseUserLogin(activity, jsonObject, shareMedia, true);
                            onEventMainThread(loginEvent);
                        }
                    });
                }
            }

            @Override
            public void onError(String platform, int action, Throwable t) {
                // String concatenation turns a null exception message into the text "null" instead
                // of passing null to the toast.
                ToastUtils.show(activity, "" + t.getMessage());
            }

            @Override
            public void onCancel(String platform, int action) {
                ToastUtils.show(activity, R.string.tips_login_social_cancel);
            }
        });
    }

    /**
     * Common end point for every login path: closes the loading dialog, shows the server message,
     * and on success records the sign-in and closes the screen with RESULT_OK.
     */
    public void onEventMainThread(UserBaseHttpClient.UserLoginEvent event) {
        // Late network callbacks can arrive after the screen is gone, so they are ignored in that
        // case.
        if (ActivityUtils.isDestroyed(activity)) return;

        LoadingDialogFragment.dismissCurrent(activity);

        // The message is shown for both success and failure, so the user sees the server's reason
        // when a login is refused.
        ToastUtils.show(activity, "" + event.message);

        // Only code 0 counts as success; any other code leaves the screen open so the user can try
        // again.
        boolean allow = event.code == 0;
        if (allow) {
            // Only password logins add the typed account to the saved-id history used by the
            // account picker, and only when the field is not empty.
            if (TextUtils.equals(event.flag, "ACCOUNT") && !TextUtils.isEmpty(mInputAccount.getText())) {
                UserBaseUtils.inputIdAdd(activity, mInputAccount.getText().toString());
            }
            // 记录登录信息
            AppAgentUtils.onProfileSignIn(activity, "" + event.flag, event.user.getUserId());
            // Push registration and topic subscription use the application context rather than
            // this activity.
            PushAgentUtils.registerPushAgent(getApplicationContext(), null);
            PushHttpClient.subscribeTopicTags(getApplicationContext(), "brand", null);
            setResult(RESULT_OK);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    /**
     * Routes results from the Huawei and Google sign-in screens and from the child screens started
     * here. The QQ web, bind, sign-up and reset branches return early; every other result,
     * including Huawei, Google and any unknown code, falls through to SocialUtils at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The loading dialog is dismissed first so that a failed or cancelled Huawei sign-in does
        // not leave it on screen.
        if (requestCode == REQUEST_LOGIN_HUAWEI) {
            LoadingDialogFragment.dismissCurrent(activity);
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(intent);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccountInfo = authHuaweiIdTask.getResult();
                String access_token = huaweiAccountInfo.getAccessToken();
                String openid = huaweiAccountInfo.getOpenId();
                String unionid = huaweiAccountInfo.getUnionId();
                // As in the other sign-in paths, the union id is preferred for paystr and the open
                // id is the fallback.
                String paystr = !TextUtils.isEmpty(unionid) ? unionid : openid;
                String name = huaweiAccountInfo.getDisplayName();
                String icon = huaweiAccountInfo.getAvatarUriString();

                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);

                // 登录
                UserBaseHttpClient.socialLogin(activity, access_token, "", openid, unionid, paystr, "HUAWEI", name, icon, "", "", "", new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        // 解析用户登陆信息
                        UserLoginEvent loginEvent = UserBaseUtils.parseUserLogin(activity, jsonObject, "HUAWEI", true);
                        onEventMainThread(loginEvent);
                    }
                });
            } else {
                // A failed Huawei task is reported by showing its exception message.
                ToastUtils.show(activity, authHuaweiIdTask.getException().getMessage());
            }
        }
        // Canceled from the QQ web screen clears any partly stored current user and stops; OK runs
        // a token login to load the user that screen set up. Any other result code falls through
        // to the later checks.
        if (requestCode == REQUEST_LOGIN_QQ_WEB) {
            if (resultCode == Activity.RESULT_CANCELED) {
                UserBaseUtils.clearCurUser(activity);
                return;
            } else if (resultCode == Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                onRefresh();
                return;
            }
        }
        // getResult(ApiException.class) throws when Google sign-in failed or was cancelled; that
        // case is only logged, with no toast, and the user stays on this screen.
        if (requestCode == REQUEST_LOGIN_GOOGLE) {
            LoadingDialogFragment.dismissCurrent(activity);
            try {
                com.google.android.gms.tasks.Task<GoogleSignInAccount> googleSignInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(intent);
                GoogleSignInAccount googleSignInAccount = googleSignInAccountTask.getResult(ApiException.class);
                if (googleSignInAccount != null) {
                    // The Google ID token is sent in the access-token slot, and the account id
                    // fills both openid and unionid, so paystr is always that id.
                    String access_token = googleSignInAccount.getIdToken();
                    String openid = googleSignInAccount.getId();
                    String unionid = googleSignInAccount.getId();
                    String paystr = !TextUtils.isEmpty(unionid) ? unionid : openid;
                    String name = googleSignInAccount.getDisplayName();
                    // A Google account without a profile photo sends an empty icon instead of
                    // null.
                    String icon = googleSignInAccount.getPhotoUrl() == null ? "" : googleSignInAccount.getPhotoUrl().toString();

                    LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);

                    // 登录
                    UserBaseHttpClient.socialLogin(activity, access_token, "", openid, unionid, paystr, "GOOGLE", name, icon, "", "", "", new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Throwable {
                            // 解析用户登陆信息
                            UserLoginEvent loginEvent = UserBaseUtils.parseUserLogin(activity, jsonObject, "GOOGLE", true);
                            onEventMainThread(loginEvent);
                        }
                    });
                } else {
                    // A successful task with no account shows the generic login-failure toast.
                    ToastUtils.show(activity, R.string.tips_login_fail);
                }
            } catch (ApiException e) {
                LogUtils.e(e, e.getMessage());
            }
        }

        // Bind, sign-up and password-reset results follow the same rule as QQ web: Canceled clears
        // the current user, OK shows the loading dialog and refreshes through token login.
        if (requestCode == REQUEST_PHONE_BIND) {
            if (resultCode == Activity.RESULT_CANCELED) {
                UserBaseUtils.clearCurUser(activity);
                return;
            } else if (resultCode == Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                onRefresh();
                return;
            }
        }
        // Sign-up was started by the register button; a successful sign-up is followed by a token
        // login instead of a new password entry.
        if (requestCode == REQUEST_PHONE_SIGN_UP) {
            if (resultCode == Activity.RESULT_CANCELED) {
                UserBaseUtils.clearCurUser(activity);
                return;
            } else if (resultCode == Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                onRefresh();
                return;
            }
        }
        // Reset was started by the forgot-password button and is handled the same way as sign-up.
        if (requestCode == REQUEST_PHONE_RESET_PWD) {
            if (resultCode == Activity.RESULT_CANCELED) {
                UserBaseUtils.clearCurUser(activity);
                return;
            } else if (resultCode == Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                onRefresh();
                return;
            }
        }

        // Lets SocialUtils finish flows that need this activity result, such as the
        // getPlatformInfo platforms.
        SocialUtils.onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees SocialUtils resources held for this activity once it is destroyed.
        SocialUtils.release(activity);
    }

    /**
     * Logs in with a token through tokenLogin and passes the result to onEventMainThread under the
     * TOKEN flag; child screens that finish with OK lead here.
     */
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) return;
        // 登录
        UserBaseHttpClient.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                // 解析用户登陆信息
                UserLoginEvent loginEvent = UserBaseUtils.parseUserLogin(activity, jsonObject, "TOKEN", false);
                onEventMainThread(loginEvent);
            }
        });
    }

    /**
     * Set to 1 only by the mini-program branch of onClick after the server returns code 0;
     * onResume reads it with code and resets both.
     */
    private int wxAppLogin = 0;
    /**
     * The code returned by the QR-code endpoint, put into the mini-program path and later posted
     * to the check endpoint.
     */
    private String code = "";

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs, which keeps a double tap from
        // starting two logins or two sign-in screens.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The field's tag under its own id holds the visibility state: "1" visible, "0" or no tag
        // hidden. The first tap finds no tag and shows the text; the next finds "1" and masks it
        // again.
        if (v.getId() == R.id.login_show_lpwd) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "SHOW_PWD_CLICK");
            if (mInputLpwd.getTag(R.id.login_input_lpwd) != null && !mInputLpwd.getTag(R.id.login_input_lpwd).toString().equals("0")) {
                mInputLpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                mInputLpwd.setSelection(mInputLpwd.getText().length());
                mInputLpwd.setTag(R.id.login_input_lpwd, "0");
                ViewFindUtils.setSelected(view, R.id.login_show_lpwd, false);
            } else {
                mInputLpwd.setInputType(InputType.TYPE_CLASS_TEXT);
                mInputLpwd.setSelection(mInputLpwd.getText().length());
                mInputLpwd.setTag(R.id.login_input_lpwd, "1");
                ViewFindUtils.setSelected(view, R.id.login_show_lpwd, true);
            }
        } else if (v.getId() == R.id.login_show_account) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "SHOW_ACCOUNT_CLICK");
            // Lists the stored account ids; choosing one fills the account field, and with none
            // stored the tap does nothing.
            final String[] items = UserBaseUtils.inputIdArray(activity);
            if (items == null || items.length < 1) return;
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.tips_login_dialog_show_account)
                    .items(items, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            mInputAccount.setText(items[which]);
                        }
                    })
                    .show(activity);
        } else if (v.getId() == R.id.user_login_btn) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_ACCOUNT_CLICK");

            // Agreement gate: if not accepted, a dialog is shown; accepting selects the radio and
            // re-runs onClick with the same view so the original action continues, and declining
            // does nothing. The same gate guards the other actions below.
            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            // Checks run in order: empty account, empty password, password shorter than 8. Each
            // shows a dialog that focuses the faulty field and stops; for example a password
            // "abc12" of length 5 fails only the last check.
            String account = mInputAccount.getText().toString();
            String lpwd = mInputLpwd.getText().toString();

            if (TextUtils.isEmpty(account)) {
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.dialog_notice)
                        .content(R.string.user_login_input_account_hint)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                mInputAccount.requestFocus();
                            }
                        })
                        .show(activity);
                return;
            }

            if (TextUtils.isEmpty(lpwd)) {
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.dialog_notice)
                        .content(R.string.user_login_input_lpwd_hint)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                mInputLpwd.requestFocus();
                            }
                        })
                        .show(activity);
                return;
            }

            if (lpwd.length() < 8) {
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.dialog_notice)
                        .content(R.string.user_login_input_lpwd_length_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                mInputLpwd.requestFocus();
                            }
                        })
                        .show(activity);
                return;
            }

            // Shown before the request so onEventMainThread has a dialog to dismiss when the
            // response arrives.
            LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);

            // 登录
            UserBaseHttpClient.userLogin(activity, account, lpwd, new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    // 解析用户登陆信息
                    UserLoginEvent loginEvent = UserBaseUtils.parseUserLogin(activity, jsonObject, "ACCOUNT", true);
                    onEventMainThread(loginEvent);
                }
            });

        } else if (v.getId() == R.id.login_platform_cyberidentity) {
            // Identity-certificate login: the WAuthService screen returns a result, and on the
            // success code its card data is sent to authLogin.
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_CYBERIDENTITY");

            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            ToastUtils.show(activity, R.string.tips_login_social_start);

            // Organisation id, app id and result customer number come from config keys; these
            // lines do not check them for empty values.
            String authOrgNo = ConfigUtils.getConfig(activity, "cn_cyberidentity_certification_orgid");
            String authAppId = ConfigUtils.getConfig(activity, "cn_cyberidentity_certification_appid");
            String resultCustomerNo = ConfigUtils.getConfig(activity, "cn_cyberidentity_certification_customerno");

            // customerNo is the MD5 of the current time in milliseconds, made once per tap and
            // passed both to WParams and to authLogin below.
            final String customerNo = MD5Utils.MD5("" + System.currentTimeMillis());
            WParams wParams = new WParams(authOrgNo, authAppId, customerNo, 0, "");

            WAuthService wAuthService = new WAuthService(activity, wParams);
            wAuthService.getAuthResult(new OnCallBack() {
                @Override
                public void onResult(Result result) {
                    String resultCode = result.getResultCode();
                    String resultDesc = result.getResultDesc();
                    // Only the result code C0000000 goes on to the server login; any other code is
                    // shown as a toast together with its description.
                    if ("C0000000".equals(resultCode)) {
                        String idcardAuthData = result.getResultData().getIdCardAuthData();

                        LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);

                        // 登录
                        CyberIdentityUtils.authLogin(activity, customerNo, "R01", resultCustomerNo, idcardAuthData, new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject jsonObject) throws Throwable {
                                // 解析用户登陆信息
                                UserLoginEvent loginEvent = UserBaseUtils.parseUserLogin(activity, jsonObject, "CYBERIDENTITY", true);
                                onEventMainThread(loginEvent);
                            }
                        });
                    } else {
                        ToastUtils.show(activity, resultCode + " " + resultDesc);
                    }
                }
            });
        } else if (v.getId() == R.id.login_platform_huawei) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_HUAWEI");

            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            ToastUtils.show(activity, R.string.tips_login_social_start);

            // 登录
            startActivityForResult(service.getSignInIntent(), REQUEST_LOGIN_HUAWEI);
        } else if (v.getId() == R.id.login_platform_weixin) {
            // This check comes before the agreement gate, so when SocialUtils reports no support
            // the tap silently does nothing; QQ, Sina, Facebook and Twitter behave the same way.
            if (!SocialUtils.isUmengShareSupport()) {
                return;
            }
            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            // The mini-program route is used when isStoreVerify is false and mini-program login is
            // enabled; otherwise the plain Weixin SDK route is used if enabled, and with neither
            // the tap does nothing.
            if (!EasyPreferences.isStoreVerify(activity) && UserBaseUtils.isLoginTypeWeixinMiniappEnable(activity)) {
                AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_WEIXIN_MINIAPP");

                EasyHttp.post(activity)
                        .url(activity.getString(R.string.api_user_wx_app_login_qrcode_get))
                        .cacheTime(0)
                        .sign(true)
                        .timestamp(true)
                        .nonce(true)
                        .encrypt(true)
                        .observeToJson()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject result) throws Throwable {
                                if (result != null) {
                                    // On code 0 the flag and code are stored before the
                                    // mini-program opens, so onResume can finish the login when
                                    // the user returns; other codes show the server message and a
                                    // null result is ignored.
                                    if (GsonUtils.get(result, "code", -1) == 0) {
                                        wxAppLogin = 1;
                                        code = GsonUtils.get(GsonUtils.getJsonObject(result, "data"), "code", "");
                                        WeixinUtils.openMiniprogram(activity, "pages/index/index?wxAppLogin=1&code=" + code, 0);
                                    } else {
                                        ToastUtils.show(activity, GsonUtils.get(result, "message", ""));
                                    }
                                }
                            }
                        });
            } else if (UserBaseUtils.isLoginTypeWeixinEnable(activity)) {
                AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_WEIXIN");

                getPlatformInfo("WEIXIN");
            }
        } else if (v.getId() == R.id.login_platform_qq) {
            if (!SocialUtils.isUmengShareSupport()) {
                return;
            }
            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_QQ");

            // QQ goes through the shared getPlatformInfo flow; its result arrives through the
            // SocialUtils callbacks.
            getPlatformInfo("QQ");
        } else if (v.getId() == R.id.login_platform_sina) {
            if (!SocialUtils.isUmengShareSupport()) {
                return;
            }
            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_SINA");

            // SINA is the only platform whose location is split into province and city in
            // getPlatformInfo.
            getPlatformInfo("SINA");
        } else if (v.getId() == R.id.login_platform_google) {
            // Google sign-in does not check SocialUtils support; it uses the Google client
            // directly.
            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_GOOGLE");

            ToastUtils.show(activity, R.string.tips_login_social_start);

            // The default sign-in options plus email scope are used; no server client id is set on
            // this builder.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            final GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            // When an account is still cached, it is signed out first and the sign-in screen opens
            // only after sign-out completes, so the user gets a fresh sign-in instead of the
            // cached account.
            if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
                mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, REQUEST_LOGIN_GOOGLE);
                    }
                });
            } else {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, REQUEST_LOGIN_GOOGLE);
            }

        } else if (v.getId() == R.id.login_platform_facebook) {
            if (!SocialUtils.isUmengShareSupport()) {
                return;
            }
            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_FACEBOOK");

            // Facebook goes through the same getPlatformInfo flow as QQ and Sina.
            getPlatformInfo("FACEBOOK");
        } else if (v.getId() == R.id.login_platform_twitter) {
            if (!SocialUtils.isUmengShareSupport()) {
                return;
            }
            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_TWITTER");

            // Twitter also uses getPlatformInfo, with TWITTER as both the platform and the login
            // flag.
            getPlatformInfo("TWITTER");
        } else if (v.getId() == R.id.login_platform_account) {
            // Reopens this activity with accountLogin "1", which forces the password layout, and
            // closes the current one; this button is not gated by the agreement.
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_ACCOUNT");
            // 账户登录
            startActivity(new Intent(activity, UserLoginActivity.class).putExtra("accountLogin", "1"));
            finish(R.anim.easy_hold, R.anim.easy_hold);
        } else if (v.getId() == R.id.login_register) {
            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            // The sign-up screen's result comes back under REQUEST_PHONE_SIGN_UP.
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "PHONE_REGISTER_CLICK");
            // 注册
            startActivityForResult(new Intent(activity, UserPhoneSignUpActivity.class), REQUEST_PHONE_SIGN_UP);
        } else if (v.getId() == R.id.login_forget) {
            if (!mRadioImageView.isSelected()) {
                PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        mRadioImageView.setSelected(true);
                        UserLoginActivity.this.onClick(v);
                    }
                }, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                });
                return;
            }

            // The reset screen's result comes back under REQUEST_PHONE_RESET_PWD.
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "PHONE_FORGET_CLICK");
            // 忘记密码
            startActivityForResult(new Intent(activity, UserLoginPwdResetActivity.class), REQUEST_PHONE_RESET_PWD);
        } else if (v.getId() == R.id.user_login_policy_agreement_layout) {
            // Tapping the agreement row flips the radio, which is the only other place besides the
            // gate dialog that changes it.
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "SERVICE_POLICY_AGREEMENT_RADIO_CLICK");
            mRadioImageView.setSelected(!mRadioImageView.isSelected());
        } else if (v.getId() == R.id.login_agreement) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "SERVICE_AGREEMENT_CLICK");
            // The agreement and policy pages are opened by URL; the address comes from config
            // through EasyHttp.url and the app's package name is passed as a pkgname parameter.
            EasyTypeAction.startAction(activity, getString(R.string.about_agreement), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_agreement")).toString(), "pkgname=" + activity.getPackageName());
        } else if (v.getId() == R.id.login_policy) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "SERVICE_POLICY_CLICK");
            EasyTypeAction.startAction(activity, getString(R.string.about_policy), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_policy")).toString(), "pkgname=" + activity.getPackageName());
        }
    }

    @Override
    public void onBackPressed() {
        // Closes any loading dialog left open by a pending request, and sets RESULT_CANCELED
        // before the default back handling finishes the activity so the caller sees the cancel.
        LoadingDialogFragment.dismissCurrent(activity);

        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
