/*
 * A single-field editor: on submit, non-empty text is posted with userUpdate under the inherited
 * name field. On a code 0 reply, the returned user is stored through parseUserLogin and the screen
 * finishes, so the calling screen's result handler reloads. It closes at once if no user is
 * stored.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.ui.EasyInputActivity;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserBaseInfoUpdateActivity extends EasyInputActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(UserBaseUtils.getCurUser(activity) == null){
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.input_submit) {
            // Empty input ignores the tap without any message.
            if (TextUtils.isEmpty(valueView.getText())) {
                return;
            }
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
            UserBaseHttpClient.userUpdate(activity, this.name, valueView.getText().toString()).observeToJson().subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    // The reply may arrive after the screen is gone, in which case nothing is
                    // touched.
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }
                    LoadingDialogFragment.dismissCurrent(activity);
                    ToastUtils.show(activity, GsonUtils.get(jsonObject, "message", ""));
                    if (GsonUtils.get(jsonObject, "code", -1) == 0) {
                        UserBaseUtils.parseUserLogin(activity, jsonObject, "", true);
                        // Finishes only on success. On failure the typed text stays so the user
                        // can retry.
                        finish();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    // Unlike the gender dialog, errors here are shown to the user.
                    ToastUtils.show(activity, throwable.getMessage());
                }
            });
        }
    }
}
