/*
 * Settings screen that wires rows for account settings, update checks, cache clearing, sharing,
 * rating, feedback, about and font size. onCreate shows or hides each row based on manifest
 * metadata, string flags and login state. It also attaches listeners to three switches; the
 * personal-recommendation and clipboard switches persist their state in preferences, while the
 * push switch follows the system notification permission. onClick dispatches each row by view id
 * behind a fast-click guard. onResume re-syncs the push switch and the account row, because both
 * can change while the user is in system settings or the account screen. onLogoutResult ends the
 * session and closes the screen with result code 20053.
 */
package com.dalviria.easyandroid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import cn.drabevex.adplus.AdPlusHttpClient;
import cn.drabevex.android.R;
import cn.drabevex.android.autoupdate.AutoUpdateHelper;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlHelper;
import cn.drabevex.android.user.UserAccountSettingActivity;
import cn.drabevex.android.user.UserHelper;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.EasyUrlConfig;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.http.data.ObjectResponse;
import com.dalviria.easyandroid.utils.AppConfig;
import com.dalviria.easyandroid.utils.ClickGuard;
import com.dalviria.easyandroid.utils.EasyPreference;
import com.dalviria.easyandroid.utils.NetworkUtils;
import com.dalviria.easyandroid.utils.ToastUtils;
import com.dalviria.easyandroid.utils.file.FileUtils;
import com.dalviria.easyandroid.utils.image.ImageUtils;
import com.dalviria.easyandroid.utils.qrcode.QrCodeUtils;
import com.dalviria.easyandroid.utils.system.AppInfoUtils;
import com.dalviria.easyandroid.utils.system.ClipboardHelper;
import com.dalviria.easyandroid.utils.system.NotificationHelper;
import com.dalviria.easyandroid.utils.system.RatingHelper;
import com.dalviria.easyandroid.util.res.ResourceUtil;
import com.dalviria.easyandroid.util.umeng.AnalyticsHelper;
import com.dalviria.easyandroid.util.umeng.CustomActionHandler;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EasySettingActivity extends EasyActivity implements View.OnClickListener{

    /**
     * Holds no stored value of its own: its checked state is reset from the system notification
     * permission on every onResume.
     */
    SwitchCompat pushSwitch;
    /**
     * Mirrors the "personal_recommend_switch" int preference, where 1 means on and 0 off, with 1
     * as the default when nothing is saved.
     */
    SwitchCompat personalRecommendSwitch;
    /**
     * Mirrors the "goods_search_clipboard_dialog_enable" setting together with ClipboardHelper's
     * clipboard mode.
     */
    SwitchCompat clipboardDialogSwitch;

    /**
     * 账号退出和注销结果回调
     */
    public void onLogoutResult(JsonObject result){
        // The loading dialog is dismissed first so it does not outlive the screen. The result is
        // set before finish() so the calling activity receives 20053.
        LoadingDialogFragment.dismissLoading(this);
        AnalyticsHelper.signOff();
        UserHelper.clearUser(this);
        setResult(20053);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UmengHelper, including requests this screen did not start
        // itself, such as the 1234 request that opens app settings.
        UmengHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Drops a click that arrives too soon after the previous one, so a double tap cannot open
        // two screens or start two share requests.
        if(ClickGuard.isFastClick()){
            return;
        }
        if(v.getId() == R.id.setting_account_setting){
            AnalyticsHelper.onEvent(this, "SETTING_ITEM_CLICK", "账号设置");
            Intent intent = new Intent(this, UserAccountSettingActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.setting_check_update){
            AnalyticsHelper.onEvent(this, "SETTING_ITEM_CLICK", "检查更新");
            // The update check runs only when a network is connected; otherwise only the
            // no-network toast is shown.
            if(NetworkUtils.isConnected(this)) {
                ToastUtils.show(this, R.string.tips_check_update_begin);
                AutoUpdateHelper.checkUpdate(this, true);
            }else{
                ToastUtils.show(this, R.string.tips_no_network);
            }
        }else if(v.getId() == R.id.setting_clear_cache) {
            AnalyticsHelper.onEvent(this, "SETTING_ITEM_CLICK", "清除缓存");
            // Observable.just(1) only carries a single item so that the map step runs the cache
            // clearing on the io scheduler; the toast is posted back on the main thread. The -1
            // argument is passed to FileUtils.clearCache unchanged.
            Observable.just(1).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) throws Throwable {
                    FileUtils.clearCache(EasySettingActivity.this, FileUtils.getCacheDir(EasySettingActivity.this), -1);
                    return 1;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    ToastUtils.show(EasySettingActivity.this, R.string.tips_cache_clear_finish);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    ToastUtils.show(EasySettingActivity.this, R.string.tips_cache_clear_finish);
                }
            });
        }else if(v.getId() == R.id.setting_share) {
            AnalyticsHelper.onEvent(this, "SETTING_ITEM_CLICK", "分享好友");
            // The loading dialog stays up while the share URL is shortened asynchronously; the
            // callback dismisses it before doing anything else.
            LoadingDialogFragment.newInstance().text(R.string.tips_waiting).showIn(this);
            ShortUrlHelper.shorten(this, UmengHelper.getShareUrl(this), new Consumer<ObjectResponse<ShortUrl>>() {

                @Override
                public void accept(ObjectResponse<ShortUrl> shortUrlObjectResponse) throws Throwable {
                    LoadingDialogFragment.dismissLoading(EasySettingActivity.this);
                    // Falls back to the long URL and switches to the short one only when the
                    // response code is 0, so a failed shortening still shares a working link.
                    String shareUrl = shortUrlObjectResponse.data.getLongUrl();
                    if(shortUrlObjectResponse.code == 0) {
                        shareUrl = shortUrlObjectResponse.data.getShortUrl();
                    }
                    String title = UmengHelper.getShareTitle(EasySettingActivity.this);
                    String text = UmengHelper.getShareText(EasySettingActivity.this);
                    // The drawable is looked up by name at runtime. If "share_image" exists (id >
                    // 0), it is decoded at most screen-sized, the QR code for shareUrl is drawn
                    // with it, and the result is shared as a bitmap; otherwise the share goes out
                    // with an empty image URL.
                    if(ResourceUtil.getDrawableId(EasySettingActivity.this, "share_image") > 0){
                        Bitmap bitmap = QrCodeUtils.createQrCodeBitmap(EasySettingActivity.this, "", shareUrl, ImageUtils.decodeSampledBitmap(EasySettingActivity.this, ResourceUtil.getDrawableId(EasySettingActivity.this, "share_image"), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
                        UmengHelper.shareWithBitmap(EasySettingActivity.this, title, text, shareUrl, bitmap, null, null, null);
                    }else {
                        UmengHelper.shareWithImageUrl(EasySettingActivity.this, title, text, shareUrl, "", null, null, null);
                    }

                }
            });
        }else if(v.getId() == R.id.setting_haoping){
            AnalyticsHelper.onEvent(this, "SETTING_ITEM_CLICK", "给个好评");
            RatingHelper.goToMarket(this);
        }else if(v.getId() == R.id.setting_feedback){
            AnalyticsHelper.onEvent(this, "SETTING_ITEM_CLICK", "意见反馈");
            // Opens the feedback screen by class name through EasyTypeAction and passes
            // "custom=from_setting_activity" as its parameter.
            EasyTypeAction.startAction(this, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_setting_activity");
        }else if(v.getId() == R.id.setting_about){
            AnalyticsHelper.onEvent(this, "SETTING_ITEM_CLICK", "关于我们");
            EasyTypeAction.startAction(this, "", "class", "com.dalviria.easyandroid.ui.EasyAboutActivity", "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // The title bar is optional in the layout, so it is configured only when found.
        TitleBar titleBar = (TitleBar) ViewBinder.findView(this, R.id.titlebar);
        if(titleBar != null){
            titleBar.setTitle(R.string.setting_activity);
            titleBar.addLeftItemWithDefaults(new TitleBar.BackItem(this));
        }

        ViewBinder.setOnClickListener(this, R.id.setting_account_setting, this);
        ViewBinder.setOnClickListener(this, R.id.setting_check_update, this);
        ViewBinder.setOnClickListener(this, R.id.setting_clear_cache, this);
        ViewBinder.setOnClickListener(this, R.id.setting_feedback, this);
        ViewBinder.setOnClickListener(this, R.id.setting_haoping, this);
        ViewBinder.setOnClickListener(this, R.id.setting_share, this);
        ViewBinder.setOnClickListener(this, R.id.setting_about, this);
        // The account row shows only while a user is logged in; onResume re-checks this.
        ViewBinder.setVisible(this, R.id.setting_account_setting, UserHelper.getUser(this, false) != null);
        // Both push rows appear only when the manifest has a non-empty UMENG_MESSAGE_SECRET and
        // the layout flag string equals "1"; both conditions are needed.
        ViewBinder.setVisible(this, R.id.setting_push_switch, !TextUtils.isEmpty(AppInfoUtils.getMetaData(this, "UMENG_MESSAGE_SECRET")) && TextUtils.equals(getString(R.string.setting_push_switch_layout_visible), "1"));
        ViewBinder.setVisible(this, R.id.setting_push_personal_recommend_switch, !TextUtils.isEmpty(AppInfoUtils.getMetaData(this, "UMENG_MESSAGE_SECRET")) && TextUtils.equals(getString(R.string.setting_push_switch_layout_visible), "1"));
        // Visibility here depends only on its string resource flag being exactly "1".
        ViewBinder.setVisible(this, R.id.setting_goods_search_clipboard_dialog_switch, TextUtils.equals(getString(R.string.setting_goods_search_clipboard_dialog_switch_layout_visible), "1"));
        ViewBinder.setVisible(this, R.id.setting_feedback, !TextUtils.isEmpty(CustomActionHandler.getFeedbackAppKey(this)));
        ViewBinder.setVisible(this, R.id.setting_haoping, !EasyUrlConfig.isRatingHidden(this));
        // For the "google" channel (compared case-insensitively) the update row is hidden
        // entirely.
        if("google".equalsIgnoreCase(AppInfoUtils.getMetaData(this, "UMENG_CHANNEL"))){
            ViewBinder.setVisibility(this, R.id.setting_check_update, View.GONE);
        }

        pushSwitch = ViewBinder.findView(this, R.id.setting_push_switch);
        // The switch changes push state directly only when the system permission already agrees
        // with it. Otherwise it opens app settings with request 1234 and lets onResume set the
        // switch back to the real permission. For example, with notifications enabled, turning the
        // switch off opens settings and does not call disablePush.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(NotificationHelper.isNotificationEnabled(EasySettingActivity.this, EasySettingActivity.this.getPackageName())) {
                        CustomActionHandler.enablePush(getApplicationContext(), null);
                    }else{
                        PermissionHelper.openAppSettings(EasySettingActivity.this, 1234);
                    }
                }else{
                    if(!NotificationHelper.isNotificationEnabled(EasySettingActivity.this, EasySettingActivity.this.getPackageName())) {
                        CustomActionHandler.disablePush(getApplicationContext(), null);
                    }else{
                        PermissionHelper.openAppSettings(EasySettingActivity.this, 1234);
                    }
                }
            }
        });

        // The listener is attached before the saved state is applied, so applying it below can
        // already run this listener.
        personalRecommendSwitch = ViewBinder.findView(this, R.id.setting_push_personal_recommend_switch);
        personalRecommendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written before the server request, so the local choice is kept
                // whatever the reply; the callback writes the same value again.
                EasyPreference.putInt(EasySettingActivity.this, "personal_recommend_switch", isChecked?1:0);
                AdPlusHttpClient.rewardPersonalRecommend(EasySettingActivity.this, isChecked?1:0, new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        EasyPreference.putInt(EasySettingActivity.this, "personal_recommend_switch", isChecked?1:0);
                    }
                });
            }
        });
        // If the saved value differs from the layout's initial state, this setChecked fires the
        // listener above, which rewrites the preference and calls rewardPersonalRecommend.
        personalRecommendSwitch.setChecked(EasyPreference.getInt(this, "personal_recommend_switch", 1) == 1);

        clipboardDialogSwitch = ViewBinder.findView(this, R.id.setting_goods_search_clipboard_dialog_switch);
        clipboardDialogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Turning the switch on defers to ClipboardHelper's prompt, which stores the
                    // chosen mode i. For any i other than 1, setChecked(false) fires this listener
                    // again with false, which overwrites the stored value with "0" and sets mode
                    // 0. For example, i=2 ends as "0" with mode 0.
                    ClipboardHelper.requestClipboardSetting(EasySettingActivity.this, new ClipboardHelper.ClipboardCallback<CharSequence>() {
                        @Override
                        public void onResult(int i, CharSequence charSequence) {
                            EasyPreference.putString(EasySettingActivity.this, "goods_search_clipboard_dialog_enable", ""+i);
                            ClipboardHelper.setClipboardMode(EasySettingActivity.this, i);
                            clipboardDialogSwitch.setChecked(i == 1);
                        }
                    });
                }else {
                    // Turning the switch off stores "0" and sets clipboard mode 0 without any
                    // prompt.
                    EasyPreference.putString(EasySettingActivity.this, "goods_search_clipboard_dialog_enable", "0");
                    ClipboardHelper.setClipboardMode(EasySettingActivity.this, 0);
                }
            }
        });
        // The initial state is read through AppConfig rather than EasyPreference and is checked
        // only when the value is "1" and the clipboard mode is nonzero. Because the listener is
        // already attached, restoring a checked state runs the enable path and its prompt.
        clipboardDialogSwitch.setChecked(TextUtils.equals(AppConfig.get(this, "goods_search_clipboard_dialog_enable"), "1") && ClipboardHelper.getClipboardMode(this) != 0);

        ViewBinder.setOnClickListener(this, R.id.setting_font_scale_layout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list order matters: index which selects both the label and the resource
                // named "setting_font_scale_value_" plus which. For example, which=2 reads
                // setting_font_scale_value_2, so each of the five labels needs a matching value
                // string.
                List<Object> fontScales = new ArrayList<>();
                fontScales.add(getResources().getString(R.string.setting_font_scale_0));
                fontScales.add(getResources().getString(R.string.setting_font_scale_1));
                fontScales.add(getResources().getString(R.string.setting_font_scale_2));
                fontScales.add(getResources().getString(R.string.setting_font_scale_3));
                fontScales.add(getResources().getString(R.string.setting_font_scale_4));
                new EasyAlertDialogFragment().setTitleResId(R.string.setting_font_scale)
                        .setItems(fontScales, new EasyAlertDialogFragment.EasyButtonListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                                ViewBinder.setText(EasySettingActivity.this, R.id.setting_font_scale, ""+fontScales.get(which));
                                EasyPreference.putString(EasySettingActivity.this, "font_scale_name", ""+fontScales.get(which));
                                EasyPreference.putString(EasySettingActivity.this, "font_scale_value", EasySettingActivity.this.getString(ResourceUtil.getStringId(EasySettingActivity.this, "setting_font_scale_value_"+which)));
                                // After saving the font scale name and value, this sets the
                                // "restart_app" flag to 1 and closes the screen.
                                EasyPreference.putInt(EasySettingActivity.this, "restart_app", 1);
                                EasySettingActivity.this.finish();
                            }
                        })
                        .showIn(EasySettingActivity.this);
            }
        });
        // Restores the label of the last chosen font scale, or shows an empty label if none was
        // saved.
        ViewBinder.setText(this, R.id.setting_font_scale, EasyPreference.getString(this, "font_scale_name", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever UmengHelper holds for this activity, such as state left from the share
        // flow.
        UmengHelper.release(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pushSwitch != null){
            // Runs after the user returns from the app settings opened by the push switch. If the
            // permission changed, setChecked fires the switch listener with a matching value, so
            // enablePush or disablePush is called.
            pushSwitch.setChecked(NotificationHelper.isNotificationEnabled(this, this.getPackageName()));
        }
        // The user may have logged out in the account settings screen, so the account row's
        // visibility is evaluated again.
        ViewBinder.setVisible(this, R.id.setting_account_setting, UserHelper.getUser(this, false) != null);
    }
}
