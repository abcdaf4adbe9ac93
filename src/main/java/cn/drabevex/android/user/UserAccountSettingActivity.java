/*
 * Account settings screen showing the user's phone and login-password state, with rows for
 * changing the password or phone, logging out and destroying the account. onCreate requires a
 * current user, binds views and fills them through refreshUserInfo. Clicks pass a fast-click guard
 * and then go to a handler that opens a child screen for result or shows a confirm dialog. When a
 * child returns, onActivityResult either signs off (destroy confirmed) or re-runs tokenLogin and
 * redraws. Every sign-off path ends in onEventMainThread, which clears the local user, sets
 * RESULT_OK and finishes.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserAccountSettingActivity extends EasyActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code for the password update screen; onActivityResult handles it like any other
     * non-destroy return, by refreshing.
     */
    public static final int REQUEST_USER_ACCOUNT_UPDATE = 20042;
    
    TitleBar mTitleBar;
    RefreshLayout mRefreshLayout;

    TextView mLpwdText;
    TextView mPhoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user the screen closes before inflating; the return keeps the view
        // lookups and the getCurUser().getPhone() call below from running.
        if(UserBaseUtils.getCurUser(activity) == null){
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        setContentView(R.layout.user_account_setting_activity);
        mTitleBar = (TitleBar) ViewFindUtils.findView(this.view, R.id.titlebar);
        mRefreshLayout = (RefreshLayout) ViewFindUtils.findView(this.view, R.id.refresh_layout);

        mLpwdText = (TextView) ViewFindUtils.findView(this.view, R.id.user_account_setting_lpwd);
        mPhoneText = (TextView) ViewFindUtils.findView(this.view, R.id.user_account_setting_phone);
        
        ViewFindUtils.setOnClickListener(this.view, R.id.user_account_setting_lpwd_layout, this);
        ViewFindUtils.setOnClickListener(this.view, R.id.user_account_setting_phone_layout, this);
        ViewFindUtils.setOnClickListener(this.view, R.id.user_account_setting_logout, this);
        ViewFindUtils.setOnClickListener(this.view, R.id.user_account_setting_destroy, this);

        // Pull-to-refresh is off; the spinner is only driven from code, in onActivityResult and
        // onRefresh.
        mRefreshLayout.setRefreshEnabled(false);

        mTitleBar.setTitle(R.string.user_account_setting_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // The phone row shows when config "login_register" is "1" or the login type is not
        // enabled. A Google channel then hides it. The last check wins, so a user who already has
        // a phone always sees the row.
        ViewFindUtils.setVisible(this.view, R.id.user_account_setting_phone_layout, TextUtils.equals(ConfigUtils.getConfig(activity, "login_register"), "1") || !UserBaseUtils.isLoginTypeEnable(activity));
        if(ChannelUtils.isChannelGoogle(activity)) {
            ViewFindUtils.setVisibility(this.view, R.id.user_account_setting_phone_layout, View.GONE);
        }
        if(!TextUtils.isEmpty(UserBaseUtils.getCurUser(activity).getPhone())) {
            ViewFindUtils.setVisibility(this.view, R.id.user_account_setting_phone_layout, View.VISIBLE);
        }

        // The 5dp corner radius is converted to pixels for the current density before the
        // backgrounds are applied.
        setViewBackground(true, DimenUtils.dp2px(activity, 5), R.id.user_account_setting_lpwd_layout, R.id.user_account_setting_phone_layout, R.id.user_account_setting_logout);
        setViewTextColor(R.id.user_account_setting_lpwd_title, R.id.user_account_setting_phone_title, R.id.user_account_setting_logout);
        setViewTextSecondColor(R.id.user_account_setting_lpwd, R.id.user_account_setting_phone);

        refreshUserInfo();
    }

    /**
     * The phone text is always overwritten, even with an empty value. The password text changes
     * only when getLpwd() is "1"; any other value leaves the layout's text. If the user has
     * vanished, any loading dialog is closed and the screen backs out.
     */
    public void refreshUserInfo(){
        UserBase user = UserBaseUtils.getCurUser(activity);
        if(user != null) {
            ViewFindUtils.setText(mPhoneText, -1, user.getPhone());
            if (TextUtils.equals(user.getLpwd(), "1")) {
                ViewFindUtils.setText(mLpwdText, -1, R.string.user_info_hint_non_empty);
            }
        } else{
            LoadingDialogFragment.dismissCurrent(activity);
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any handler runs.
        if(ClickUtils.isFastClick()){
            return;
        }
        // These are separate ifs, but the four ids differ, so at most one handler runs per click.
        if(v.getId() == R.id.user_account_setting_lpwd_layout) {
            onLpwdClick(v);
        }
        if(v.getId() == R.id.user_account_setting_phone_layout) {
            onPhoneClick(v);
        }
        if(v.getId() == R.id.user_account_setting_logout) {
            onLogoutClick(v);
        }
        if(v.getId() == R.id.user_account_setting_destroy) {
            onDestoryClick(v);
        }
    }

    /**
     * Changing the password needs a bound phone. Without one, the user goes to phone binding
     * (request 20055); with one, to the password update screen.
     */
    public void onLpwdClick(View v) {
        UserBase user = UserBaseUtils.getCurUser(activity);
        if(user != null) {
            if(TextUtils.isEmpty(user.getPhone())) {
                AppAgentUtils.onEvent(activity, "USER_ACCOUNT_SETTING_CLICK", "PHONE_BIND");
                Intent intent = new Intent(activity, UserPhoneBindActivity.class);
                this.startActivityForResult(intent, 20055);
            }else {
                AppAgentUtils.onEvent(activity, "USER_ACCOUNT_SETTING_CLICK", "LPWD_EDIT");
                startActivityForResult(new Intent(activity, UserLoginPwdUpdateActivity.class), REQUEST_USER_ACCOUNT_UPDATE);
            }
        }
    }

    /**
     * Without a phone, a toast explains that binding comes first and the bind screen opens. With a
     * phone, a confirm dialog must be accepted before the same bind screen opens for a rebind;
     * cancel does nothing.
     */
    public void onPhoneClick(View v) {
        UserBase user = UserBaseUtils.getCurUser(activity);
        if(user != null) {
            if(TextUtils.isEmpty(user.getPhone())) {
                ToastUtils.show(activity, R.string.user_account_setting_phone_bind_first_tips);
                AppAgentUtils.onEvent(activity, "USER_ACCOUNT_SETTING_CLICK", "PHONE_BIND");
                Intent intent = new Intent(activity, UserPhoneBindActivity.class);
                this.startActivityForResult(intent, 20055);
            }else {
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.dialog_notice)
                        .content(R.string.user_account_setting_phone_change_bind_tips)
                        .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                                AppAgentUtils.onEvent(activity, "USER_ACCOUNT_SETTING_CLICK", "PHONE_CHANGE_BIND");
                                Intent intent = new Intent(activity, UserPhoneBindActivity.class);
                                startActivityForResult(intent, 20055);
                            }
                        })
                        .negativeButton(android.R.string.cancel, null)
                        .show(activity);
            }
        }
    }

    public void onLogoutClick(View v) {
        // If no user is found, the local sign-off runs at once, with no dialog and no server call.
        if (UserBaseUtils.getCurUser(activity, false) == null) {
            onEventMainThread(null);
            return;
        }
        EasyAlertDialogFragment.newInstance()
                .title(R.string.dialog_notice)
                .content(R.string.user_account_setting_logout_tips)
                .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                        // The loading dialog opened here is closed by onEventMainThread once the
                        // logout response arrives.
                        LoadingDialogFragment.newInstance().text(R.string.tips_login_out_going).show(activity);
                        UserBaseHttpClient.userLogout(activity, new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject response) throws Throwable {
                                AppAgentUtils.onEvent(activity, "USER_ACCOUNT_SETTING_CLICK", "USER_EXIT");
                                // The response is passed on, but onEventMainThread does not read
                                // it.
                                onEventMainThread(response);
                            }
                        });
                    }
                })
                .negativeButton(android.R.string.cancel, null)
                .show(activity);
    }

    public void onDestoryClick(View v) {
        if (UserBaseUtils.getCurUser(activity, false) == null) {
            onEventMainThread(null);
            return;
        }
        // Request 20044 is the only code that onActivityResult turns into a sign-off, and only
        // when the destroy screen returns RESULT_OK.
        startActivityForResult(new Intent(activity, UserDestroyActivity.class), 20044);
    }

    /**
     * Local sign-off: close any loading dialog, end the analytics profile, clear the stored user,
     * then report RESULT_OK to the opener before finishing. Callers pass null or a logout
     * response; neither is read.
     */
    public void onEventMainThread(JsonObject response) {
        LoadingDialogFragment.dismissCurrent(activity);
        AppAgentUtils.onProfileSignOff(activity);
        UserBaseUtils.clearCurUser(activity);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed account destroy ends the session. Every other return, including a
        // cancelled destroy, phone bind (20055) or password update, shows the spinner and reloads
        // the user.
        if(requestCode == 20044 && resultCode == RESULT_OK) {
            onEventMainThread(null);
        }else {
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null check, since mRefreshLayout is unset when onCreate returned early. This clears
        // any spinner left running when the screen is left.
        if(mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user may have been cleared while another screen was on top; without one this screen
        // closes.
        if(UserBaseUtils.getCurUser(activity) == null){
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    @Override
    public void onRefresh() {
        // A destroyed activity skips the request, since its callback touches views.
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // tokenLogin reloads the user from the server; on success the spinner stops and
        // refreshUserInfo redraws from the updated current user.
        UserBaseHttpClient.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject response) throws Throwable {
                mRefreshLayout.setRefreshing(false);
                refreshUserInfo();
            }
        });
    }
}
