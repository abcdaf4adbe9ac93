/*
 * Empty subclass; the WeChat callback handling comes from WXCallbackActivity.
 */
package cn.drabevex.easyandroid.util.umeng;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
