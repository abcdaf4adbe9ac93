/*
 * Keeps the feedback screens in one blank container. onCreate puts the form there at once, with
 * both extras copied into its arguments. showUserList swaps in the user's list on the back stack.
 */
package cn.drabevex.android.feedback;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;

/**
 * 意见反馈: hosts the feedback form and, on request, the user's own feedback list. The extras
 * "tag" (a kind to preselect) and "custom" (the screen it was opened from) go to the form.
 */
public class FeedbackActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        // The form is the root screen, so it is kept off the back stack and committed now, which
        // makes it exist when onCreate returns; missing extras become "" so the form never reads
        // null.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new FeedbackAddFragment()
                .put("tag", BundleUtils.getExtra(getIntent(), "tag", ""))
                .put("custom", BundleUtils.getExtra(getIntent(), "custom", ""))
        ).disallowAddToBackStack().commitNowAllowingStateLoss();
    }

    /**
     * Shows the logged-in user's feedback over the form; Back returns to the form. Without a
     * logged-in user the login screen opens instead.
     */
    public void showUserList() {
        // The result only decides whether to go on; anything else that happens without a user is
        // up to UserBaseUtils.
        if (UserBaseUtils.getCurUser(activity) == null) {
            return;
        }
        // addToBackStack lets Back pop the list and bring the form back.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new FeedbackUserListFragment())
                .addToBackStack(null).commitAllowingStateLoss();
    }
}
