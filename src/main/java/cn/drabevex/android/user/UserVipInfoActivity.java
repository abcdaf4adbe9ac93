/*
 * Hosts the VIP info screen in a blank container. It reads six string extras from the launching
 * intent, each with a default, and forwards them under the same keys to one of two fragments. The
 * fragment is picked by whether the app runs on the Google distribution channel. The fragment is
 * committed synchronously in onCreate, so it is in place before the activity finishes creating.
 */
package cn.drabevex.android.user;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

public class UserVipInfoActivity extends EasyActivity {

    protected String cacheOnly;
    protected String canExchangeVip;
    protected String from;
    protected String goodsType;
    protected String template;
    protected String normalStrokeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cacheOnly is "1" when the caller does not pass it.
        cacheOnly = BundleUtils.getExtra(getIntent(), "cacheOnly", "1");
        // When the intent has no canExchangeVip extra, the value comes from the
        // "user_vip_exchange_enable" config entry.
        canExchangeVip = BundleUtils.getExtra(getIntent(), "canExchangeVip", ConfigUtils.getConfig(activity, "user_vip_exchange_enable"));
        from = BundleUtils.getExtra(getIntent(), "from", "");
        goodsType = BundleUtils.getExtra(getIntent(), "goodsType", "");
        template = BundleUtils.getExtra(getIntent(), "template", "");
        // The stroke color is a color string that defaults to "#E0E0E0".
        normalStrokeColor = BundleUtils.getExtra(getIntent(), "normalStrokeColor", "#E0E0E0");

        setContentView(R.layout.blank_activity);
        // The Google-channel build gets its own fragment class, which receives the same six
        // arguments as the default fragment.
        if (ChannelUtils.isChannelGoogle(activity)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blank_activity, new UserVipInfoGoogleFragment()
                            .put("cacheOnly", cacheOnly)
                            .put("canExchangeVip", canExchangeVip)
                            .put("from", from)
                            .put("goodsType", goodsType)
                            .put("template", template)
                            .put("normalStrokeColor", normalStrokeColor)
                    )
                    .disallowAddToBackStack()
                    .commitNowAllowingStateLoss();
        } else {
            // commitNowAllowingStateLoss applies the replace at once, and does not fail if state
            // has already been saved. disallowAddToBackStack keeps this transaction off the back
            // stack.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blank_activity, new UserVipInfoFragment()
                            .put("cacheOnly", cacheOnly)
                            .put("canExchangeVip", canExchangeVip)
                            .put("from", from)
                            .put("goodsType", goodsType)
                            .put("template", template)
                            .put("normalStrokeColor", normalStrokeColor)
                    )
                    .disallowAddToBackStack()
                    .commitNowAllowingStateLoss();
        }
    }
}
