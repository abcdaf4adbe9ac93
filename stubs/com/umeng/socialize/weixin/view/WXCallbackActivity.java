// Stand-in for the Umeng share SDK's WeChat callback activity. No WeChat request is ever started
// by the share stand-in, so there is no answer to deliver and the activity just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Umeng's activity passes the intent to its WeChat handler rather than closing at once.
        finish();
    }
}
