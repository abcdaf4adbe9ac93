/*
 * Reuses the inherited phone, PIN and password fields to reset the login password. A successful
 * reply is parsed as a login, so the user ends up signed in and the screen closes with RESULT_OK.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.ValidatorUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserLoginPwdResetActivity extends UserPinGetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinType = 4;
        mTitleBar.setTitle(R.string.user_login_forget);
    }

    @Override
    public void onSubmit() {
        // Only the new password is validated here. On failure, focus returns to that field and no
        // request is sent.
        if (!ValidatorUtils.isPassword(pwdEdit.getText().toString())) {
            ToastUtils.show(activity, R.string.user_login_input_lpwd_length_error);
            pwdEdit.requestFocus();
            return;
        }
        LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("phone", "" + phoneEdit.getText().toString());
        params.put("newPwd", "" + pwdEdit.getText().toString());
        params.put("pin", "" + pinEdit.getText().toString());
        // The request is signed, timestamped, carries a nonce and is encrypted, with response
        // caching disabled through cacheTime 0.
        EasyHttp.post(activity).url("/api/user/userlpwdRest").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                // A reply arriving after this screen is destroyed is dropped, before any dialog or
                // toast is touched.
                if (ActivityUtils.isDestroyed(activity)) return;
                LoadingDialogFragment.dismissCurrent(activity);

                // Using the "ACCOUNT" flag, parseUserLogin stores the returned user on success,
                // and can clear the stored user for error codes that pass checkCode.
                UserBaseHttpClient.UserLoginEvent userLoginEvent = UserBaseUtils.parseUserLogin(activity, jsonObject, "ACCOUNT", true);
                ToastUtils.show(activity, "" + userLoginEvent.message);
                // On code 0 it records the sign-in, registers push, subscribes to the "brand"
                // topic tags, then finishes.
                if (userLoginEvent.code == 0) {
                    AppAgentUtils.onProfileSignIn(activity, "" + userLoginEvent.flag, userLoginEvent.user.getUserId());
                    PushAgentUtils.registerPushAgent(activity.getApplicationContext(), null);
                    PushHttpClient.subscribeTopicTags(activity.getApplicationContext(), "brand", null);
                    setResult(Activity.RESULT_OK);
                    finish(R.anim.easy_hold, R.anim.easy_fade_out);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // On a network error the loading dialog is dismissed and the error text shown, and
                // the screen stays open.
                LoadingDialogFragment.dismissCurrent(activity);
                ToastUtils.show(activity, throwable.getMessage());

            }
        });
    }
}
