/*
 * Builds and runs the app's settings screen: onCreate wires every row to a click handler, a switch
 * listener or a color/list dialog, and shows or hides rows based on string config flags, push
 * support and stored preferences. Choices are persisted through PreferencesUtils; appearance
 * choices (theme, button, background colors, font scale) also set restart_app to 1 and close the
 * screen rather than restyling the open views. onResume re-syncs the push switch with the system
 * notification setting, which completes the round trip when the user is sent to system settings.
 * The row taps go through onClick, and share results and cleanup are forwarded to SocialUtils in
 * onActivityResult and onDestroy.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import cn.drabevex.adplus.AdPlusHttpClient;
import cn.drabevex.android.R;
import cn.drabevex.android.autoupdate.AutoUpdateHttpClient;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlUtils;
import cn.drabevex.android.user.UserAccountSettingActivity;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyColorPickDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.huawei.HuaweiPushUtils;
import cn.drabevex.easyandroid.oppo.OppoPushUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.share.ShareUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.MarketUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings activity; it is its own click listener for the plain rows, while switches and color
 * rows get their own anonymous listeners.
 */
public class EasySettingActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Kept as a field so its listener is attached once in onCreate; the row itself is always
     * hidden by onCreate.
     */
    SwitchCompat fullScreenSwitch;
    /**
     * Kept as a field because onResume sets its checked state from the system notification setting
     * on every resume.
     */
    SwitchCompat pushSwitch;
    /**
     * Tracks the personal recommendation preference; its listener both stores the value and sends
     * it with rewardPersonalRecommend.
     */
    SwitchCompat personalRecommendSwitch;
    /**
     * Referenced from inside the clipboard callback, which sets its checked state again once the
     * clipboard answer is known.
     */
    SwitchCompat searchDialogSwitch;

    /**
     * Order matters here: each switch gets its listener before its initial setChecked call, so an
     * initial state that differs from the layout's runs the listener once during creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        // The view and activity references used throughout are inherited from EasyActivity; the
        // title bar is optional, so a layout without it is tolerated.
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        if(titleBar != null){
            titleBar.setTitle(R.string.setting_activity);
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }

        // Only these seven rows route to onClick below; the switch and color rows are wired
        // separately further down.
        ViewFindUtils.setOnClickListener(view, R.id.setting_account_setting, this);
        ViewFindUtils.setOnClickListener(view, R.id.setting_check_update, this);
        ViewFindUtils.setOnClickListener(view, R.id.setting_clear_cache, this);
        ViewFindUtils.setOnClickListener(view, R.id.setting_feedback, this);
        ViewFindUtils.setOnClickListener(view, R.id.setting_haoping, this);
        ViewFindUtils.setOnClickListener(view, R.id.setting_share, this);
        ViewFindUtils.setOnClickListener(view, R.id.setting_about, this);

        // The transparent status bar row is always hidden here, even though its switch is still
        // initialised and wired below.
        ViewFindUtils.setVisible(view, R.id.setting_full_screen_transparent_switch, false);
        // The push row needs all three: config flag "1", Umeng push support, and a non-empty
        // UMENG_MESSAGE_SECRET manifest meta-data value.
        ViewFindUtils.setVisible(view, R.id.setting_push_switch, TextUtils.equals(ConfigUtils.getConfig(activity, "setting_push_switch_layout_visible"), "1") && PushAgentUtils.isUmengPushSupport() && !TextUtils.isEmpty(PackageManagerUtils.getMetaDataValue(activity, "UMENG_MESSAGE_SECRET")));
        // Uses exactly the same push-support and meta-data test as the push row, gated by its own
        // config flag.
        ViewFindUtils.setVisible(view, R.id.setting_personal_recommend_switch, TextUtils.equals(ConfigUtils.getConfig(activity, "setting_personal_recommend_switch_layout_visible"), "1") && PushAgentUtils.isUmengPushSupport() && !TextUtils.isEmpty(PackageManagerUtils.getMetaDataValue(activity, "UMENG_MESSAGE_SECRET")));
        ViewFindUtils.setVisible(view, R.id.setting_goods_search_clipboard_dialog_switch, TextUtils.equals(ConfigUtils.getConfig(activity, "setting_goods_search_clipboard_dialog_switch_layout_visible"), "1"));
        // Feedback is offered only once a push device token exists, i.e. getDeviceToken returns a
        // non-empty string.
        ViewFindUtils.setVisible(view, R.id.setting_feedback, !TextUtils.isEmpty(PushAgentUtils.getDeviceToken(activity)));
        // The review row is hidden while isStoreVerify is true, and otherwise still needs the
        // config flag "1".
        ViewFindUtils.setVisible(view, R.id.setting_haoping, !EasyPreferences.isStoreVerify(activity) && TextUtils.equals(ConfigUtils.getConfig(activity, "setting_haoping_layout_visible"), "1"));
        ViewFindUtils.setVisible(view, R.id.setting_theme_color_layout, TextUtils.equals(ConfigUtils.getConfig(activity, "setting_theme_color_layout_visible"), "1"));
        ViewFindUtils.setVisible(view, R.id.setting_button_color_layout, TextUtils.equals(ConfigUtils.getConfig(activity, "setting_button_color_layout_visible"), "1"));
        ViewFindUtils.setVisible(view, R.id.setting_view_background_layout, TextUtils.equals(ConfigUtils.getConfig(activity, "setting_view_background_layout_visible"), "1"));
        ViewFindUtils.setVisible(view, R.id.setting_activity_background_layout, TextUtils.equals(ConfigUtils.getConfig(activity, "setting_activity_background_layout_visible"), "1"));
        // The check-update row is always GONE, so its branch in onClick is reachable only if this
        // line changes.
        ViewFindUtils.setVisibility(view, R.id.setting_check_update, View.GONE);

        // 透明状态栏开关
        fullScreenSwitch = ViewFindUtils.findView(view, R.id.setting_full_screen_transparent_switch);
        if(fullScreenSwitch != null){
            // Default is 1, so with nothing stored the switch starts on.
            fullScreenSwitch.setChecked(PreferencesUtils.get(activity, "full_screen_transparent_enable", 1) == 1);
            // Any toggle stores the choice, marks restart_app and closes the screen immediately.
            fullScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        PreferencesUtils.set(activity, "full_screen_transparent_enable", "1");
                    }else{
                        PreferencesUtils.set(activity, "full_screen_transparent_enable", "0");
                    }
                    PreferencesUtils.set(activity, "restart_app", 1);
                    finish();
                }
            });
        }

        // 推送通知消息开关
        pushSwitch = ViewFindUtils.findView(view, R.id.setting_push_switch);
        if(pushSwitch != null){
            // The checked state is expected to mirror the system notification permission; when the
            // user's toggle disagrees with it, the user is sent to the system notification
            // settings instead, and onResume later resets the switch to the real setting.
            pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning on with notifications already allowed registers every push channel
                    // used here (Umeng, Huawei, Oppo), creates the default and ".update"
                    // notification channels and subscribes the "brand" topic tag.
                    if(isChecked) {
                        if(PushNotificationUtils.areNotificationsEnabled(activity, getPackageName())){
                            PushAgentUtils.registerPushAgent(getApplicationContext(), null);
                            HuaweiPushUtils.registerPushAgent(getApplicationContext());
                            OppoPushUtils.registerPushAgent(getApplicationContext());
                            PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName(), getString(R.string.notification_channel_default));
                            PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName() + ".update", getString(R.string.notification_channel_update));
                            PushHttpClient.subscribeTopicTags(getApplicationContext(), "brand", null);
                        }else{
                            // Notifications are off at system level, so registration would be
                            // pointless; the settings page is opened with request code 1234 and
                            // the result is picked up in onResume, not in onActivityResult.
                            EasyPermission.startAppNotificationSettings(activity, 1234);
                        }
                    }else{
                        // Turning off only disables the push agent when the system setting is
                        // already off; if notifications are still allowed, the user is sent to
                        // system settings to turn them off there.
                        if(!PushNotificationUtils.areNotificationsEnabled(activity, getPackageName())){
                            PushAgentUtils.disable(getApplicationContext(), null);
                        }else{
                            EasyPermission.startAppNotificationSettings(activity, 1234);
                        }
                    }
                }
            });
        }

        // 推荐
        personalRecommendSwitch = ViewFindUtils.findView(view, R.id.setting_personal_recommend_switch);
        if(personalRecommendSwitch != null){
            // The value is stored before the request so the switch keeps its state even if the
            // request callback never runs, and is stored again when the callback receives a
            // JsonObject.
            personalRecommendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stored as int 1 or 0, matching the int read with default 1 below.
                    PreferencesUtils.set(activity, "personal_recommend_switch", isChecked?1:0);
                    AdPlusHttpClient.rewardPersonalRecommend(activity, isChecked?1:0, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject object) throws Throwable {
                            PreferencesUtils.set(activity, "personal_recommend_switch", isChecked?1:0);
                        }
                    });
                }
            });
            // Runs after the listener is attached: for example, with nothing stored the default 1
            // checks the switch, and if it was unchecked the listener fires and sends 1 to the
            // server during creation.
            personalRecommendSwitch.setChecked(PreferencesUtils.get(activity, "personal_recommend_switch", 1) == 1);
        }

        // 剪贴板搜索商品弹窗开关
        searchDialogSwitch = ViewFindUtils.findView(view, R.id.setting_goods_search_clipboard_dialog_switch);
        if(searchDialogSwitch != null){
            // Turning on does not trust the toggle: the clipboard helper reports an allow value
            // and the switch is set from that, so allow 0 flips it back off, which re-enters this
            // listener with false and stores "0".
            searchDialogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        ClipboardUtils.getClipboardText(activity, new ClipboardUtils.ClipboardListener<CharSequence>() {
                            @Override
                            public void onClipboard(int allow, CharSequence text) {
                                // Stored as a string ("1", "0" or any other allow value) because
                                // the initial state below compares against the string "1".
                                PreferencesUtils.set(activity, "goods_search_clipboard_dialog_enable", "" + allow);
                                ClipboardUtils.allowUseClipboard(activity, allow);
                                searchDialogSwitch.setChecked(allow == 1);
                            }
                        });
                    }else{
                        PreferencesUtils.set(activity, "goods_search_clipboard_dialog_enable", "0");
                        ClipboardUtils.allowUseClipboard(activity, 0);
                    }
                }
            });
            // Checked only when the config value is exactly "1" and the clipboard permission
            // reported by allowUseClipboard is non-zero.
            searchDialogSwitch.setChecked(TextUtils.equals(ConfigUtils.getConfig(activity, "goods_search_clipboard_dialog_enable"), "1") && ClipboardUtils.allowUseClipboard(activity) != 0);
        }

        // 设置主题颜色
        ViewFindUtils.setOnClickListener(view, R.id.setting_theme_color_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyColorPickDialogFragment.newInstance().positiveButton(R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener() {
                    @Override
                    public void onColorSelected(EasyColorPickDialogFragment dialog, String color, int position) {
                        PreferencesUtils.set(activity, "theme_color", color);
                        PreferencesUtils.set(activity, "restart_app", 1);
                        finish();
                    }
                }).negativeButton(R.string.dialog_cancel, null).show(activity);
            }
        });
        // Applies the current theme color to the preview view with this id; the value comes from
        // EasyActivity, not from this listener.
        setThemeColor(R.id.setting_theme_color);

        // 设置按钮颜色
        ViewFindUtils.setOnClickListener(view, R.id.setting_button_color_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyColorPickDialogFragment.newInstance().positiveButton(R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener() {
                    @Override
                    public void onColorSelected(EasyColorPickDialogFragment dialog, String color, int position) {
                        PreferencesUtils.set(activity, "button_color", color);
                        PreferencesUtils.set(activity, "restart_app", 1);
                        finish();
                    }
                }).negativeButton(R.string.dialog_cancel, null).show(activity);
            }
        });
        // Shows the current button color on the preview view with this id via the inherited
        // helper.
        setButtonColor(false, 0, R.id.setting_button_color);

        // 设置视图背景颜色
        ViewFindUtils.setOnClickListener(view, R.id.setting_view_background_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels come from string resources in index order; reordering them without
                // reordering the branches changes which color each label saves.
                ArrayList<CharSequence> colors = new ArrayList<>();
                colors.add(getString(R.string.setting_eye_protection_color_0));
                colors.add(getString(R.string.setting_eye_protection_color_1));
                colors.add(getString(R.string.setting_eye_protection_color_2));
                colors.add(getString(R.string.setting_eye_protection_color_3));
                colors.add(getString(R.string.setting_eye_protection_color_4));
                colors.add(getString(R.string.setting_eye_protection_color_5));
                colors.add(getString(R.string.setting_eye_protection_color_6));
                EasyAlertDialogFragment.newInstance().title(R.string.setting_view_background).items(colors, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int item) {
                        // Each preset writes view_background, sets restart_app to 1 and closes the
                        // screen; for example tapping the third label (item 2) saves "#FAF9DE".
                        if(item == 0){
                            PreferencesUtils.set(activity, "view_background", "#E3EDCD"); // 豆沙绿
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 1){
                            PreferencesUtils.set(activity, "view_background", "#C7EDCC");
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 2){
                            PreferencesUtils.set(activity, "view_background", "#FAF9DE"); // 护眼淡黄
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 3){
                            PreferencesUtils.set(activity, "view_background", "#DCE2F1"); // 浅蓝
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 4){
                            PreferencesUtils.set(activity, "view_background", "#EAEAEF"); // 浅灰
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 5){
                            // Item 5 resets view backgrounds to plain white.
                            PreferencesUtils.set(activity, "view_background", "#FFFFFF");
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 6){
                            // Item 6 defers to the picker, so nothing is saved and the screen
                            // stays open if the picker is cancelled.
                            EasyColorPickDialogFragment.newInstance().positiveButton(R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener() {
                                @Override
                                public void onColorSelected(EasyColorPickDialogFragment dialog, String color, int position) {
                                    PreferencesUtils.set(activity, "view_background", color);
                                    PreferencesUtils.set(activity, "restart_app", 1);
                                    finish();
                                }
                            }).negativeButton(R.string.dialog_cancel, null).show(activity);
                        }
                    }
                }).show(activity);
            }
        });

        // 设置Activity背景颜色
        ViewFindUtils.setOnClickListener(view, R.id.setting_activity_background_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CharSequence> colors = new ArrayList<>();
                colors.add(getString(R.string.setting_eye_protection_color_0));
                colors.add(getString(R.string.setting_eye_protection_color_1));
                colors.add(getString(R.string.setting_eye_protection_color_2));
                colors.add(getString(R.string.setting_eye_protection_color_3));
                colors.add(getString(R.string.setting_eye_protection_color_4));
                colors.add(getString(R.string.setting_eye_protection_color_5));
                colors.add(getString(R.string.setting_eye_protection_color_6));
                EasyAlertDialogFragment.newInstance().title(R.string.setting_activity_background).items(colors, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int item) {
                        if(item == 0){
                            PreferencesUtils.set(activity, "activity_background", "#E3EDCD"); // 豆沙绿
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 1){
                            PreferencesUtils.set(activity, "activity_background", "#C7EDCC");
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 2){
                            PreferencesUtils.set(activity, "activity_background", "#FAF9DE"); // 护眼淡黄
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 3){
                            PreferencesUtils.set(activity, "activity_background", "#DCE2F1"); // 浅蓝
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 4){
                            PreferencesUtils.set(activity, "activity_background", "#EAEAEF"); // 浅灰
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 5){
                            // Unlike the view background, the activity default for item 5 is
                            // "#F6F6F6" rather than white.
                            PreferencesUtils.set(activity, "activity_background", "#F6F6F6");
                            PreferencesUtils.set(activity, "restart_app", 1);
                            finish();
                        }
                        if(item == 6){
                            // Custom choice: only a confirmed color from the picker is saved and
                            // triggers the restart flag.
                            EasyColorPickDialogFragment.newInstance().positiveButton(R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener() {
                                @Override
                                public void onColorSelected(EasyColorPickDialogFragment dialog, String color, int position) {
                                    PreferencesUtils.set(activity, "activity_background", color);
                                    PreferencesUtils.set(activity, "restart_app", 1);
                                    finish();
                                }
                            }).negativeButton(R.string.dialog_cancel, null).show(activity);
                        }
                    }
                }).show(activity);
            }
        });
        // Shows the current activity background on the preview view with this id via the inherited
        // helper.
        setActivityBackground(R.id.setting_activity_background);

        // 缩放倍数
        ViewFindUtils.setOnClickListener(view, R.id.setting_font_scale_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<CharSequence> scales = new ArrayList<>();
                scales.add(getResources().getString(R.string.setting_font_scale_0));
                scales.add(getResources().getString(R.string.setting_font_scale_1));
                scales.add(getResources().getString(R.string.setting_font_scale_2));
                scales.add(getResources().getString(R.string.setting_font_scale_3));
                scales.add(getResources().getString(R.string.setting_font_scale_4));
                new EasyAlertDialogFragment().title(R.string.setting_font_scale).items(scales, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment easyAlertDialog, int item) {
                        // The label is shown and stored as the display name so the row can show it
                        // on the next open.
                        ViewFindUtils.setText(view, R.id.setting_font_scale, "" + scales.get(item));
                        PreferencesUtils.set(activity, "font_scale_name", "" + scales.get(item));
                        // The value resource is resolved by building its name from the index, e.g.
                        // item 3 becomes setting_font_scale_value_3; a value resource must exist
                        // for each of the five indices 0 to 4.
                        PreferencesUtils.set(activity, "font_scale_value", getString(ResourceUtils.getStringId(activity, "setting_font_scale_value_" + item)));
                        PreferencesUtils.set(activity, "restart_app", 1);
                        finish();
                    }
                }).show(activity);
            }
        });
        // Shows the stored scale name, or an empty string when none was ever chosen.
        ViewFindUtils.setText(view, R.id.setting_font_scale, PreferencesUtils.get(activity, "font_scale_name", ""));

        // 设置背景颜色
        setViewBackground(true, DimenUtils.dp2px(activity, 5), R.id.setting_account_setting, R.id.setting_push_switch, R.id.setting_personal_recommend_switch, R.id.setting_goods_search_clipboard_dialog_switch, R.id.setting_theme_color_layout,
                R.id.setting_button_color_layout, R.id.setting_view_background_layout,
                R.id.setting_activity_background_layout, R.id.setting_font_scale_layout, R.id.setting_check_update, R.id.setting_clear_cache, R.id.setting_share, R.id.setting_haoping, R.id.setting_feedback, R.id.setting_about);
        // Title views are passed for the color and font rows because their layouts are containers,
        // while the other rows are passed directly.
        setViewTextColor(R.id.setting_account_setting, R.id.setting_push_switch, R.id.setting_personal_recommend_switch, R.id.setting_goods_search_clipboard_dialog_switch, R.id.setting_theme_color_title,
                R.id.setting_button_color_title, R.id.setting_view_background_title,
                R.id.setting_activity_background_title, R.id.setting_font_scale_title, R.id.setting_check_update, R.id.setting_clear_cache, R.id.setting_share, R.id.setting_haoping, R.id.setting_feedback, R.id.setting_about);
    }

    /**
     * Re-reads state each time the screen returns, which covers coming back from system
     * notification settings and from account settings.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 更新推送开关状态
        if(pushSwitch != null){
            // If this differs from the switch's current state, the push listener runs: enabled
            // notifications register push, disabled ones disable the push agent.
            pushSwitch.setChecked(PushNotificationUtils.areNotificationsEnabled(activity, getPackageName()));
        }

        // The account row appears only while getCurUser returns a user, so it hides after a logout
        // done elsewhere.
        ViewFindUtils.setVisible(view, R.id.setting_account_setting, UserBaseUtils.getCurUser(activity, false) != null);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs, so one tap cannot start two
        // activities or two share flows.
        if(ClickUtils.isFastClick()){
            return;
        }

        if(v.getId() == R.id.setting_account_setting){
            // Each branch logs a SETTING_ITEM_CLICK event with the row's label before acting.
            AppAgentUtils.onEvent(activity, "SETTING_ITEM_CLICK", "账号设置");
            startActivity(new Intent(activity, UserAccountSettingActivity.class));
        }else if(v.getId() == R.id.setting_check_update){
            AppAgentUtils.onEvent(activity, "SETTING_ITEM_CLICK", "检查更新");
            // Update check is only started when a network is connected; otherwise just a toast is
            // shown.
            if(NetworkUtils.isConnected(activity)){
                ToastUtils.show(activity, R.string.tips_check_update_begin);
                AutoUpdateHttpClient.autoUpdate(activity, true);
            }else{
                ToastUtils.show(activity, R.string.tips_no_network);
            }
        }else if(v.getId() == R.id.setting_clear_cache){
            AppAgentUtils.onEvent(activity, "SETTING_ITEM_CLICK", "清除缓存");
            // Cache clearing runs on the io scheduler inside map, and the toast is posted back on
            // the main thread.
            Observable.just(1).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) throws Throwable {
                    // The cache directory and -1 are passed to clearCache on the background
                    // thread, off the main thread.
                    CacheUtils.clearCache(activity, CacheUtils.getCacheDir(activity), -1);
                    return 1;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    ToastUtils.show(activity, R.string.tips_cache_clear_finish);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    ToastUtils.show(activity, R.string.tips_cache_clear_finish);
                }
            });
        }else if(v.getId() == R.id.setting_share){
            AppAgentUtils.onEvent(activity, "SETTING_ITEM_CLICK", "分享好友");
            // The loading dialog stays up until the shortening callback dismisses it.
            LoadingDialogFragment.newInstance().text(R.string.tips_waiting).show(activity);
            ShortUrlUtils.shorten(activity, SocialUtils.getShareAppUrl(activity), new Consumer<EasyObjectEvent<ShortUrl>>() {
                @Override
                public void accept(EasyObjectEvent<ShortUrl> easyObjectEvent) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);

                    // The long URL is the fallback; the short URL replaces it only when the event
                    // code is 0.
                    String shareUrl = easyObjectEvent.data.getLongUrl();
                    if(easyObjectEvent.code == 0){
                        shareUrl = easyObjectEvent.data.getShortUrl();
                    }
                    String shareTitle = SocialUtils.getShareTitle(activity);
                    String shareContent = SocialUtils.getShareDescription(activity);
                    // Prefers a drawable named share_image when it resolves to an id above 0,
                    // otherwise the launcher icon; either is scaled to the screen's pixel size and
                    // turned into a QR share bitmap for the chosen URL.
                    if(ResourceUtils.getDrawableId(activity, "share_image") > 0) {
                        Bitmap shareBitmap = ShareUtils.getShareQRCodeBitmap(activity, "", shareUrl, ImageUtils.getScaledBitmap(activity, ResourceUtils.getDrawableId(activity, "share_image"), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
                        SocialUtils.shareDisplayList(activity, shareTitle, shareContent, shareUrl, shareBitmap, null, null, null);
                    }else{
                        Bitmap shareBitmap = ShareUtils.getShareQRCodeBitmap(activity, "", shareUrl, ImageUtils.getScaledBitmap(activity, R.mipmap.icon_launcher, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
                        SocialUtils.shareDisplayList(activity, shareTitle, shareContent, shareUrl, shareBitmap, null, null, null);
                    }
                }
            });
        }else if(v.getId() == R.id.setting_haoping){
            AppAgentUtils.onEvent(activity, "SETTING_ITEM_CLICK", "给个好评");
            MarketUtils.openAppDetail(activity);
        }else if(v.getId() == R.id.setting_feedback){
            AppAgentUtils.onEvent(activity, "SETTING_ITEM_CLICK", "意见反馈");
            // Feedback and About are opened by class name string through EasyTypeAction; feedback
            // also passes a custom marker naming this screen as the source.
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_setting_activity");
        }else if(v.getId() == R.id.setting_about){
            AppAgentUtils.onEvent(activity, "SETTING_ITEM_CLICK", "关于我们");
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.easyandroid.ui.EasyAboutActivity", "");
        }
    }

    /**
     * Results from the share flow are forwarded to SocialUtils; the notification settings request
     * (1234) is handled by onResume instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Releases whatever SocialUtils holds for this activity after the share flow may have used it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialUtils.release(activity);
    }

}
