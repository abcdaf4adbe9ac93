/*
 * Edits the current user's master ID on a generic single-field input screen and posts it to the
 * server. onCreate closes the screen when no user is signed in; otherwise it sets the title and
 * prefills the input with the stored master ID. onClick posts a non-empty value to
 * /api/user/writeMaster with signing, timestamp, nonce and encryption turned on and caching off.
 * It then acts on the response code.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.ui.EasyInputActivity;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserMasterAddActivity extends EasyInputActivity implements View.OnClickListener {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // mTitleBar and valueView come from EasyInputActivity and are only touched after the
        // signed-in check has passed.
        mTitleBar.setTitle(R.string.user_info_master_id_add);
        valueView.setText(UserBaseUtils.getCurUser(activity).getMasterId());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_submit) {
            // An empty value returns silently: no toast, no dialog, no request.
            if (TextUtils.isEmpty(valueView.getText())) {
                return;
            }
            
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("masterId", valueView.getText().toString()+"");
            EasyHttp.post(activity).url("/api/user/writeMaster").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }
                    
                    LoadingDialogFragment.dismissCurrent(activity);
    
                    ToastUtils.show(activity, GsonUtils.get(jsonObject, "message", ""));
                    // Code 0 closes the screen. Code 11003 opens the phone-binding screen on top
                    // and leaves this one open, so the value can be sent again after returning.
                    // Any other code, or none (read as -1), only shows the message.
                    if (GsonUtils.get(jsonObject, "code", -1) == 0) {
                        finish();
                    } else if(GsonUtils.get(jsonObject, "code", -1) == 11003){
                        startActivity(new Intent(activity, UserPhoneBindActivity.class));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // Errors dismiss the dialog and show the exception message; the typed value
                    // stays in the field.
                    LoadingDialogFragment.dismissCurrent(activity);
                    ToastUtils.show(activity, throwable.getMessage());
                }
            });
        }
    }
}
