/*
 * Builds an about screen whose rows are filled from AppConfig values, and sends taps on those rows
 * to dial, open-page, copy or launch-app actions. onCreate inflates the layout and sets up the
 * title bar. It then calls bindInfoItem for each contact row, which hides a row with a blank value
 * or labels it and makes this activity its click listener; onClick then dispatches on the tapped
 * view's id. The title bar's right item opens a list dialog whose entries depend on stored
 * preference values and offer token copying and push testing. onActivityResult and onDestroy pass
 * their calls on to UmengHelper.
 */
package com.dalviria.easyandroid.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushApi;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.http.model.BaseResponse;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.helper.AppConfig;
import com.dalviria.easyandroid.helper.ClickGuard;
import com.dalviria.easyandroid.helper.EasyPreference;
import com.dalviria.easyandroid.helper.ToastUtils;
import com.dalviria.easyandroid.helper.social.ShareUtils;
import com.dalviria.easyandroid.helper.system.AppInfoUtils;
import com.dalviria.easyandroid.helper.system.ClipboardHelper;
import com.dalviria.easyandroid.helper.system.NotificationHelper;
import com.dalviria.easyandroid.util.umeng.CustomActionHandler;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * 关于页面
 */
public class EasyAboutActivity extends EasyActivity implements View.OnClickListener {
    public void bindInfoItem(int id, String name, String value) {
        if (!TextUtils.isEmpty(value.trim())) {
            if (URLUtil.isNetworkUrl(value)) {
                ViewBinder.setText(EasyAboutActivity.this, id, TextUtils.isEmpty(name) ? "" : name);
            } else {
                ViewBinder.setText(EasyAboutActivity.this, id, TextUtils.isEmpty(name) ? value : name + " : " + value);
            }
            // The listener is attached here only for rows with a value; onClick tells rows apart
            // by the view id passed as id.
            ViewBinder.setOnClickListener(EasyAboutActivity.this, id, this);
        } else {
            // GONE takes the row out of the layout entirely, so a missing config value leaves no
            // empty gap.
            ViewBinder.setVisible(EasyAboutActivity.this, id, View.GONE);
        }
    }

