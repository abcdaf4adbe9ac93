/*
 * Registers a new account by phone, built on UserPinGetActivity's form and code request. onCreate
 * reads an optional masterId extra and fixes the pin type to PIN_TYPE_SIGNUP after the parent has
 * read the intent. onSubmit checks the password, then posts masterId, phone, password and code to
 * the sign-up endpoint. On a zero result code, analytics and several push services are set up, two
 * notification channels are created and the screen returns RESULT_OK.
 */
package cn.drabevex.android.user;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.huawei.HuaweiPushUtils;
import cn.drabevex.easyandroid.oppo.OppoPushUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.ValidatorUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserPhoneSignUpActivity extends UserPinGetActivity {

    /**
     * Sent as the masterId parameter. The extra defaults to an empty string when the intent does
     * not carry it.
     */
    String masterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        masterId = BundleUtils.getExtra(this.getIntent(), "masterId", "");
        // This must follow super.onCreate, which assigns pinType from the intent. Placed here, it
        // makes every code request from this screen use type 1.
        pinType = UserPinGetActivity.PIN_TYPE_SIGNUP;
        mTitleBar.setTitle(R.string.user_login_register);
    }

    @Override
    public void onSubmit() {
        // The parent's onClick has already checked the phone and the six-character code before
        // onSubmit runs, so only the password is validated here.
        if (!ValidatorUtils.isPassword(pwdEdit.getText().toString())) {
            ToastUtils.show(activity, R.string.user_login_input_lpwd_length_error);
            pwdEdit.requestFocus();
            return;
        }
        // 提交数据
        LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("masterId", "" + masterId);
        params.put("phone", "" + phoneEdit.getText().toString());
        params.put("newPwd", "" + pwdEdit.getText().toString());
        params.put("pin", "" + pinEdit.getText().toString());
        EasyHttp.post(activity)
                .url("/api/user/userPhoneSignUp")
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
                        if (ActivityUtils.isDestroyed(activity)) {
                            return;
                        }
                        LoadingDialogFragment.dismissCurrent(activity);
                        // Converts the reply into a login event whose code, message, flag and user
                        // drive the rest of this handler. event.user is read only when code is 0.
                        UserBaseHttpClient.UserLoginEvent event = UserBaseUtils.parseUserLogin(activity, json, "ACCOUNT", true);
                        ToastUtils.show(activity, "" + event.message);
                        if (event.code == 0) {
                            AppAgentUtils.onProfileSignIn(activity, "" + event.flag, event.user.getUserId());
                            PushAgentUtils.registerPushAgent(getApplicationContext(), null);
                            HuaweiPushUtils.registerPushAgent(getApplicationContext());
                            OppoPushUtils.registerPushAgent(getApplicationContext());
                            // Two channels are created. Their ids are the package name and the
                            // package name plus ".update", and each is titled from a string
                            // resource.
                            PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName(), getString(R.string.notification_channel_default));
                            PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName() + ".update", getString(R.string.notification_channel_update));
                            PushHttpClient.subscribeTopicTags(getApplicationContext(), "brand", null);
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
}
