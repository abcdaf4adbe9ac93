/*
 * Lets a signed-in user redeem a VIP code typed into a text field. onCreate closes the screen
 * before inflating the layout when no user is stored. Submit sends the non-empty text through
 * UserVipHttpClient and shows the server message. On code 0, it passes the reply to
 * UserBaseUtils.parseUserLogin before closing.
 */
package cn.drabevex.android.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserVipCodeUseActivity extends EasyActivity implements View.OnClickListener {

    TitleBar mTitleBar;
    TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            // Returning here skips setContentView, so the views and click listener are never set
            // up for a screen that is already finishing.
            return;
        }
        setContentView(R.layout.user_vip_code_use_activity);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        contentView = ViewFindUtils.findView(view, R.id.user_vip_code_use_content);
        mTitleBar.setTitle(R.string.user_vip_code_exchange);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_code_use_submit, this);
        activity.setNavigationBar(Color.WHITE, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_vip_code_use_submit) {
            if (TextUtils.isEmpty(contentView.getText())) {
                ToastUtils.show(activity, R.string.user_vip_code_exchange_tips);
                return;
            }
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
            // The handler checks that the activity is still alive before touching the dialog or
            // views.
            UserVipHttpClient.vipUserCodeUse(activity, contentView.getText().toString(), new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject json) throws Throwable {
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }
                    LoadingDialogFragment.dismissCurrent(activity);
                    ToastUtils.show(activity, GsonUtils.get(json, "message", ""));
                    // A reply without a code reads as -1 and is treated as failure, which leaves
                    // the screen open. The message, empty by default, is shown either way.
                    if (GsonUtils.get(json, "code", -1) == 0) {
                        // The returned login event is discarded here. An empty string is passed
                        // where the other screens pass "ACCOUNT".
                        UserBaseUtils.parseUserLogin(activity, json, "", true);
                        finish();
                    }
                }
            });
        }
    }
}
