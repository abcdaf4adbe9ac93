/*
 * Screen that links or unlinks the current user's SINA account on the server. A tap on the row
 * opens either the delete confirmation (row selected) or the social sign-in, whose result is sent
 * to authAdd. Both requests report through onAuthChanged, which shows a toast and calls onRefresh.
 * onRefresh reloads the auth list, resets the stored tokens and the row, then sets them again from
 * a SINA entry if one exists. The row's selected state is the only thing onClick reads to choose
 * its path.
 */
package cn.drabevex.earthquake.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.user.UserAuthHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.earthquake.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Map;

/**
 * Links the signed-in user's Sina Weibo account, which the Weibo auto-share posts with, or
 * unlinks it. The row's selected state mirrors the server's auth list; the tokens are kept in
 * "sina_access_token" and "sina_refresh_token".
 */
public class SettingWeiboAuthActivity extends EasyActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in user the screen closes before its layout is set, and the rest of
        // onCreate is skipped.
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish();
            return;
        }
        setContentView(R.layout.setting_weibo_auth_activity);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.setting_weibo_auth_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        ViewFindUtils.setOnClickListener(view, R.id.setting_weibo_auth_sina_layout, this);
    }

    /**
     * Loads the current auth state through onRefresh.
     */
    @Override
    public void onInitData() {
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that comes too soon after the previous one, which would otherwise start a
        // second sign-in or a second confirmation dialog.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // onRefresh sets the selected state when the account is linked, so a tap on a selected row
        // asks to unlink; otherwise it starts linking.
        if (v.isSelected()) {
            EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.dialog_notice).content(cn.drabevex.android.R.string.user_auth_setting_delete_tips).positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    // Deletion runs only after OK; the Cancel button has no listener and does
                    // nothing more.
                    UserAuthHttpClient.authDelete(activity, "SINA", onAuthChanged);
                }
            }).negativeButton(android.R.string.cancel, null).show(activity);
        } else {
            SocialUtils.getPlatformInfo(activity, "SINA", new SocialUtils.AuthListener() {
                @Override
                public void onStart(String platform) {
                    ToastUtils.show(activity, cn.drabevex.android.R.string.tips_login_social_start);
                }

                @Override
                public void onComplete(String platform, int action, Map<String, String> data) {
                    // A completed sign-in without data cannot be linked, so it only shows the
                    // error toast.
                    if (data == null) {
                        ToastUtils.show(activity, cn.drabevex.android.R.string.tips_login_social_error);
                        return;
                    }
                    // Weibo names the account "uid".
                    UserAuthHttpClient.authAdd(activity, "SINA", !TextUtils.isEmpty(data.get("uid")) ? data.get("uid") : data.get("openid"), "", data.get("accessToken"), data.get("refreshToken"), onAuthChanged);
                }

                @Override
                public void onError(String platform, int action, Throwable throwable) {
                    // The string concatenation turns a null message into the text "null" instead
                    // of passing null to the toast.
                    ToastUtils.show(activity, "" + throwable.getMessage());
                }

                @Override
                public void onCancel(String platform, int action) {
                    ToastUtils.show(activity, cn.drabevex.android.R.string.tips_login_social_cancel);
                }
            });
        }
    }

    /**
     * Shared by add and delete. The server's answer is shown as a toast and the state is reloaded
     * rather than changed locally, so the row always follows the server.
     */
    private final Consumer<EasyBaseEvent> onAuthChanged = new Consumer<EasyBaseEvent>() {
        @Override
        public void accept(EasyBaseEvent event) throws Throwable {
            // A reply that arrives after the screen is gone is dropped, so no toast or view update
            // touches a destroyed activity.
            if (ActivityUtils.isDestroyed(activity)) {
                return;
            }
            ToastUtils.show(activity, "" + event.message);
            onRefresh();
        }
    };

    /**
     * Tokens and row are cleared first and set again only for a SINA entry. A failed request
     * (non-zero code) or an empty list therefore leaves the account shown as unlinked, with empty
     * tokens.
     */
    public void onRefresh() {
        UserAuthHttpClient.authList(activity, new Consumer<EasyListEvent<JsonObject>>() {
            @Override
            public void accept(EasyListEvent<JsonObject> event) throws Throwable {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                PreferencesUtils.set(activity, "sina_access_token", "");
                PreferencesUtils.set(activity, "sina_refresh_token", "");
                ViewFindUtils.setText(view, R.id.setting_weibo_auth_sina, cn.drabevex.android.R.string.user_auth_setting_hint_auth);
                ViewFindUtils.setSelected(view, R.id.setting_weibo_auth_sina_layout, false);
                // The loop condition also checks code and list, so a failed reply runs no
                // iteration. If several SINA entries come back, the last one's tokens are the ones
                // kept.
                for (int i = 0; event.code == 0 && event.list != null && i < event.list.size(); i++) {
                    JsonObject data = event.list.get(i);
                    if (TextUtils.equals(GsonUtils.get(data, "openType", ""), "SINA")) {
                        PreferencesUtils.set(activity, "sina_access_token", GsonUtils.get(data, "accessToken", ""));
                        PreferencesUtils.set(activity, "sina_refresh_token", GsonUtils.get(data, "refreshToken", ""));
                        ViewFindUtils.setText(view, R.id.setting_weibo_auth_sina, cn.drabevex.android.R.string.user_auth_setting_hint_authed);
                        ViewFindUtils.setSelected(view, R.id.setting_weibo_auth_sina_layout, true);
                    }
                }
            }
        });
    }

    /**
     * Forwards every result to SocialUtils so that the sign-in started in onClick can receive its
     * callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialUtils.onActivityResult(activity, requestCode, resultCode, data);
    }
}
