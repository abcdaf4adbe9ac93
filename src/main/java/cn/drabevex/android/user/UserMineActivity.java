/*
 * Shows UserMineFragment under a title bar whose left action goes back, placing the fragment in
 * its container while onCreate runs.
 */
package cn.drabevex.android.user;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class UserMineActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_mine_activity);
        TitleBar titleBar = ViewFindUtils.findView(view , R.id.titlebar);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        // commitNowAllowingStateLoss applies the replace at once, so the fragment is attached
        // before onCreate returns, and no back-stack entry is created for it.
        getSupportFragmentManager().beginTransaction().replace(R.id.user_mine_frameLayout, new UserMineFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
