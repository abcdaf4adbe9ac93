package cn.drabevex.android.sharetoken;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.helper.util.ActivityCheckUtils;
import com.dalviria.easyandroid.helper.util.StateUtils;

public class ShareTokenActivity extends EasyActivity {
    @Override
    protected void onResume() {
        super.onResume();
        if (needsShareToken()) {
            // The check is only scheduled when StateUtils reports a nonzero state for this
            // activity.
            if (StateUtils.getState(this) != 0) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished or been destroyed during the 500 ms
                        // delay, so the check is skipped rather than run against a dead activity.
                        if (ActivityCheckUtils.isInvalid(ShareTokenActivity.this)) {
                            return;
                        }
                        ShareTokenHelper.checkShareToken(ShareTokenActivity.this);
                    }
                }, 500);
            }
        }
    }

    /**
     * 是否需要分享Token
     */
    public boolean needsShareToken() {
        // Subclasses override this to return true; by default onResume never schedules the
        // share-token check.
        return false;
    }
}
