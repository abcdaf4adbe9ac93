/*
 * Shows the stored current user's profile (avatar, user id, nickname, gender, signature, master-id
 * state) and sends each row tap to an editor. Nickname and signature open
 * UserBaseInfoUpdateActivity. Gender is picked in a dialog and posted directly. The avatar goes
 * through the image selector, then a square crop, then an upload in onActivityResult. After a
 * successful server reply, UserBaseUtils.parseUserLogin stores the returned user and
 * refreshUserInfo redraws every row from that stored user, so the views hold no separate copy. Any
 * other activity result runs onRefresh, which repeats token login and redraws. If no current user
 * is found on create, resume or redraw, the screen leaves.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.crop.Crop;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class UserBaseInfoActivity extends EasyActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the text-field editor. No branch of onActivityResult matches it, so its
     * result reaches the final else branch, which reloads the profile from the server.
     */
    public static final int REQUEST_USER_INFO_UPDATE = 20041;
    /**
     * View fields are bound in onCreate and stay null if onCreate returned early because no user
     * was stored.
     */
    TitleBar mTitleBar;
    RefreshLayout mRefreshLayout;
    ImageView mAvatarImage;
    TextView mNickNameText;
    TextView mGenderText;
    TextView mSignatureText;
    TextView mUserIdText;
    TextView mMasterIdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Leaves before setContentView when no user is stored. The view fields are then never
        // bound, which is why onPause null-checks mRefreshLayout.
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }

        setContentView(R.layout.user_info_activity);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mAvatarImage = ViewFindUtils.findView(view, R.id.user_info_my_avatar);
        mNickNameText = ViewFindUtils.findView(view, R.id.user_info_nick_name);
        mGenderText = ViewFindUtils.findView(view, R.id.user_info_gender);
        mSignatureText = ViewFindUtils.findView(view, R.id.user_info_signature);
        mUserIdText = ViewFindUtils.findView(view, R.id.user_info_userid);
        mMasterIdText = ViewFindUtils.findView(view, R.id.user_info_master_id);
        ViewFindUtils.setOnClickListener(view, R.id.user_info_my_avatar_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_info_userid_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_info_gender_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_info_nick_name_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_info_signature_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_info_master_id_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_info_auth_setting, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_info_account_setting, this);

        // The pull gesture is turned off, so the spinner is only started and stopped from code in
        // onActivityResult, onRefresh and onPause.
        mRefreshLayout.setRefreshEnabled(false);

        // Each optional row is shown only when its config value is exactly the string "1". A
        // missing value or any other value hides it.
        ViewFindUtils.setVisible(view, R.id.user_info_master_id_layout, TextUtils.equals(ConfigUtils.getConfig(activity, "user_info_master_id_layout_visible"), "1"));
        ViewFindUtils.setVisible(view, R.id.user_info_auth_setting, TextUtils.equals(ConfigUtils.getConfig(activity, "user_info_auth_setting_layout_enable"), "1"));

        mTitleBar.setTitle(R.string.user_info_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        setViewBackground(true, DimenUtils.dp2px(activity, 5), R.id.user_info_my_avatar_layout, R.id.user_info_userid_layout, R.id.user_info_gender_layout, R.id.user_info_nick_name_layout,R.id.user_info_signature_layout, R.id.user_info_master_id_layout, R.id.user_info_auth_setting, R.id.user_info_account_setting);
        setViewTextColor(R.id.user_info_my_avatar_title, R.id.user_info_userid_title, R.id.user_info_gender_title, R.id.user_info_nick_name_title, R.id.user_info_signature_title, R.id.user_info_master_id_title, R.id.user_info_auth_setting, R.id.user_info_account_setting);
        setViewTextSecondColor(R.id.user_info_userid, R.id.user_info_gender, R.id.user_info_nick_name, R.id.user_info_signature, R.id.user_info_master_id);

        // First fill of the rows. Later fills come from the update callbacks and onRefresh.
        refreshUserInfo();
    }

    /**
     * Reads the current user again on every call rather than caching it, so it reflects whatever
     * the last parseUserLogin stored. When no user is found, it first dismisses any loading dialog
     * left open by an update, then leaves the screen.
     */
    public void refreshUserInfo() {
        UserBase userBase = UserBaseUtils.getCurUser(activity);
        if (userBase != null) {
            ViewFindUtils.setImageUrl(mAvatarImage, -1, activity, userBase.getAvatar(), R.drawable.avatar_default, true);
            ViewFindUtils.setText(mUserIdText, -1, userBase.getUserId());
            ViewFindUtils.setText(mNickNameText, -1, userBase.getNickName());
            // Gender code 1 or 2 picks its label. Any other code, such as 0 for unset, shows the
            // empty hint. For example, gender 2 shows user_info_gender_2.
            ViewFindUtils.setText(mGenderText, -1, userBase.getGender() == 1 ? R.string.user_info_gender_1 : userBase.getGender() == 2 ? R.string.user_info_gender_2 : R.string.user_info_hint_empty);
            ViewFindUtils.setText(mSignatureText, -1, userBase.getSignature());
            // The row only ever shows a non-empty hint or blank text, never the master id itself.
            if (UserBaseUtils.hasMasterId(activity)) {
                ViewFindUtils.setText(mMasterIdText, -1, R.string.user_info_hint_non_empty);
            } else {
                ViewFindUtils.setText(mMasterIdText, -1, "");
            }
        } else {
            LoadingDialogFragment.dismissCurrent(activity);
            onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped before any row handler runs.
        if(ClickUtils.isFastClick()){
            return;
        }
        // These are separate ifs, but a view has a single id, so at most one branch runs per tap.
        if (view.getId() == R.id.user_info_my_avatar_layout) {
            onAvatarClick(view);
        }
        if (view.getId() == R.id.user_info_userid_layout) {
            // The user id row only explains that the id cannot be changed.
            ToastUtils.show(activity, R.string.tips_user_id_can_not_modify);
        }
        if (view.getId() == R.id.user_info_gender_layout) {
            onGenderClick(view);
        }
        if (view.getId() == R.id.user_info_nick_name_layout) {
            onNickNameClick(view);
        }
        if (view.getId() == R.id.user_info_signature_layout) {
            onSignatureClick(view);
        }
        if (view.getId() == R.id.user_info_master_id_layout) {
            onMasterLayoutClick(view);
        }
        if (view.getId() == R.id.user_info_auth_setting) {
            onAuthSettingClick(view);
        }
        if (view.getId() == R.id.user_info_account_setting) {
            onAccountSettingClick(view);
        }
    }

    public void onAvatarClick(View view) {
        AppAgentUtils.onEvent(activity, "USER_INFO_CLICK", "AVATAR_EDIT");

        // The picker's result comes back through onActivityResult, which crops the chosen file and
        // then uploads it.
        ImageSelector.create().askAlertContentImage(activity.getString(R.string.user_info_permission_media_image)).start(activity);
    }

    public void onNickNameClick(View view) {
        UserBase userBase = UserBaseUtils.getCurUser(activity);
        if (userBase != null) {
            AppAgentUtils.onEvent(activity, "USER_INFO_CLICK", "NICK_NAME_EDIT");
            // The extras tell the editor which server field ("nickName") to update and its current
            // value. The editor saves to the server itself, so its result here only triggers a
            // reload.
            startActivityForResult(new Intent(activity, UserBaseInfoUpdateActivity.class).putExtra("title", getString(R.string.user_info_set_nickname)).putExtra("name", "nickName").putExtra("value", userBase.getNickName()), REQUEST_USER_INFO_UPDATE);
        }
    }

    public void onGenderClick(View view) {
        UserBase userBase = UserBaseUtils.getCurUser(activity);
        if (userBase != null) {
            // The edit permission comes from preferences and defaults to "0", meaning not
            // editable.
            final String userGenderEditable = PreferencesUtils.get(activity, "user_gender_editable", "0");
            // This toast shows whenever the flag is not "1", even for a user with no gender yet,
            // for whom the dialog still opens below.
            if (!TextUtils.equals(userGenderEditable, "1")) {
                ToastUtils.show(activity, R.string.tips_user_gender_can_not_modify);
            }
            // Only a user whose gender is already set (>0) and who lacks edit permission is
            // stopped. A user with gender 0 can always choose.
            if ((userBase.getGender() > 0) && !TextUtils.equals(userGenderEditable, "1")) {
                return;
            }
            AppAgentUtils.onEvent(activity, "USER_INFO_CLICK", "GENDER_CLICK");

            // Index 0 is gender code 1 and index 1 is gender code 2, matching the labels in
            // refreshUserInfo.
            String[] genders = new String[]{getString(R.string.user_info_gender_1),
                    getString(R.string.user_info_gender_2)};
            EasyAlertDialogFragment.newInstance().title(R.string.user_info_gender_choose).items(genders, new EasyAlertDialogFragment.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    LoadingDialogFragment.newInstance().text(R.string.tips_updating).show(activity);
                    // which + 1 turns the list index into the gender code. Tapping the second item
                    // (which = 1) sends "2".
                    UserBaseHttpClient.userUpdate(activity, "gender", (which + 1) + "").observeToJson().
                            subscribe(new Consumer<JsonObject>() {
                                @Override
                                public void accept(JsonObject jsonObject) throws Throwable {
                                    LoadingDialogFragment.dismissCurrent(activity);
                                    ToastUtils.show(activity, GsonUtils.get(jsonObject, "message", ""));
                                    // Code 0 means success. A missing code reads as -1 and counts
                                    // as failure, but the server message is still shown first.
                                    if (GsonUtils.get(jsonObject, "code", -1) == 0) {
                                        // The returned user must be stored before redrawing,
                                        // because refreshUserInfo reads only the stored user.
                                        UserBaseUtils.parseUserLogin(activity, jsonObject, "", true);
                                        refreshUserInfo();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {
                                    // On failure the dialog is closed and the error is only
                                    // logged, with no message to the user.
                                    LoadingDialogFragment.dismissCurrent(activity);
                                    LogUtils.e(throwable, throwable.getMessage());
                                }
                            });
                }
            }).show(activity);
        }
    }

    public void onSignatureClick(View view) {
        UserBase userBase = UserBaseUtils.getCurUser(activity);
        if (userBase != null) {
            AppAgentUtils.onEvent(activity, "USER_INFO_CLICK", "SIGNATURE_EDIT");
            startActivityForResult(new Intent(activity, UserBaseInfoUpdateActivity.class).putExtra("title", getString(R.string.user_info_set_signature)).putExtra("name", "signature").putExtra("value", userBase.getSignature()), REQUEST_USER_INFO_UPDATE);
        }
    }

    public void onMasterLayoutClick(View view) {
        // The add screen opens only while no master id is set. Once one is set, tapping the row
        // does nothing.
        if (UserBaseUtils.getCurUser(activity) != null && TextUtils.isEmpty(UserBaseUtils.getCurUser(activity).getMasterId())) {
            AppAgentUtils.onEvent(activity, "USER_INFO_CLICK", "USER_INFO_MASTER_ID");
            startActivity(new Intent(activity, UserMasterAddActivity.class).putExtra("name", "masterId"));
        }
    }

    public void onAuthSettingClick(View view) {
        if (UserBaseUtils.getCurUser(activity) != null) {
            AppAgentUtils.onEvent(activity, "USER_INFO_CLICK", "USER_INFO_AUTH_SETTING");
            startActivity(new Intent(activity, UserAuthSettingActivity.class));
        }
    }

    public void onAccountSettingClick(View view) {
        if (UserBaseUtils.getCurUser(activity) != null) {
            AppAgentUtils.onEvent(activity, "USER_INFO_CLICK", "USER_INFO_ACCOUNT_SETTING");
            startActivity(new Intent(activity, UserAccountSettingActivity.class));
        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10041: image selected, 10021: image cropped
        if (requestCode == 10041 && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first selected path is used. The crop is forced square, and its result
            // returns here under the second request code.
            ArrayList<String> paths = ImageSelector.getSelectFilePathList(data);
            Crop.of(activity, new File(paths.get(0))).asSquare().start(activity);
        } else if (requestCode == 10021 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The loading dialog stays up until the upload callback dismisses it.
                LoadingDialogFragment.newInstance().text(R.string.tips_uploading).show(activity);
                final String path = Crop.getOutputFilePath(data);
                UserBaseHttpClient.userUpdateAvatarV2(activity, path, new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                        ToastUtils.show(activity, GsonUtils.get(jsonObject, "message", ""));
                        // As with gender, the stored user is replaced and the rows redrawn only
                        // when code is 0.
                        if (GsonUtils.get(jsonObject, "code", -1) == 0) {
                            UserBaseUtils.parseUserLogin(activity, jsonObject, "", true);
                            refreshUserInfo();
                        }
                    }
                });
            } else {
                // A successful crop with no result data counts as an upload failure.
                ToastUtils.show(activity, R.string.tips_upload_fail);
            }
        } else {
            // Every other result, including REQUEST_USER_INFO_UPDATE and cancelled picks or crops,
            // shows the spinner and reloads the profile from the server.
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every return to this screen, so a user cleared by a screen opened from here
        // closes this one too.
        if (UserBaseUtils.getCurUser(activity, false) == null) {
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The null check covers the case where onCreate finished early, before the views were
        // bound. Stopping here also clears a spinner that a pending refresh would otherwise leave
        // running.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        // Skipped once the activity is destroyed, because the callback touches views.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Token login is expected to renew the stored user. Only the success callback stops the
        // spinner and redraws the rows from the stored user.
        UserBaseHttpClient.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                mRefreshLayout.setRefreshing(false);
                refreshUserInfo();
            }
        });
    }
}
