/*
 * Partner dashboard screen: on every resume it requests partner info, then either fills the four
 * commission labels and the red-money balance or resets them to zero. Filling needs a successful
 * response with data while DaogouPartnerUtils.partnerState is at least 20. At exactly 20 it may
 * also show a dialog whose positive button starts AliMamaLoginActivity. On the success path the
 * parent fragment's onResume is then invoked. Taps on the tiles and the withdraw button open web
 * pages or an activity, but only for a signed-in user and not during rapid repeat clicks.
 */
package cn.drabevex.dailycoupon.partner;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Serves as the click listener for every area registered in onViewCreated.
 */
public class DaogouPartnerInfoFragment extends EasyFragment implements View.OnClickListener {
    /**
     * Assigned in onViewCreated, which runs before onResume, so the result callback finds them
     * set.
     */
    private TextView todayPreCommissionView;
    private TextView curMonthPreCommission;
    private TextView lastMonthPreCommission;
    private TextView lastMonthPreSettlement;
    /**
     * Shows the cached user's red-money balance rather than a value from the partner response.
     */
    private TextView redMoneyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.daogou_partner_info_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        todayPreCommissionView = ViewFindUtils.findView(view, R.id.daogou_partner_info_today_pre_commission);
        curMonthPreCommission = ViewFindUtils.findView(view, R.id.daogou_partner_info_cur_month_pre_commission);
        lastMonthPreCommission = ViewFindUtils.findView(view, R.id.daogou_partner_info_last_month_pre_commission);
        lastMonthPreSettlement = ViewFindUtils.findView(view, R.id.daogou_partner_info_last_month_pre_settlement);
        redMoneyView = ViewFindUtils.findView(view, R.id.daogou_partner_info_red_money);

