/*
 * Hosts GoodsSearchFragment in a blank layout, giving it the searchInfo text from the intent and a
 * white navigationBar value.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;

public class GoodsSearchActivity extends EasyActivity {
    /**
     * Request code under which a new intent is handed to onActivityResult.
     */
    public static final int REQUEST_SEARCH_RESULT_LIST = 20071;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        String searchInfo = BundleUtils.getExtra(getIntent(),"searchInfo","");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.blank_activity, new GoodsSearchFragment().put("searchInfo",searchInfo).put("navigationBar","#FFFFFF"))
                .disallowAddToBackStack().commitNowAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent sent to this activity while it runs is handled as a successful result for
        // this request code.
        onActivityResult(REQUEST_SEARCH_RESULT_LIST, Activity.RESULT_OK,intent);
    }
}
