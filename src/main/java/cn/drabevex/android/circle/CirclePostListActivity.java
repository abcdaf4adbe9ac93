/*
 * Opens a circle post list by placing a CirclePostListFragment into a blank layout, passing the
 * intent's title and circleId extras, or empty strings when absent, as its arguments.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;

public class CirclePostListActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        String title = BundleUtils.getExtra(getIntent(), "title", "");
        String circleId = BundleUtils.getExtra(getIntent(), "circleId", "");
        // Committed at once and kept off the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new CirclePostListFragment()
                .put("title", title).put("circleId", circleId)
        ).disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
