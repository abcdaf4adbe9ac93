/*
 * Shows a two-tab screen whose body switches between a post list fragment and a post comment list
 * fragment. onCreate inflates the layout, sets the title bar and back action, adds both tabs,
 * registers this activity as the tab listener and calls select(0) to fill the container. Each
 * later tab selection passes the tab position to select, which swaps in the matching fragment.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.android.material.tabs.TabLayout;

public class CircleUserPostListActivity extends EasyActivity implements TabLayout.OnTabSelectedListener {
    protected TitleBar mTitleBar;
    protected TabLayout mTabLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.circle_user_post_list_activity);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTabLayout = ViewFindUtils.findView(view, R.id.circle_user_post_list_tablayout);

        mTitleBar.setTitle(R.string.circle_user_post_list_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.circle_user_post_list_tab_post));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.circle_user_post_list_tab_comment));
        mTabLayout.addOnTabSelectedListener(this);
        // The listener is attached only after both tabs exist, so this explicit call is what puts
        // the first fragment into the container.
        select(0);
    }

    public void onTabSelected(TabLayout.Tab tab) {
        select(tab.getPosition());
    }

    public void onTabUnselected(TabLayout.Tab tab) {

    }

    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Each call builds a fresh fragment and replaces whatever the container holds; positions other
     * than 0 and 1 change nothing. The commit runs at once, is allowed after state save and adds
     * no back stack entry, so Back does not step through earlier tabs.
     */
    public void select(int position) {
        // Once the activity is destroyed its fragment manager should not be changed, so the switch
        // is dropped.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        if (position == 0) {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.circle_user_post_list_fragment, new CircleUserPostListFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        }

        if (position == 1) {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.circle_user_post_list_fragment, new CircleUserPostCommentListFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
