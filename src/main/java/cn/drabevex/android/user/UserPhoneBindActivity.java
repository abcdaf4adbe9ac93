/*
 * Binds a phone number to the signed-in account, reusing the phone, code and password form and
 * code request flow of UserPinGetActivity. onCreate fixes the pin type to PIN_TYPE_BIND after the
 * parent has read the intent, and it closes the screen when no user is stored. onSubmit posts
 * phone, password and code to the bind endpoint. A zero result code reports sign-in to analytics,
 * registers push and returns RESULT_OK. Backing out may clear the stored user, depending on a
 * saved preference.
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.ValidatorUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserPhoneBindActivity extends UserPinGetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate because the parent assigns pinType from the intent
        // extra there. Setting it earlier would be overwritten, and the code request would send
        // the intent value instead of 3.
        this.pinType = PIN_TYPE_BIND;
        mTitleBar.setTitle(R.string.user_account_setting_phone_bind);
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        } else {
            // The password field is hidden when the current user's getLpwd() equals "1". onSubmit
            // uses the same test to skip password validation, so the two lines must stay in step.
            ViewFindUtils.setVisible(view, R.id.user_pin_get_pwd, !TextUtils.equals(UserBaseUtils.getCurUser(activity).getLpwd(), "1"));
        }
    }

    @Override
    public void onSubmit() {
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // Rejects only when the password fails ValidatorUtils.isPassword and getLpwd() is not "1".
        // A user with "1" passes even with an empty hidden field, and that empty text is still
        // sent as newPwd.
        if (!ValidatorUtils.isPassword(pwdEdit.getText().toString()) && !TextUtils.equals(UserBaseUtils.getCurUser(activity).getLpwd(), "1")) {
            ToastUtils.show(activity, R.string.user_login_input_lpwd_length_error);
            pwdEdit.requestFocus();
            return;
        }
        // 提交数据
        LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("phone", "" + phoneEdit.getText().toString());
        params.put("newPwd", "" + pwdEdit.getText().toString());
        params.put("pin", "" + pinEdit.getText().toString());
        EasyHttp.post(activity)
                .url("/api/user/userPhoneBind")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToJson()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject json) throws Throwable {
                        // Drops the response if the screen was destroyed while the request ran, so
                        // no toast or finish is attempted on a dead activity.
                        if (ActivityUtils.isDestroyed(activity)) {
                            return;
                        }
                        LoadingDialogFragment.dismissCurrent(activity);
                        UserBaseHttpClient.UserLoginEvent event = UserBaseUtils.parseUserLogin(activity, json, "ACCOUNT", true);
                        ToastUtils.show(activity, "" + event.message);
                        if (event.code == 0) {
                            AppAgentUtils.onProfileSignIn(activity, "" + event.flag, event.user.getUserId());
                            PushAgentUtils.registerPushAgent(getApplicationContext(), null);
                            PushHttpClient.subscribeTopicTags(getApplicationContext(), "brand", null);
                            // -1 is Activity.RESULT_OK, which lets the caller see that the bind
                            // succeeded.
                            setResult(-1);
                            finish(R.anim.easy_hold, R.anim.easy_fade_out);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 配置是否强制绑手机号登录，登出用户
        if (TextUtils.equals(PreferencesUtils.get(activity, "check_user_bind_phone", ""), "1")) {
            UserBaseUtils.clearCurUser(activity);
        }
    }
}
