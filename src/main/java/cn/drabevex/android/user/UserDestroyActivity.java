/*
 * Lets the signed-in user delete the account. It shows a notice with the user id highlighted, asks
 * for confirmation, calls the destroy endpoint, then signs out locally and finishes with
 * RESULT_OK. onEventMainThread is the single exit path, both when no user is present and when the
 * server replies.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserDestroyActivity extends EasyActivity implements View.OnClickListener {
    public static final int REQUEST_DESTROY = 20044;
    TitleBar mTitleBar;
    TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one-argument getCurUser starts the login screen when no user exists; this screen
        // then closes without building its layout.
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }

        setContentView(R.layout.user_destroy_activity);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.user_account_destroy_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        tipsView = ViewFindUtils.findView(view, R.id.user_destory_tips);
        String tipsText = getString(R.string.user_account_destroy_notice);
        // Swaps the "{{uid}}" placeholder in the notice for the user id in the color #ff5353. The
        // user was checked non-null just above.
        tipsView.setText(new Spanny(tipsText).replace(tipsText.indexOf("{{uid}}"), tipsText.indexOf("{{uid}}") + "{{uid}}".length(), new Spanny(UserBaseUtils.getCurUser(activity).getUserId(), new ForegroundColorSpan(Color.parseColor("#ff5353")))));

        ViewFindUtils.setOnClickListener(view, R.id.user_destory_submit, this);

        activity.setNavigationBar(Color.WHITE, null, null);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so the confirmation dialog is not stacked twice.
        if (ClickUtils.isFastClick()) return;

        if (v.getId() == R.id.user_destory_submit) {
            onDestoryClick(v);
        }
    }

    public void onDestoryClick(View v) {
        // If the user was signed out in the meantime, the dialog is skipped and local cleanup and
        // finish run directly.
        if (UserBaseUtils.getCurUser(activity, false) == null) {
            onEventMainThread(null);
            return;
        }

        EasyAlertDialogFragment.newInstance()
                .title(R.string.dialog_notice)
                .content(R.string.user_account_destroy_tips)
                .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        LoadingDialogFragment.newInstance().text(R.string.tips_waiting).show(activity);
                        // Only a success consumer is passed, and the loading dialog is dismissed
                        // later in onEventMainThread.
                        UserBaseHttpClient.userDestroy(activity, new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject jsonObject) throws Throwable {
                                AppAgentUtils.onEvent(activity, "USER_DESTROY_CLICK", "USER_DESTROY");
                                ToastUtils.show(activity, GsonUtils.get(jsonObject, "message", ""));
                                // Cleanup runs whatever code the reply carries, so the local user
                                // is cleared even if the server reported an error.
                                onEventMainThread(jsonObject);
                            }
                        });
                    }
                })
                .negativeButton(android.R.string.cancel, null)
                .show(activity);
    }

    /**
     * Dismisses the loading dialog, records the sign-off, clears the stored user and finishes with
     * RESULT_OK. The argument is never read, so null is accepted.
     */
    public void onEventMainThread(JsonObject jsonObject) {
        LoadingDialogFragment.dismissCurrent(activity);
        AppAgentUtils.onProfileSignOff(activity);
        UserBaseUtils.clearCurUser(activity);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
