/*
 * Adds nothing to the social library's WXCallbackActivity, so all callback handling is inherited.
 */
package com.dalviria.easyandroid.util.umeng;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
