/*
 * Lets a signed-in user bind or unbind WeChat, Weibo ("SINA") and QQ logins on their account.
 * Setup in onCreate stops early when social sharing is unsupported or no user is signed in, and
 * otherwise shows each platform row only when its config flag is on. Each row's selected state
 * records whether that platform is bound. A tap uses that state to run either authAdd (third-party
 * login, then a server add) or authDelete (confirm, then a server delete). Both end in onRefresh,
 * which re-reads the bound list from the server and rewrites stored tokens and row states from it.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Map;

public class UserAuthSettingActivity extends EasyActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both views are looked up in onCreate; pull-to-refresh is turned off there, so the refresh
     * layout is only stopped in onPause.
     */
    TitleBar mTitleBar;
    RefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both early exits return before setContentView, so the view fields stay null on these
        // paths; onPause checks for that.
        if(!SocialUtils.isUmengShareSupport()){
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        if(UserBaseUtils.getCurUser(activity) == null) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }

        setContentView(R.layout.user_auth_setting_activity);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);

        // A row shows only when its config value is exactly "1"; any other or missing value hides
        // it, since TextUtils.equals accepts null.
        ViewFindUtils.setVisible(view, R.id.user_auth_setting_weixin_layout, TextUtils.equals(ConfigUtils.getConfig(activity, "user_auth_setting_weixin_enable"), "1"));
        ViewFindUtils.setVisible(view, R.id.user_auth_setting_sina_layout, TextUtils.equals(ConfigUtils.getConfig(activity, "user_auth_setting_weibo_enable"), "1"));
        ViewFindUtils.setVisible(view, R.id.user_auth_setting_qq_layout, TextUtils.equals(ConfigUtils.getConfig(activity, "user_auth_setting_qq_enable"), "1"));

        // All three rows share this activity as listener, and onClick tells them apart by view id.
        ViewFindUtils.setOnClickListener(view, R.id.user_auth_setting_weixin_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_auth_setting_sina_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_auth_setting_qq_layout, this);

        mRefreshLayout.setRefreshEnabled(false);
        mTitleBar.setTitle(R.string.user_auth_setting_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        setViewBackground(true, DimenUtils.dp2px(activity, 5), R.id.user_auth_setting_weixin_layout, R.id.user_auth_setting_sina_layout, R.id.user_auth_setting_qq_layout);
        setViewTextColor(R.id.user_auth_setting_weixin_title, R.id.user_auth_setting_sina_title, R.id.user_auth_setting_qq_title);
        setViewTextSecondColor(R.id.user_auth_setting_weixin, R.id.user_auth_setting_sina, R.id.user_auth_setting_qq);
    }

    public void onClick(View v) {
        // Drops rapid repeat taps, so a double tap does not start two login flows or open two
        // dialogs.
        if(ClickUtils.isFastClick()) return;

        // The selected flag is set only by onRefresh from the server list: selected means bound,
        // so a tap unbinds, otherwise it binds. The string passed here is the same value onRefresh
        // matches against "openType".
        if(v.getId() == R.id.user_auth_setting_weixin_layout) {
            if(v.isSelected()){
                authDelete("WEIXIN");
            }else{
                authAdd("WEIXIN");
            }
        }

        if(v.getId() == R.id.user_auth_setting_sina_layout) {
            if(v.isSelected()){
                authDelete("SINA");
            }else{
                authAdd("SINA");
            }
        }

        if(v.getId() == R.id.user_auth_setting_qq_layout) {
            if(v.isSelected()){
                authDelete("QQ");
            }else{
                authAdd("QQ");
            }
        }
    }

    /**
     * Gets the user's platform ids and tokens from the social login SDK, then sends them to the
     * server to bind this platform.
     */
    public void authAdd(final String shareMedia) {
        if(ActivityUtils.isDestroyed(activity)) return;

        // Concatenating "" turns a null platform into the text "null" for the analytics event.
        AppAgentUtils.onEvent(activity, "SOCIAL_OAUTH", shareMedia+"");
        SocialUtils.getPlatformInfo(activity, shareMedia, new SocialUtils.AuthListener(){
            public void onStart(String media) {
                ToastUtils.show(activity, R.string.tips_login_social_start);
            }

            public void onComplete(final String media, int type, Map<String, String> data) {
                if(data != null) {
                    String openid = "";
                    String unionid = "";
                    String accessToken = "";
                    String refreshToken = "";

                    // The id prefers "openid" and falls back to "uid": a map holding only uid
                    // "123" sends openid "123". Keys that are absent or empty leave their value as
                    // "" rather than null.
                    if(data.containsKey("openid") && !TextUtils.isEmpty(data.get("openid"))) {
                        openid = data.get("openid");
                    } else if(data.containsKey("uid") && !TextUtils.isEmpty(data.get("uid"))) {
                        openid = data.get("uid");
                    }
                    if(data.containsKey("unionid") && !TextUtils.isEmpty(data.get("unionid"))) {
                        unionid = data.get("unionid");
                    }
                    if(data.containsKey("accessToken") && !TextUtils.isEmpty(data.get("accessToken"))) {
                        accessToken = data.get("accessToken");
                    }
                    if(data.containsKey("refreshToken") && !TextUtils.isEmpty(data.get("refreshToken"))) {
                        refreshToken = data.get("refreshToken");
                    }


                    // The loading dialog stays up until the server callback dismisses it.
                    LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                    UserAuthHttpClient.authAdd(activity, shareMedia, openid, unionid, accessToken, refreshToken, new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent event) throws Throwable {
                            // If the activity is gone by the time the server answers, the callback
                            // stops here without touching the UI.
                            if(ActivityUtils.isDestroyed(activity)) return;

                            LoadingDialogFragment.dismissCurrent(activity);
                            // The server message is shown whether the call succeeded or not; a
                            // null message shows as "null".
                            ToastUtils.show(activity, "" + event.message);

                            // Refreshing after every reply keeps the rows in step with the server
                            // rather than assuming the bind succeeded.
                            onRefresh();
                        }
                    });
                }else{
                    // With no data from the platform, nothing is sent to the server.
                    ToastUtils.show(activity, R.string.tips_login_social_error);
                }
            }

            public void onError(String media, int type, Throwable error) {
                // getMessage can return null, which the concatenation shows as "null".
                ToastUtils.show(activity, "" + error.getMessage());
            }

            public void onCancel(String media, int type) {
                ToastUtils.show(activity, R.string.tips_login_social_cancel);
            }
        });
    }

    /**
     * Unbinding happens only through the dialog's positive button; the negative button has a null
     * listener and only closes the dialog.
     */
    public void authDelete(final String shareMedia) {
        if(ActivityUtils.isDestroyed(activity)) return;

        EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_auth_setting_delete_tips).positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
            public void onClick(EasyAlertDialogFragment dialog, int which) {
                AppAgentUtils.onEvent(activity, "SOCIAL_OAUTH_DELETE", shareMedia+"");
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                UserAuthHttpClient.authDelete(activity, shareMedia, new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent event) throws Throwable {
                        if(ActivityUtils.isDestroyed(activity)) return;

                        LoadingDialogFragment.dismissCurrent(activity);
                        ToastUtils.show(activity, "" + event.message);

                        onRefresh();
                    }
                });
            }
        }).negativeButton(android.R.string.cancel, null).show(activity);
    }

    /**
     * Forwards results to the social SDK so a login flow started in authAdd can deliver its
     * callback.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Without a network connection the list is not loaded, and the rows keep whatever state the
     * layout gives them.
     */
    public void onInitData() {
        if(NetworkUtils.isConnected(activity)) {
            onRefresh();
        }else{
            ToastUtils.show(activity, getString(R.string.tips_no_network));
        }
    }

    /**
     * Stops any running refresh indicator; the null check covers an activity that finished in
     * onCreate before the views were found.
     */
    protected void onPause() {
        super.onPause();
        if(mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Closes the screen if the user was signed out while it was in the background.
     */
    protected void onResume() {
        super.onResume();
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    /**
     * Re-reads the bound platforms from the server and rebuilds the stored tokens and row states
     * from that list.
     */
    public void onRefresh() {
        if(ActivityUtils.isDestroyed(activity)) return;

        UserAuthHttpClient.authList(activity, new Consumer<EasyListEvent<JsonObject>>() {
            @Override
            public void accept(EasyListEvent<JsonObject> event) throws Throwable {
                // Every token and row is reset to unbound before the response is read, so a
                // platform missing from the list ends up cleared. The reset runs even when the
                // response code is not 0.
                PreferencesUtils.set(activity, "weixin_access_token", "");
                PreferencesUtils.set(activity, "weixin_refresh_token", "");
                PreferencesUtils.set(activity, "sina_access_token", "");
                PreferencesUtils.set(activity, "sina_refresh_token", "");
                PreferencesUtils.set(activity, "qq_access_token", "");
                PreferencesUtils.set(activity, "qq_refresh_token", "");

                ViewFindUtils.setText(view, R.id.user_auth_setting_weixin, R.string.user_auth_setting_hint_auth);
                ViewFindUtils.setText(view, R.id.user_auth_setting_sina, R.string.user_auth_setting_hint_auth);
                ViewFindUtils.setText(view, R.id.user_auth_setting_qq, R.string.user_auth_setting_hint_auth);
                ViewFindUtils.setSelected(view, R.id.user_auth_setting_weixin_layout, false);
                ViewFindUtils.setSelected(view, R.id.user_auth_setting_sina_layout, false);
                ViewFindUtils.setSelected(view, R.id.user_auth_setting_qq_layout, false);

                // Code 0 applies the list, and any other code closes the screen. A code of 0 with
                // an empty list leaves all three platforms unbound.
                if(event.code == 0) {
                    if(event.list != null && event.list.size() > 0) {
                        // Each entry is matched to a platform by its "openType"; an unknown type
                        // is ignored. If two entries share a type, the last one's tokens are kept.
                        for(JsonObject data : event.list) {
                            if(TextUtils.equals(GsonUtils.get(data, "openType", ""), "WEIXIN")) {
                                PreferencesUtils.set(activity, "weixin_access_token", GsonUtils.get(data, "accessToken", ""));
                                PreferencesUtils.set(activity, "weixin_refresh_token", GsonUtils.get(data, "refreshToken", ""));
                                ViewFindUtils.setText(view, R.id.user_auth_setting_weixin, R.string.user_auth_setting_hint_authed);
                                ViewFindUtils.setSelected(view, R.id.user_auth_setting_weixin_layout, true);
                            }

                            if(TextUtils.equals(GsonUtils.get(data, "openType", ""), "SINA")) {
                                PreferencesUtils.set(activity, "sina_access_token", GsonUtils.get(data, "accessToken", ""));
                                PreferencesUtils.set(activity, "sina_refresh_token", GsonUtils.get(data, "refreshToken", ""));
                                ViewFindUtils.setText(view, R.id.user_auth_setting_sina, R.string.user_auth_setting_hint_authed);
                                ViewFindUtils.setSelected(view, R.id.user_auth_setting_sina_layout, true);
                            }

                            if(TextUtils.equals(GsonUtils.get(data, "openType", ""), "QQ")) {
                                PreferencesUtils.set(activity, "qq_access_token", GsonUtils.get(data, "accessToken", ""));
                                PreferencesUtils.set(activity, "qq_refresh_token", GsonUtils.get(data, "refreshToken", ""));
                                ViewFindUtils.setText(view, R.id.user_auth_setting_qq, R.string.user_auth_setting_hint_authed);
                                ViewFindUtils.setSelected(view, R.id.user_auth_setting_qq_layout, true);
                            }
                        }
                    }
                } else {
                    finish();
                }
            }
        });
    }
}
