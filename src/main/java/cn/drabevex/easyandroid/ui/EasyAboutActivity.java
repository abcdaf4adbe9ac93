/*
 * Builds an About screen whose rows are filled from configuration values, and hides rows whose
 * value is blank. Tapping a row opens a page, dials, copies text or opens a social app. onCreate
 * fills the rows through the local setText helper, which also makes each shown row clickable. All
 * row taps go through the single onClick dispatcher. The title bar's right action opens a menu of
 * push and token actions. The Google channel hides the regional rows and shows a consent entry
 * only when the consent check says consent is required. Social callbacks are forwarded in
 * onActivityResult and released in onDestroy.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.ump.GoogleUmpUtils;
import cn.drabevex.android.R;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.huawei.HuaweiPushUtils;
import cn.drabevex.easyandroid.oppo.OppoPushUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.share.ShareUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.LanguageUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.android.ump.ConsentInformation;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * About screen that also acts as its own click listener for every tappable row, so onClick must
 * tell rows apart by view id.
 */
public class EasyAboutActivity extends EasyActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        if(titleBar != null){
            titleBar.setTitle(R.string.setting_about);
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
            // The right title-bar action has an empty label and opens a menu of push and token
            // tools.
            titleBar.setRightAction(new TitleBar.AbstractAction("") {
                @Override
                public void performAction(View view) {
                    // The menu is rebuilt on every tap, so optional entries reflect the preference
                    // values stored at that moment.
                    ArrayList<String> list = new ArrayList<>();
                    list.add("复制DeviceToken");
                    // Each optional entry is added only when its stored preference is non-empty,
                    // so the list can hold three to seven items.
                    if(!TextUtils.isEmpty(PreferencesUtils.get(activity, "brand_token", ""))){
                        list.add("复制BrandToken");
                    }
                    list.add("测试推送");
                    list.add("启动推送");
                    if(!TextUtils.isEmpty(PreferencesUtils.get(activity, "social_weixin_accesstoken", ""))){
                        list.add("微信AccessToken");
                    }
                    if(!TextUtils.isEmpty(PreferencesUtils.get(activity, "social_qq_accesstoken", ""))){
                        list.add("QQ AccessToken");
                    }
                    if(!TextUtils.isEmpty(PreferencesUtils.get(activity, "social_sina_accesstoken", ""))){
                        list.add("微博AccessToken");
                    }
                    EasyAlertDialogFragment.newInstance()
                            .items(list, new EasyAlertDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment dialog, int which) {
                                    // Dispatch compares the label text at the chosen index rather
                                    // than the index itself, because the optional entries shift
                                    // positions. The labels are distinct, so at most one of the
                                    // following if-blocks runs.
                                    if(TextUtils.equals(list.get(which), "复制DeviceToken")){
                                        // The copied text is the channel and the device token
                                        // joined by an underscore, e.g. channel "abc" and token
                                        // "xyz" give "abc_xyz".
                                        String channel = ChannelUtils.getChannel(activity);
                                        String deviceToken = PushAgentUtils.getDeviceToken(getApplicationContext());
                                        // Nothing is copied and no toast appears when no device
                                        // token is available yet.
                                        if(!TextUtils.isEmpty(deviceToken)){
                                            ClipboardUtils.copyToClipboard(activity, channel + "_" + deviceToken, new ClipboardUtils.ClipboardListener<CharSequence>() {
                                                @Override
                                                public void onClipboard(int state, CharSequence text) {
                                                    // The toast appears only when the clipboard callback
                                                    // reports state 1 and non-empty text. Any other
                                                    // state is ignored silently.
                                                    if(state == 1 && !TextUtils.isEmpty(text)) {
                                                        ToastUtils.show(activity, "DeviceToken已复制 " + channel + "_" + deviceToken);
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    if(TextUtils.equals(list.get(which), "复制BrandToken")){
                                        String channel = ChannelUtils.getChannel(activity);
                                        // The token is read again here, because the stored value
                                        // may have been cleared after the menu was built.
                                        String token = PreferencesUtils.get(activity, "brand_token", "");
                                        if(!TextUtils.isEmpty(token)){
                                            ClipboardUtils.copyToClipboard(activity, channel + "_" + token, new ClipboardUtils.ClipboardListener<CharSequence>() {
                                                @Override
                                                public void onClipboard(int state, CharSequence text) {
                                                    if(state == 1 && !TextUtils.isEmpty(text)) {
                                                        ToastUtils.show(activity, "BrandToken已复制 " + channel + "_" + token);
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    if(TextUtils.equals(list.get(which), "测试推送")){
                                        // The test push is addressed to this device's own token,
                                        // so it can only be sent after push registration has
                                        // produced a token.
                                        String deviceToken = PushAgentUtils.getDeviceToken(getApplicationContext());
                                        if(!TextUtils.isEmpty(deviceToken)){
                                            // The notification is requested through
                                            // PushHttpClient. The server's reply message is shown
                                            // as a toast, and errors are swallowed by the empty
                                            // error consumer.
                                            PushHttpClient.pushSend(activity, "测试推送", "你收到了一条推送消息", deviceToken, "", "go_app", "", "").observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                                                @Override
                                                public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                                                    ToastUtils.show(activity, easyBaseEvent.message);
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Throwable {

                                                }
                                            });
                                        }
                                    }

                                    if(TextUtils.equals(list.get(which), "启动推送")){
                                        // Push is registered only when notifications are enabled
                                        // for this package. Otherwise the user is sent to the
                                        // app's notification settings.
                                        if(PushNotificationUtils.areNotificationsEnabled(activity, getPackageName())) {
                                            // Registers each push agent, creates the default
                                            // notification channel and the update channel (package
                                            // name plus ".update"), and subscribes to the "brand"
                                            // topic tag.
                                            PushAgentUtils.registerPushAgent(getApplicationContext(), null);
                                            HuaweiPushUtils.registerPushAgent(getApplicationContext());
                                            OppoPushUtils.registerPushAgent(getApplicationContext());
                                            PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName(), getString(R.string.notification_channel_default));
                                            PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName() + ".update", getString(R.string.notification_channel_update));
                                            PushHttpClient.subscribeTopicTags(getApplicationContext(), "brand", null);
                                        }else{
                                            EasyPermission.startAppNotificationSettings(activity, 1234);
                                        }
                                    }

                                    // The social token branches copy the stored preference value
                                    // as it is, without the channel prefix used for the push
                                    // tokens.
                                    if(TextUtils.equals(list.get(which), "微信AccessToken")){
                                        ClipboardUtils.copyToClipboard(activity, PreferencesUtils.get(activity, "social_weixin_accesstoken", ""), new ClipboardUtils.ClipboardListener<CharSequence>() {
                                            @Override
                                            public void onClipboard(int state, CharSequence text) {
                                                if(state == 1 && !TextUtils.isEmpty(text)) {
                                                    ToastUtils.show(activity, R.string.social_copy_success);
                                                }
                                            }
                                        });
                                    }
                                    if(TextUtils.equals(list.get(which), "QQ AccessToken")){
                                        ClipboardUtils.copyToClipboard(activity, PreferencesUtils.get(activity, "social_qq_accesstoken", ""), new ClipboardUtils.ClipboardListener<CharSequence>() {
                                            @Override
                                            public void onClipboard(int state, CharSequence text) {
                                                if(state == 1 && !TextUtils.isEmpty(text)) {
                                                    ToastUtils.show(activity, R.string.social_copy_success);
                                                }
                                            }
                                        });
                                    }
                                    if(TextUtils.equals(list.get(which), "微博AccessToken")){
                                        ClipboardUtils.copyToClipboard(activity, PreferencesUtils.get(activity, "social_sina_accesstoken", ""), new ClipboardUtils.ClipboardListener<CharSequence>() {
                                            @Override
                                            public void onClipboard(int state, CharSequence text) {
                                                if(state == 1 && !TextUtils.isEmpty(text)) {
                                                    ToastUtils.show(activity, R.string.social_copy_success);
                                                }
                                            }
                                        });
                                    }
                                }
                            })
                            .show(activity);
                }
            });
        }

        // Agreement and policy rows get the listener here and again in setText below; setting the
        // same listener twice has no extra effect.
        ViewFindUtils.setOnClickListener(view, R.id.about_agreement, this);
        ViewFindUtils.setOnClickListener(view, R.id.about_policy, this);
        // The version label combines the package version name and the channel, separated by an
        // underscore after a "V " prefix.
        ViewFindUtils.setText(view, R.id.about_app_version, "V " + PackageManagerUtils.getPackageInfo(activity).versionName + "_"  + ChannelUtils.getChannel(activity));
        ViewFindUtils.setOnClickListener(view, R.id.about_filing_number, this);
        // The filing number is wrapped in a Spanny with a colored span, so it stands out from the
        // tip text when setText joins them.
        setText(R.id.about_filing_number, activity.getString(R.string.about_filing_number), new Spanny(ConfigUtils.getConfig(activity, "filing_number"), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color))));
        // Each of these rows is hidden by setText when its configuration value is blank, so the
        // screen only lists the contacts that are configured.
        setText(R.id.about_weixin, getString(R.string.about_weixin_tip), ConfigUtils.getConfig(activity, "weixin_name"));
        setText(R.id.about_weibo, getString(R.string.about_weibo_tip), ConfigUtils.getConfig(activity, "weibo_name"));
        setText(R.id.about_qq_group, getString(R.string.about_qq_group_tip), ConfigUtils.getConfig(activity, "qq_group_number"));
        setText(R.id.about_phone, getString(R.string.about_phone_tip), ConfigUtils.getConfig(activity, "phone_number"));
        setText(R.id.about_website, getString(R.string.about_website_tip), ConfigUtils.getConfig(activity, "url_website"));
        // Agreement and policy values are expected to be URLs, so setText shows only their tip
        // text. onClick later builds the full address with query parameters.
        setText(R.id.about_agreement, getString(R.string.about_agreement),  ConfigUtils.getConfig(activity, "url_agreement"));
        setText(R.id.about_policy, getString(R.string.about_policy),  ConfigUtils.getConfig(activity, "url_policy"));
        ViewFindUtils.setText(view, R.id.about_app_desc, ConfigUtils.getConfig(activity, "about_app_desc"));
        ViewFindUtils.setText(view, R.id.about_company_name, ConfigUtils.getConfig(activity, "about_company_name"));

        // The rounded background and text color are applied to the clickable rows, including any
        // that setText has already hidden.
        setViewBackground(true, DimenUtils.dp2px(activity, 5), R.id.about_weixin, R.id.about_weibo, R.id.about_qq_group, R.id.about_website, R.id.about_phone, R.id.about_agreement, R.id.about_policy);
        setViewTextColor(R.id.about_weixin, R.id.about_weibo, R.id.about_qq_group, R.id.about_website, R.id.about_phone, R.id.about_agreement, R.id.about_policy);

        // The Google channel hides the filing number and the regional contact rows even if they
        // were configured. This runs after setText, so it overrides the visibility chosen there.
        if(ChannelUtils.isChannelGoogle(activity)){
            ViewFindUtils.setVisible(view, R.id.about_filing_number, false);
            ViewFindUtils.setVisible(view, R.id.about_weibo, false);
            ViewFindUtils.setVisible(view, R.id.about_weixin, false);
            ViewFindUtils.setVisible(view, R.id.about_weixin, false);
            ViewFindUtils.setVisible(view, R.id.about_qq_group, false);
            ViewFindUtils.setVisible(view, R.id.about_phone, false);
            // The consent result arrives asynchronously. The gdpr row is shown and made clickable
            // only when the returned status is anything other than NOT_REQUIRED.
            GoogleUmpUtils.requestConsentInfoUpdate(activity, new GoogleUmpUtils.OnConsentInfoUpdateSuccess() {
                @Override
                public void onSuccess(ConsentInformation consentInformation) {
                    if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                        ViewFindUtils.setVisible(view, R.id.about_gdpr, true);
                        ViewFindUtils.setOnClickListener(view, R.id.about_gdpr, EasyAboutActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Fills one row from a tip and a value, or hides it. A blank or whitespace-only value sets the
     * row to GONE and gives it no click listener. A network URL (http or https) shows only the
     * tip, so the address stays out of sight. Any other value shows "tip : value", e.g. tip
     * "Phone" and value "123" give "Phone : 123", or the value alone when the tip is empty.
     */
    public void setText(int id, CharSequence tip, CharSequence content){
        // The value is trimmed only for this emptiness test. The non-URL branch shows the
        // untrimmed content.
        if(!TextUtils.isEmpty(content.toString().trim())){
            if(URLUtil.isNetworkUrl(content.toString())){
                ViewFindUtils.setText(activity, id, TextUtils.isEmpty(tip) ? "" : tip);
            }else{
                ViewFindUtils.setText(activity, id, !TextUtils.isEmpty(tip) ? new Spanny(tip).append(" : ").append(content) : content);
            }
            ViewFindUtils.setOnClickListener(activity, id, this);
        }else{
            ViewFindUtils.setVisibility(activity, id, View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped before any row handler runs, so one tap cannot open a
        // page or app twice.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if(view.getId() == R.id.about_filing_number){
            EasyTypeAction.startAction(activity, "", "url", "https://beian.miit.gov.cn/", "");
        }
        else if(view.getId() == R.id.about_phone){
            // Dials through an action intent built from the configured phone number with a tel:
            // scheme.
            EasyTypeAction.startAction(activity, "", "action", "tel:" + ConfigUtils.getConfig(activity, "phone_number"));
        }
        else if(view.getId() == R.id.about_website){
            // The website is opened with the package name passed as an extra argument, so the
            // destination can tell which app opened it.
            EasyTypeAction.startAction(activity, getString(R.string.about_website_tip), "url", ConfigUtils.getConfig(activity, "url_website"), "pkgname=" + activity.getPackageName());
        }
        else if(view.getId() == R.id.about_agreement){
            // A language containing "zh" gets the agreement URL with only the pkgname parameter.
            // Any other language also gets channel=google and lang=en.
            if(LanguageUtils.getLanguage(activity).contains("zh")){
                EasyTypeAction.startAction(activity, getString(R.string.about_agreement), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_agreement")).param("pkgname", activity.getPackageName()).toString(), "");
            }else{
                EasyTypeAction.startAction(activity, getString(R.string.about_agreement), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_agreement")).param("pkgname", activity.getPackageName()).param("channel", "google").param("lang", "en").toString(), "");
            }
        }
        else if(view.getId() == R.id.about_policy){
            // The policy link follows the same rule: pkgname alone for Chinese, plus channel and
            // lang otherwise.
            if(LanguageUtils.getLanguage(activity).contains("zh")){
                EasyTypeAction.startAction(activity, getString(R.string.about_policy), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_policy")).param("pkgname", activity.getPackageName()).toString(), "");
            }else{
                EasyTypeAction.startAction(activity, getString(R.string.about_policy), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_policy")).param("pkgname", activity.getPackageName()).param("channel", "google").param("lang", "en").toString(), "");
            }
        }
        else if(view.getId() == R.id.about_weixin){
            final String weixin = ConfigUtils.getConfig(activity, "weixin_name");
            // The configured name is copied first. The app is opened only after the clipboard
            // callback confirms a non-empty copy, so the user can paste the name there.
            ClipboardUtils.copyToClipboard(activity, weixin, new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int state, CharSequence text) {
                    if(state == 1 && !TextUtils.isEmpty(text)) {
                        // The toast depends on whether the app could be opened. Success shows the
                        // "copied" tip, and failure shows the "not installed" message.
                        if (ShareUtils.openWeixin(activity, weixin)) {
                            ToastUtils.show(activity, R.string.tips_weixin_copyed);
                        }else{
                            ToastUtils.show(activity, R.string.social_weixin_not_install);
                        }
                    }
                }
            });
        }
        else if(view.getId() == R.id.about_weibo){
            // The profile is opened with a null argument, so the target comes from ShareUtils
            // itself. A false return means the app could not be opened.
            if(!ShareUtils.openWeiboProfileInfo(activity, null)){
                ToastUtils.show(activity, R.string.social_weibo_not_install);
            }
        }
        else if(view.getId() == R.id.about_qq_group){
            if(!ShareUtils.openQQGroupCard(activity, null)){
                ToastUtils.show(activity, R.string.social_qq_not_install);
            }
        }
        else if(view.getId() == R.id.about_gdpr){
            // The consent form can only be reached when the gdpr row was made clickable by the
            // consent check in onCreate.
            GoogleUmpUtils.loadAndShowConsentForm(activity, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to SocialUtils so its login and share callbacks started from this
        // activity receive their outcome.
        SocialUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Social resources tied to this activity are released after the base class has finished
        // its own teardown.
        SocialUtils.release(activity);

    }
}
