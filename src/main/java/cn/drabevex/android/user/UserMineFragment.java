/*
 * Drives the user-center tab. It has a header with avatar, nickname, user and employee type badges
 * and ID, plus a column of entries for partner features, browsing history, VIP, notifications,
 * feedback, store rating and settings. onViewCreated reads the VIP flags, wires the click handlers
 * and decides which entries show, using preferences, remote config and the store-verify flag. A
 * pull-to-refresh or any activity result runs UserBaseHttpClient.tokenLogin, and on success
 * onEventMainThread redraws through refreshUserInfo. onResume redraws directly while the tab is
 * visible. onClick routes each tapped entry to a handler that logs an analytics event before
 * navigating.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.partner.DaogouPartnerInfoFragment;
import cn.drabevex.dailycoupon.partner.DaogouPartnerUtils;
import cn.drabevex.dailycoupon.ui.goods.GoodsBrowsingHistoryActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.HexTransformatUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.MarketUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

public class UserMineFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    {
        // put runs from the instance initializer, so it happens on every construction, before any
        // lifecycle callback such as onViewCreated.
        put("showUserVip", "1");
    }

    /**
     * Null until onViewCreated assigns it; onActivityResult checks for that before using it.
     */
    private RefreshLayout mRefreshLayout;
    /**
     * "1" lets the VIP entry show and lets its click handlers act. It is read from the arguments
     * in onViewCreated, with "" as the default.
     */
    protected String showUserVip;
    /**
     * Passed on to UserVipInfoActivity as the extra "canExchangeVip=<value>". When the arguments
     * lack it, it falls back to the remote config value user_vip_exchange_enable.
     */
    protected String canExchangeVip;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_mine_fragment, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showUserVip = BundleUtils.getExtra(getArguments(), "showUserVip", "");
        canExchangeVip = BundleUtils.getExtra(getArguments(), "canExchangeVip", ConfigUtils.getConfig(activity, "user_vip_exchange_enable"));
        // Writes the flag to preferences under user_user_vip each time the view is created, so the
        // latest arguments win.
        PreferencesUtils.set(activity, "user_user_vip", showUserVip);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);

        ViewFindUtils.setOnClickListener(view, R.id.user_mine_user_info, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_daogou_partner_join_partner, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_daogou_browsing_history, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_vip_get_tip, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_notification, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_feedback, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_haoping, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_setting, this);

        // Both partner entries need showDaogouPartner "1" in preferences and store verify off.
        // refreshUserInfo sets the join entry's visibility again from the partner state.
        ViewFindUtils.setVisible(view, R.id.user_mine_daogou_partner_join_partner, !EasyPreferences.isStoreVerify(activity) && TextUtils.equals(PreferencesUtils.get(activity, "showDaogouPartner", ""), "1"));
        ViewFindUtils.setVisible(view, R.id.user_mine_daogou_browsing_history, !EasyPreferences.isStoreVerify(activity) && TextUtils.equals(PreferencesUtils.get(activity, "showDaogouPartner", ""), "1"));
        ViewFindUtils.setVisible(view, R.id.user_mine_vip_get_tip, !EasyPreferences.isStoreVerify(activity) && TextUtils.equals(showUserVip, "1"));
        // The notification entry depends only on the show_user_mine_notification preference, and
        // feedback only on having a push device token; neither looks at store verify.
        ViewFindUtils.setVisible(view, R.id.user_mine_notification, TextUtils.equals(PreferencesUtils.get(activity, "show_user_mine_notification", ""), "1"));
        ViewFindUtils.setVisible(view, R.id.user_mine_feedback, !TextUtils.isEmpty(PushAgentUtils.getDeviceToken(activity)));
        // The store-rating entry shows only when remote config setting_haoping_layout_visible is
        // "1" and store verify is off.
        ViewFindUtils.setVisible(view, R.id.user_mine_haoping, !EasyPreferences.isStoreVerify(activity) && TextUtils.equals(ConfigUtils.getConfig(activity, "setting_haoping_layout_visible"), "1"));
        
        // A VIP user gets the VIP entry even when the check above hid it. Its click handler still
        // returns early unless showUserVip is "1" and store verify is off.
        if (UserBaseUtils.isVip(activity)) {
            ViewFindUtils.setVisible(view, R.id.user_mine_vip_get_tip, true);
        }

        // The listener empties the banner container. It looks up that container in the view passed
        // to onViewCreated, which the anonymous class captures.
        UserSmallBannerUtils.addUserSmallBannerLayout(activity, R.id.user_mine_banner_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout bannerLayout = ViewFindUtils.getView(view, R.id.user_mine_banner_layout);
                if (bannerLayout != null) {
                    bannerLayout.removeAllViews();
                }
            }
        });

        if (TextUtils.equals(PreferencesUtils.get(activity, "showDaogouPartner", ""), "1")) {
            // The partner info fragment is attached at once with commitNowAllowingStateLoss;
            // refreshUserInfo later shows or hides its container by partner state.
            getChildFragmentManager().beginTransaction().replace(R.id.user_mine_daogou_partner_info_layout, new DaogouPartnerInfoFragment()).commitNowAllowingStateLoss();
        }

        setThemeColor(R.id.user_mine_user_info);
        // DimenUtils.dp2px turns 5dp into pixels for the current screen density before it is
        // handed over with the list of entry IDs.
        setViewBackground(true, DimenUtils.dp2px(activity, 5f), R.id.user_mine_daogou_partner_join_partner, R.id.user_mine_daogou_browsing_history, R.id.user_mine_vip_get_tip, R.id.user_mine_notification, R.id.user_mine_feedback, R.id.user_mine_haoping, R.id.user_mine_setting);
        setViewTextColor(R.id.user_mine_daogou_partner_join_partner, R.id.user_mine_daogou_browsing_history, R.id.user_mine_vip_get_tip, R.id.user_mine_notification, R.id.user_mine_feedback, R.id.user_mine_haoping, R.id.user_mine_setting);
    }

    public void onResume() {
        super.onResume();
        // Redraws from the stored user only while the fragment is marked visible to the user; no
        // network call is made here.
        if (getUserVisibleHint()) {
            refreshUserInfo();
        }
    }

    public void onPause() {
        super.onPause();
        // Clears a spinner left running by a pull or an activity result when the fragment leaves
        // the foreground.
        mRefreshLayout.setRefreshing(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result, whatever its request and result codes, shows the spinner and starts
        // a token login. The layout is null when no view has been created yet.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    public void onEventMainThread() {
        // Runs from the token-login callback, which can arrive after the fragment is detached; it
        // returns early in that case before touching any views.
        if (!this.isAdded()) {
            return;
        }
        mRefreshLayout.setRefreshing(false);
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        // With a cached user the header shows that user's data. With none, every header field is
        // reset to its default, so nothing from an earlier user stays on screen.
        UserBase userBase = UserBaseUtils.getCurUser(activity, false);
        if (userBase != null) {
            ViewFindUtils.setImageUrl(view, R.id.user_mine_avatar, activity, userBase.getAvatar(), R.drawable.avatar_default, true);
            ViewFindUtils.setText(view, R.id.user_mine_nick_name, userBase.getNickName());
            
            ViewFindUtils.setVisibility(view, R.id.user_mine_user_type, View.VISIBLE);
            ViewFindUtils.setBackgroundRes(view, R.id.user_mine_user_type, UserBaseUtils.getUserTypeDrawableId(activity, userBase));
            ViewFindUtils.setText(view, R.id.user_mine_user_type, UserBaseUtils.getUserTypeStringId(activity, userBase));

            // The employee badge is visible only for employee types above 10; its drawable and
            // text are still set either way.
            ViewFindUtils.setVisible(view, R.id.user_mine_employee_type, userBase.getEmployeeType() > 10);
            ViewFindUtils.setBackgroundRes(view, R.id.user_mine_employee_type, UserBaseUtils.getEmployeeTypeDrawableId(activity, userBase));
            ViewFindUtils.setText(view, R.id.user_mine_employee_type, UserBaseUtils.getEmployeeTypeStringId(activity, userBase));

            // For example, user ID 1024 shows as "ID: 1024".
            ViewFindUtils.setText(view, R.id.user_mine_user_id, "ID: " + userBase.getUserId());
        } else {
            ViewFindUtils.setImageUrl(view, R.id.user_mine_avatar, activity, "", R.drawable.avatar_default, true);
            ViewFindUtils.setText(view, R.id.user_mine_nick_name, R.string.user_type_0);
            
            ViewFindUtils.setVisibility(view, R.id.user_mine_user_type, View.GONE);
            ViewFindUtils.setBackgroundRes(view, R.id.user_mine_user_type, R.drawable.user_type_10);
            ViewFindUtils.setText(view, R.id.user_mine_user_type, "");

            ViewFindUtils.setVisibility(view, R.id.user_mine_employee_type, View.GONE);
            ViewFindUtils.setBackgroundRes(view, R.id.user_mine_employee_type, R.drawable.user_type_10);
            ViewFindUtils.setText(view, R.id.user_mine_employee_type, "");
            ViewFindUtils.setText(view, R.id.user_mine_user_id, "");
        }
        
        // Partner views need showDaogouPartner "1". The state then picks which ones show: 30 shows
        // only the info layout, 10 shows only the join entry with the apply label, and exactly 20
        // shows both, with the join entry labelled daogou_partner_info_auth.
        int partnerState = DaogouPartnerUtils.partnerState(activity);
        if (TextUtils.equals(PreferencesUtils.get(activity, "showDaogouPartner", ""), "1") && partnerState >= 20) {
            ViewFindUtils.setVisibility(view, R.id.user_mine_daogou_partner_info_layout, View.VISIBLE);
        } else {
            ViewFindUtils.setVisibility(view, R.id.user_mine_daogou_partner_info_layout, View.GONE);
        }

        // The join entry's visibility set here overrides the one chosen in onViewCreated, and its
        // text is cleared whenever it is hidden.
        if (TextUtils.equals(PreferencesUtils.get(activity, "showDaogouPartner", ""), "1") && partnerState <= 20) {
            ViewFindUtils.setVisibility(view, R.id.user_mine_daogou_partner_join_partner, View.VISIBLE);
            ViewFindUtils.setText(view, R.id.user_mine_daogou_partner_join_partner, partnerState == 20 ? R.string.daogou_partner_info_auth : R.string.daogou_partner_info_apply);
        } else {
            ViewFindUtils.setVisibility(view, R.id.user_mine_daogou_partner_join_partner, View.GONE);
            ViewFindUtils.setText(view, R.id.user_mine_daogou_partner_join_partner, "");
        }

        // Only VIP users get the VIP entry's label changed here; for others it keeps the text it
        // already has.
        if (UserBaseUtils.isVip(userBase)) {
            ViewFindUtils.setText(view, R.id.user_mine_vip_get_tip, R.string.user_vip_title);
        }
    }

    public void onRefresh() {
        // Returns without a request once the host activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        // A failed token login stops the refresh spinner.
        UserBaseHttpClient.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                // The response body is not read; onEventMainThread stops the spinner and redraws
                // through refreshUserInfo.
                onEventMainThread();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void onMineUserInfoClick(View view) {
        // Nothing is logged or opened when no user is signed in.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (UserBaseUtils.getCurUser(activity) != null) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_USER_INFO");
            activity.startActivity(new Intent(activity, UserBaseInfoActivity.class));
        }
    }

    public void onMineUserTypeClick(View view) {
        // Same gate, event flow and destination as onMineGetVipClick, differing only in the
        // analytics label.
        if (EasyPreferences.isStoreVerify(activity) || !TextUtils.equals(showUserVip, "1")) {
            return;
        }
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_USER_VIP");
        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "canExchangeVip=" + canExchangeVip);
    }

    public void onMinePartnerTypeClick(View view) {
        if (UserBaseUtils.getCurUser(activity) != null) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_PARTNER_TYPE");
            // This URL is built by EasyHttp.url from the relative path /daogou/partner. The join
            // and notification entries instead append their paths to EasyPreferences.getServerUrl.
            EasyTypeAction.startAction(activity, activity.getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
    }

    public void onMineCodeCopyClick(View view) {
        if (UserBaseUtils.getCurUser(activity) != null) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_CODE_COPY");
            // The user ID must parse as an int, or Integer.parseInt throws NumberFormatException.
            // The hex10To26 result is upper-cased with Locale.US so the mapping does not change
            // with the device language.
            ClipboardUtils.copyToClipboard(activity, "" + HexTransformatUtils.hex10To26(Integer.parseInt(UserBaseUtils.getCurUser(activity).getUserId())).toUpperCase(Locale.US), new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int status, CharSequence data) {
                    // The success toast appears only for status 1 with non-empty copied data; any
                    // other outcome is silent.
                    if (status == 1 && !TextUtils.isEmpty(data)) {
                        ToastUtils.show(activity, R.string.social_copy_success);
                    }
                }
            });
        }
    }

    public void onJoinPartnerClick(View view) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_JOIN_PARTNER");
        // Opens the apply page without checking for a signed-in user.
        EasyTypeAction.startAction(activity, activity.getString(R.string.daogou_partner_info_apply), "url", EasyPreferences.getServerUrl(activity) + "/daogou/partnerApply");
    }

    public void onMineGetVipClick(View view) {
        // Returns early during store verify or when showUserVip is not "1", even for VIP users
        // whose entry was made visible.
        if (EasyPreferences.isStoreVerify(activity) || !TextUtils.equals(showUserVip, "1")) {
            return;
        }
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_GET_VIP");

        // The extra is a single key=value string; for example, canExchangeVip "1" becomes
        // "canExchangeVip=1".
        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "canExchangeVip=" + canExchangeVip);
    }

    public void onBrowsingHistoryClick(View view) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_BROWSING_HISTORY");
        startActivity(new Intent(activity, GoodsBrowsingHistoryActivity.class));
    }

    public void onNotificationClick(View view) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_NOTIFICATION");
        EasyTypeAction.startAction(activity, "", "url", EasyPreferences.getServerUrl(activity) + "/notification/list");
    }

    public void onFeedbackClick(View view) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_FEEDBACK");
        // The feedback screen is opened by class name through EasyTypeAction, with the extra
        // string custom=from_user_mine_activity.
        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_mine_activity");
    }

    public void onHaopingClick(View view) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_HAOPING");
        MarketUtils.openAppDetail(activity);
    }

    public void onSettingClick(View view) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_SETTING");
        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.easyandroid.ui.EasySettingActivity", "");
    }

    @Override
    public void onClick(View view) {
        // One fast-click check for every entry; the user info entry is checked inside
        // onMineUserInfoClick.
        if (view.getId() != R.id.user_mine_user_info && ClickUtils.isFastClick()) {
            return;
        }

        // These are separate ifs rather than else-if. Each resource ID is distinct, so at most one
        // handler runs per click.
        if (view.getId() == R.id.user_mine_user_info) {
            onMineUserInfoClick(view);
        }
        if (view.getId() == R.id.user_mine_daogou_partner_join_partner) {
            onJoinPartnerClick(view);
        }
        if (view.getId() == R.id.user_mine_daogou_browsing_history) {
            onBrowsingHistoryClick(view);
        }
        if (view.getId() == R.id.user_mine_vip_get_tip) {
            onMineGetVipClick(view);
        }
        if (view.getId() == R.id.user_mine_notification) {
            onNotificationClick(view);
        }
        if (view.getId() == R.id.user_mine_feedback) {
            onFeedbackClick(view);
        }
        if (view.getId() == R.id.user_mine_haoping) {
            onHaopingClick(view);
        }
        if (view.getId() == R.id.user_mine_setting) {
            onSettingClick(view);
        }
    }
}