        // Builds the withdraw button background from the inherited viewBackground and buttonColor
        // strings, passing 25dp for each of the four corner values. Color.parseColor throws
        // IllegalArgumentException if either string is not a valid color such as #RRGGBB.
        Drawable gd = DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(viewBackground), Color.parseColor(viewBackground),
                Color.parseColor(viewBackground), 0, DimenUtils.dp2px(activity, 2),
                Color.parseColor(buttonColor), Color.parseColor(buttonColor), Color.parseColor(buttonColor), 0, DimenUtils.dp2px(activity, 25), DimenUtils.dp2px(activity, 25), DimenUtils.dp2px(activity, 25), DimenUtils.dp2px(activity, 25));
        ViewFindUtils.setBackground(view, R.id.daogou_partner_info_withdraw, gd);

        // onClick dispatches by comparing v.getId(), so an id registered here without a matching
        // branch there does nothing.
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_withdraw, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_today_pre_commission_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_cur_month_pre_commission_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_last_month_pre_commission_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_last_month_pre_settlement_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_money_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_order_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_fans_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_invite_layout, this);

        // Passes a 5dp value and the three card container ids to the inherited setViewBackground.
        setViewBackground(true, DimenUtils.dp2px(activity, 5), R.id.daogou_partner_info_layout1, R.id.daogou_partner_info_layout2, R.id.daogou_partner_info_layout3);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onResume() {
        super.onResume();
        // Skips the request when the fragment is not attached, since the request uses activity as
        // its Context for both the call and the preference writes.
        if (isAdded()) {
            // The result arrives on the main thread, so the callback can update views directly.
            DaogouPartnerHttpClient.partnerInfo(activity).subscribe(new Consumer<EasyObjectEvent<DaogouPartner>>() {
                @Override
                public void accept(EasyObjectEvent<DaogouPartner> event) throws Throwable {
                    // A nonzero code, null data, or a state below 20 all fall through to the zero
                    // branch.
                    if (event.code == 0 && event.data != null && DaogouPartnerUtils.partnerState(activity) >= 20) {
                        // Amounts are concatenated as doubles, so 12.5 becomes ￥12.5 and 3 becomes
                        // ￥3.0.
                        ViewFindUtils.setText(todayPreCommissionView, -1, "￥" + event.data.getTodayPreCommission());
                        ViewFindUtils.setText(curMonthPreCommission, -1, "￥" + event.data.getCurMonthPreCommission());
                        ViewFindUtils.setText(lastMonthPreCommission, -1, "￥" + event.data.getLastMonthPreCommission());
                        ViewFindUtils.setText(lastMonthPreSettlement, -1, "￥" + event.data.getLastMonthPreSettlement());
                        // The current user is looked up twice; when none is cached the label shows
                        // ￥0.0.
                        ViewFindUtils.setText(redMoneyView, -1, "￥" + (UserBaseUtils.getCurUser(activity, false) != null ? UserBaseUtils.getCurUser(activity, false).getRedMoney() : 0.0d));

                        // The dialog needs a state of exactly 20 and the preference flag still at
                        // 1, its default. This file never changes that flag, so the dialog
                        // reappears on every such resume.
                        if (DaogouPartnerUtils.partnerState(activity) == 20 && PreferencesUtils.get(activity, "show_daogou_partner_relation_apply_dialog", 1) == 1) {
                            // Dismisses any alert already showing so that repeated resumes do not
                            // stack dialogs.
                            EasyAlertDialogFragment.dismissCurrent(activity);
                            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.daogou_partner_relation_dialog_message).positiveButton(R.string.daogou_partner_relation_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(EasyAlertDialogFragment df, int which) {
                                            // Starts the activity by its class name through
                                            // EasyTypeAction, passing an empty title and an empty
                                            // extra argument.
                                            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.alimama.AliMamaLoginActivity", "");
                                        }
                                    }).
                                    negativeButton(R.string.daogou_partner_relation_dialog_cancel, null).show(activity);
                        }

                        // Subscribes this device to the partner push topic with no callback, once
                        // on each successful resume.
                        PushHttpClient.subscribeTopicTags(activity, "partner", null);
                    } else {
                        // In the reset branch, today and the current month show ￥0, while the two
                        // last-month labels show a bare 0.
                        ViewFindUtils.setText(todayPreCommissionView, -1, "￥0");
                        ViewFindUtils.setText(curMonthPreCommission, -1, "￥0");
                        ViewFindUtils.setText(lastMonthPreCommission, -1, "0");
                        ViewFindUtils.setText(lastMonthPreSettlement, -1, "0");
                        ViewFindUtils.setText(redMoneyView, -1, "￥0");
                    }
                    // Only the success consumer reaches this. An error goes to the logging
                    // consumer, and the parent is then not resumed.
                    if (getParentFragment() != null) {
                        getParentFragment().onResume();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // Errors, including a non-numeric commission rate thrown while caching, are
                    // only logged. The labels keep whatever they last showed.
                    LogUtils.e(throwable, throwable.getMessage());
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window of ClickUtils are dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // With no signed-in user, none of the areas navigates anywhere.
        if (UserBaseUtils.getCurUser(activity) == null) {
            return;
        }
        // Each branch turns a server path into an absolute URL with EasyHttp.url and opens it with
        // a localized title. The ids are distinct, so at most one branch fires.
        if (v.getId() == R.id.daogou_partner_info_withdraw) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_withdraw), "url", EasyHttp.url(activity, "/daogou/partnerWithdraw").toString());
        }
        // The four commission tiles and the money tile all open the same partner page.
        if (v.getId() == R.id.daogou_partner_info_today_pre_commission_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_cur_month_pre_commission_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_last_month_pre_commission_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_last_month_pre_settlement_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_money_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
        // The order and fans areas open their own list pages under their own titles.
        if (v.getId() == R.id.daogou_partner_info_order_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_order), "url", EasyHttp.url(activity, "/daogou/partnerOrderList").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_fans_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_fans), "url", EasyHttp.url(activity, "/daogou/partnerFansList").toString());
        }
        // Invite opens an activity by class name instead of a URL.
        if (v.getId() == R.id.daogou_partner_info_invite_layout) {
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.partner.DaogouPartnerInviteActivity", "");
        }
    }
}
