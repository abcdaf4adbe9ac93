/*
 * Hosts an EasyWebFragment inside the blank layout and passes its display options through as
 * fragment arguments. onCreate copies the string extras into fields, and onFirstResume reads those
 * fields to build the fragment, so it relies on onCreate having run first. Result and destroy
 * callbacks are also forwarded to UmengHelper.
 */
package com.dalviria.easyandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.umeng.UmengHelper;

@SuppressLint("SetJavaScriptEnabled")
public class EasyWebActivity extends EasyActivity {

    /**
     * Raw string options copied from the extras and handed to the fragment unchanged; each is null
     * when its extra is missing.
     */
    protected String title;
    protected String url;
    protected String showTitleBar;
    protected String backAction;
    protected String showBottomBar;
    protected String rightAction;
    protected String canChangeTitle;
    protected String canGoBack;
    protected String openClient;

    @Override
    public void onFirstResume() {

        EasyWebFragment fragment = new EasyWebFragment()
                .putArgument("themeColor", themeColor)
                .putArgument("title", title)
                .putArgument("url", url)
                .putArgument("showTitleBar", showTitleBar)
                .putArgument("showBackAction", backAction)
                .putArgument("showBottomBar", showBottomBar)
                .putArgument("rightAction", rightAction)
                .putArgument("canChangeTitle", canChangeTitle)
                .putArgument("canGoBack", canGoBack)
                .putArgument("openClient", openClient);

        // replace leaves exactly one fragment in the container. commitNowAllowingStateLoss commits
        // synchronously without throwing if state was already saved. With no back-stack entry,
        // back leaves the activity instead of emptying the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, fragment)
                .disallowAddToBackStack().commitNowAllowingStateLoss();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UmengHelper.onActivityResult(EasyWebActivity.this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        showTitleBar = getIntent().getStringExtra("showTitleBar");
        // showBackAction wins, and backAction is read only when showBackAction is missing or
        // empty, so either extra name sets the same option.
        backAction = TextUtils.isEmpty(getIntent().getStringExtra("showBackAction"))? getIntent().getStringExtra("backAction"): getIntent().getStringExtra("showBackAction");
        showBottomBar = getIntent().getStringExtra("showBottomBar");
        rightAction = getIntent().getStringExtra("rightAction");
        canChangeTitle = getIntent().getStringExtra("canChangeTitle");
        canGoBack = getIntent().getStringExtra("canGoBack");
        openClient = getIntent().getStringExtra("openClient");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UmengHelper.release(this);
    }
}
