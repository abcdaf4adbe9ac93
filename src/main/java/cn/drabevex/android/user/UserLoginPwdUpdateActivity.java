/*
 * Lets the signed-in user set or change the login password and sends the new one to the server.
 * onCreate first gates entry: with no current user the screen closes, and with no bound phone it
 * opens the phone-binding screen and closes. The user's Lpwd flag then picks the title and whether
 * the old-password field is shown. onClick checks the new password locally, shows a loading dialog
 * and calls UserBaseHttpClient.userLoginPwdUpdate. A response with code 0 is stored through
 * UserBaseUtils.parseUserLogin and closes the screen.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.ValidatorUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserLoginPwdUpdateActivity extends EasyActivity implements View.OnClickListener{
    
    TitleBar mTitleBar;
    EditText oldPwdEdit;
    EditText newPwdEdit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both early exits return before setContentView, so the view fields stay unassigned on
        // those paths.
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }

        if (TextUtils.isEmpty(UserBaseUtils.getCurUser(activity).getPhone())) {
            startActivity(new Intent(activity, UserPhoneBindActivity.class));
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        
        setContentView(R.layout.user_login_pwd_update_activity);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        oldPwdEdit = ViewFindUtils.findView(view, R.id.user_login_pwd_update_oldpwd);
        newPwdEdit = ViewFindUtils.findView(view, R.id.user_login_pwd_update_newpwd);
        // Lpwd "1" selects title2 here and shows the old-password field below; any other value,
        // null included, gives title1 and hides that field.
        mTitleBar.setTitle(TextUtils.equals(UserBaseUtils.getCurUser(activity).getLpwd(), "1") ? R.string.user_login_pwd_update_title2 : R.string.user_login_pwd_update_title1);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        ViewFindUtils.setVisible(view, R.id.user_login_pwd_update_oldpwd, TextUtils.equals(UserBaseUtils.getCurUser(activity).getLpwd(), "1"));
        ViewFindUtils.setOnClickListener(view, R.id.user_login_pwd_update_submit, this);
        activity.setNavigationBar(Color.parseColor("#FFFFFF"), null, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.user_login_pwd_update_submit) {
            // An empty new password only moves focus, with no toast. A non-empty one that fails
            // ValidatorUtils.isPassword gets the length error toast.
            if (TextUtils.isEmpty(newPwdEdit.getText())) {
                newPwdEdit.requestFocus();
                return;
            }

            if (!ValidatorUtils.isPassword(newPwdEdit.getText().toString())) {
                ToastUtils.show(activity, R.string.user_login_input_lpwd_length_error);
                newPwdEdit.requestFocus();
                return;
            }
            
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
            
            // The old-password text is sent in every case, including when its field is hidden.
            UserBaseHttpClient.userLoginPwdUpdate(activity, oldPwdEdit.getText().toString(), newPwdEdit.getText().toString()).observeToJson().subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    // The response can arrive after the screen has closed; returning here keeps
                    // the dialog and toast calls away from a destroyed activity.
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }
                    
                    LoadingDialogFragment.dismissCurrent(activity);
    
                    ToastUtils.show(activity, GsonUtils.get(jsonObject, "message", ""));
                    // A missing code reads as -1, so only an explicit 0 counts as success; any
                    // other code keeps the screen open with the server message shown.
                    if (GsonUtils.get(jsonObject, "code", -1) == 0) {
                        UserBaseUtils.parseUserLogin(activity, jsonObject, "", true);
                        finish();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // On a request error the dialog is dismissed and the exception message shown,
                    // and the screen stays open for another try.
                    LoadingDialogFragment.dismissCurrent(activity);
                    ToastUtils.show(activity, throwable.getMessage());
                }
            });
        }
    }
}
