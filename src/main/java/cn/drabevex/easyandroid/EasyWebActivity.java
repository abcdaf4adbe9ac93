/*
 * Hosts one web fragment in a blank layout. onCreate copies nine string extras from the launching
 * Intent into fields, and onInitData reads those fields and passes them under the same keys to a
 * new EasyWebFragment that fills the layout's container. Activity results and destruction are
 * forwarded to SocialUtils.
 */
package cn.drabevex.easyandroid;

import android.content.Intent;
import android.os.Bundle;

import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;

/**
 * 单独承载EasyWebFragment的Activity
 */
public class EasyWebActivity extends EasyActivity {

    /**
     * All nine settings, including flag-like ones such as showTitleBar, are kept as raw strings
     * and passed on without any parsing here.
     */
    protected String title;
    protected String url;
    protected String showTitleBar;
    protected String showBackAction;
    protected String showBottomBar;
    protected String rightAction;
    protected String canChangeTitle;
    protected String canGoBack;
    protected String openClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);

        // The third argument is the fallback used when the Intent carries no extra under that key.
        title = BundleUtils.getExtra(getIntent(), "title", "");
        url = BundleUtils.getExtra(getIntent(), "url", "");
        showTitleBar = BundleUtils.getExtra(getIntent(), "showTitleBar", "");
        showBackAction = BundleUtils.getExtra(getIntent(), "showBackAction", "");
        showBottomBar = BundleUtils.getExtra(getIntent(), "showBottomBar", "");
        rightAction = BundleUtils.getExtra(getIntent(), "rightAction", "");
        canChangeTitle = BundleUtils.getExtra(getIntent(), "canChangeTitle", "");
        canGoBack = BundleUtils.getExtra(getIntent(), "canGoBack", "");
        openClient = BundleUtils.getExtra(getIntent(), "openClient", "");

    }

    @Override
    public void onInitData() {
        // replace swaps out any fragment already in the container instead of stacking a second
        // one. With no back stack entry, Back does not just remove the fragment and leave a blank
        // screen. The commit runs synchronously and is still allowed after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new EasyWebFragment()
                .put("title", title)
                .put("url", url)
                .put("showTitleBar", showTitleBar)
                .put("showBackAction", showBackAction)
                .put("showBottomBar", showBottomBar)
                .put("rightAction", rightAction)
                .put("canChangeTitle", canChangeTitle)
                .put("canGoBack", canGoBack)
                .put("openClient", openClient)
        ).disallowAddToBackStack().commitNowAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so SocialUtils can handle replies from screens it started from
        // this activity.
        SocialUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what SocialUtils holds for this activity, after the superclass teardown has
        // run.
        SocialUtils.release(EasyWebActivity.this);
    }

}