    /**
     * 由于友盟平台需要回调，所以设置了这个回调的方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on with its raw request and result codes, without filtering by
        // requestCode.
        UmengHelper.onActivityResult(EasyAboutActivity.this, requestCode, resultCode, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        TitleBar titleBar = ViewBinder.findView(this, R.id.titlebar);
        // If the layout has no title bar view, the title, back item and the whole right-item menu
        // are skipped.
        if (titleBar != null) {
            titleBar.setTitle(R.string.setting_about);
            titleBar.addLeftItemWithDefaults(new TitleBar.BackItem(this));
            // The right item has an empty label, and its list is rebuilt on every tap, so tokens
            // stored since the last tap appear at once.
            titleBar.addRightItemWithDefaults(new TitleBar.BaseItem("") {
                @Override
                public void performAction(View view) {
                    // The list is captured by the dialog listener below, which matches entries by
                    // their text, so these labels must stay identical to the strings compared in
                    // onButtonClick.
                    final ArrayList<String> items = new ArrayList<>();
                    items.add("复制DeviceToken");
                    // Optional entries are added only when the matching preference is non-empty,
                    // which shifts the positions of later entries.
                    if (!TextUtils.isEmpty(EasyPreference.getString(EasyAboutActivity.this, "brand_token", ""))) {
                        items.add("复制BrandToken");
                    }
                    items.add("测试推送");
                    items.add("启动推送");
                    if (!TextUtils.isEmpty(EasyPreference.getString(EasyAboutActivity.this, "social_weixin_accesstoken", ""))) {
                        items.add("微信AccessToken");
                    }
                    if (!TextUtils.isEmpty(EasyPreference.getString(EasyAboutActivity.this, "social_qq_accesstoken", ""))) {
                        items.add("QQ AccessToken");
                    }
                    if (!TextUtils.isEmpty(EasyPreference.getString(EasyAboutActivity.this, "social_sina_accesstoken", ""))) {
                        items.add("微博AccessToken");
                    }
                    // which indexes into the same list the array was built from. Because optional
                    // entries move positions, the branches below compare text rather than index;
                    // for example, the test-push entry is at index 1 without a brand token and at
                    // index 2 with one.
                    EasyAlertDialogFragment.newInstance().setItems(items.toArray(new String[items.size()]), new EasyAlertDialogFragment.EasyButtonListener() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            if (TextUtils.equals(items.get(which), "复制DeviceToken")) {
                                // Prefixing "" makes a null metadata value become the text "null"
                                // instead of failing. The copied text is channel_token, for
                                // example "beta_abc123".
                                String channel = "" + AppInfoUtils.getMetaData(EasyAboutActivity.this, "UMENG_CHANNEL");
                                String deviceToken = CustomActionHandler.getDeviceToken(getApplicationContext());
                                if (!TextUtils.isEmpty(deviceToken)) {
                                    ClipboardHelper.copyText(EasyAboutActivity.this, channel + "_" + deviceToken, new ClipboardHelper.ClipboardCallback<CharSequence>() {
                                        @Override
                                        public void onResult(int from, CharSequence result) {
                                            // A toast appears only when the callback reports from
                                            // == 1 with a non-empty result; any other outcome is
                                            // silent.
                                            if (from == 1 && !TextUtils.isEmpty(result)) {
                                                ToastUtils.showText(EasyAboutActivity.this, "DeviceToken已复制 " + channel + "_" + deviceToken);
                                            }
                                        }
                                    });
                                }
                            }
                            if (TextUtils.equals(items.get(which), "复制BrandToken")) {
                                String channel = "" + AppInfoUtils.getMetaData(EasyAboutActivity.this, "UMENG_CHANNEL");
                                // The brand token is read again at tap time, not taken from the
                                // check made when the menu was built.
                                String brandToken = EasyPreference.getString(EasyAboutActivity.this, "brand_token", "");
                                if (!TextUtils.isEmpty(brandToken)) {
                                    ClipboardHelper.copyText(EasyAboutActivity.this, channel + "_" + brandToken, new ClipboardHelper.ClipboardCallback<CharSequence>() {
                                        @Override
                                        public void onResult(int from, CharSequence result) {
                                            if (from == 1 && !TextUtils.isEmpty(result)) {
                                                ToastUtils.showText(EasyAboutActivity.this, "BrandToken已复制 " + channel + "_" + brandToken);
                                            }
                                        }
                                    });
                                }
                            }

                            if (TextUtils.equals(items.get(which), "测试推送")) {
                                String deviceToken = CustomActionHandler.getDeviceToken(getApplicationContext());
                                if (!TextUtils.isEmpty(deviceToken)) {
                                    // Sends a push to this device's own token. On success, the
                                    // message field of the response is shown; the error consumer
                                    // does nothing.
                                    PushApi.sendPush(EasyAboutActivity.this, "测试推送", "你收到了一条推送消息", deviceToken, "", "go_app", "", "").observeToEasyBase().subscribe(new Consumer<BaseResponse>() {
                                        @Override
                                        public void accept(BaseResponse o) throws Throwable {
                                            ToastUtils.showText(EasyAboutActivity.this, o.message);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Throwable {

                                        }
                                    });
                                }
                            }

                            if (TextUtils.equals(items.get(which), "启动推送")) {
                                // Push is started only if notifications are enabled for this
                                // package; otherwise notification permission is requested with
                                // request code 1234.
                                if (NotificationHelper.isNotificationEnabled(EasyAboutActivity.this, EasyAboutActivity.this.getPackageName())) {
                                    CustomActionHandler.startPush(getApplicationContext(), null);
                                } else {
                                    PermissionHelper.requestNotificationPermission(EasyAboutActivity.this, 1234);
                                }
                            }

                            // Social access tokens are copied as stored, with no channel prefix,
                            // and all three share one success string.
                            if (TextUtils.equals(items.get(which), "微信AccessToken")) {
                                ClipboardHelper.copyText(EasyAboutActivity.this, EasyPreference.getString(EasyAboutActivity.this, "social_weixin_accesstoken", ""), new ClipboardHelper.ClipboardCallback<CharSequence>() {
                                    @Override
                                    public void onResult(int from, CharSequence result) {
                                        if (from == 1 && !TextUtils.isEmpty(result)) {
                                            ToastUtils.show(EasyAboutActivity.this, R.string.social_copy_success);
                                        }
                                    }
                                });
                            }
                            if (TextUtils.equals(items.get(which), "QQ AccessToken")) {
                                ClipboardHelper.copyText(EasyAboutActivity.this, EasyPreference.getString(EasyAboutActivity.this, "social_qq_accesstoken", ""), new ClipboardHelper.ClipboardCallback<CharSequence>() {
                                    @Override
                                    public void onResult(int from, CharSequence result) {
                                        if (from == 1 && !TextUtils.isEmpty(result)) {
                                            ToastUtils.show(EasyAboutActivity.this, R.string.social_copy_success);
                                        }
                                    }
                                });
                            }
                            if (TextUtils.equals(items.get(which), "微博AccessToken")) {
                                ClipboardHelper.copyText(EasyAboutActivity.this, EasyPreference.getString(EasyAboutActivity.this, "social_sina_accesstoken", ""), new ClipboardHelper.ClipboardCallback<CharSequence>() {
                                    @Override
                                    public void onResult(int from, CharSequence result) {
                                        if (from == 1 && !TextUtils.isEmpty(result)) {
                                            ToastUtils.show(EasyAboutActivity.this, R.string.social_copy_success);
                                        }
                                    }
                                });
                            }
                        }
                    }).showIn(EasyAboutActivity.this);
                }
            });
        }

        // 点击事件
        ViewBinder.setOnClickListener(EasyAboutActivity.this, R.id.about_agreement, EasyAboutActivity.this);
        // Both rows also get this listener again in bindInfoItem when their URL value is present,
        // and are hidden when it is blank.
        ViewBinder.setOnClickListener(EasyAboutActivity.this, R.id.about_policy, EasyAboutActivity.this);

        // 赋值
        ViewBinder.setText(EasyAboutActivity.this, R.id.about_app_version, "V " + AppInfoUtils.getPackageInfo(EasyAboutActivity.this).versionName + "_" + AppInfoUtils.getMetaData(EasyAboutActivity.this, "UMENG_CHANNEL"));

        // The website, agreement and policy values are used as links in onClick; when they pass
        // isNetworkUrl, their rows show only the label.
        bindInfoItem(R.id.about_weixin, getString(R.string.about_weixin_tip), AppConfig.getValue(EasyAboutActivity.this, "weixin_name"));
        bindInfoItem(R.id.about_weibo, getString(R.string.about_weibo_tip), AppConfig.getValue(EasyAboutActivity.this, "weibo_name"));
        bindInfoItem(R.id.about_qq_group, getString(R.string.about_qq_group_tip), AppConfig.getValue(EasyAboutActivity.this, "qq_group_number"));
        bindInfoItem(R.id.about_phone, getString(R.string.about_phone_tip), AppConfig.getValue(EasyAboutActivity.this, "phone_number"));
        bindInfoItem(R.id.about_website, getString(R.string.about_website_tip), AppConfig.getValue(EasyAboutActivity.this, "url_website"));
        bindInfoItem(R.id.about_agreement, getString(R.string.about_agreement), AppConfig.getValue(EasyAboutActivity.this, "url_agreement"));
        bindInfoItem(R.id.about_policy, getString(R.string.about_policy), AppConfig.getValue(EasyAboutActivity.this, "url_policy"));

        // Unlike the rows above, the description and company name are set directly and never
        // hidden, even when the config value is empty.
        ViewBinder.setText(EasyAboutActivity.this, R.id.about_app_desc, AppConfig.getValue(EasyAboutActivity.this, "about_app_desc"));
        ViewBinder.setText(EasyAboutActivity.this, R.id.about_company_name, AppConfig.getValue(EasyAboutActivity.this, "about_company_name"));
    }

    @Override
    public void onClick(View v) {
        // Repeated taps that ClickGuard reports as too fast are dropped for every row, so one
        // action is not launched twice.
        if (ClickGuard.isFastClick()) {
            return;
        }

        // The action string is "tel:" plus the configured number, for example "tel:4001234567".
        if (v.getId() == R.id.about_phone) {
            // 拨打电话
            EasyTypeAction.startAction(EasyAboutActivity.this, "", "action", "tel:" + AppConfig.getValue(EasyAboutActivity.this, "phone_number"));
        } else if (v.getId() == R.id.about_website) {
            // 打开公司官网
            EasyTypeAction.startAction(EasyAboutActivity.this, getString(R.string.about_website_tip), "url", AppConfig.getValue(EasyAboutActivity.this, "url_website"));
        } else if (v.getId() == R.id.about_agreement) {
            // 打开app使用协议
            EasyTypeAction.startAction(EasyAboutActivity.this, getString(R.string.about_agreement), "url", AppConfig.getValue(EasyAboutActivity.this, "url_agreement"));
        } else if (v.getId() == R.id.about_policy) {
            // 打开隐私政策
            EasyTypeAction.startAction(EasyAboutActivity.this, getString(R.string.about_policy), "url", AppConfig.getValue(EasyAboutActivity.this, "url_policy"));
        } else if (v.getId() == R.id.about_weixin) {
            // 复制到微信
            final String weixinName = AppConfig.getValue(EasyAboutActivity.this, "weixin_name");
            // Weixin is opened only after the callback confirms the copy; the toast then reports
            // whether openWeixin succeeded.
            ClipboardHelper.copyText(EasyAboutActivity.this, weixinName, new ClipboardHelper.ClipboardCallback<CharSequence>() {
                @Override
                public void onResult(int from, CharSequence result) {
                    if (from == 1 && !TextUtils.isEmpty(result)) {
                        if (ShareUtils.openWeixin(EasyAboutActivity.this, weixinName)) {
                            ToastUtils.show(EasyAboutActivity.this, R.string.tips_weixin_copyed);
                        } else {
                            ToastUtils.show(EasyAboutActivity.this, R.string.social_weixin_not_install);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.about_weibo) {
            // 跳转到微博
            if (!ShareUtils.openWeibo(EasyAboutActivity.this, null)) {
                // openWeibo is passed null, not the configured weibo name; when it returns false,
                // a not-installed toast is shown.
                ToastUtils.show(EasyAboutActivity.this, R.string.social_weibo_not_install);
            }
        } else if (v.getId() == R.id.about_qq_group) {
            // 加入QQ群
            if (!ShareUtils.openQQ(EasyAboutActivity.this, null)) {
                // The QQ group number is not passed to openQQ either; the toast appears only when
                // it returns false.
                ToastUtils.show(EasyAboutActivity.this, R.string.social_qq_not_install);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Umeng helper is notified after the base class has finished its own teardown.
        UmengHelper.onDestroy(this);
    }
}
