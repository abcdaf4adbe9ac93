/*
 * When a subclass opts in and the app has just returned to the foreground, onResume waits 500 ms
 * and then passes this activity to ShareTokenHelper.checkShareToken, unless the activity was
 * destroyed meanwhile.
 */
package cn.drabevex.android.sharetoken;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyApplicationManager;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

public class ShareTokenActivity extends EasyActivity {
    @Override
    protected void onResume() {
        super.onResume();
        if (needsShareToken()) {
            // The check is only scheduled when the app has just come back to the front.
            if (EasyApplicationManager.get().isAppBackToFront()) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity can be destroyed during the delay, so the check is skipped
                        // then.
                        if (ActivityUtils.isDestroyed(ShareTokenActivity.this)) {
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
        // Defaults to false, so onResume schedules nothing unless a subclass overrides this.
        return false;
    }
}
