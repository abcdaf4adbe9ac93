/*
 * Picks one goods list fragment from the intent's keys, copies every extra into it, and commits it
 * into the blank layout at once.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.category.CategoryGoodsListFragment;
import cn.drabevex.dailycoupon.ui.shop.GoodsShopGoodsListFragment;
import cn.drabevex.dailycoupon.ui.special.SpecialGoodsListFragment;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.util.BundleUtils;

/**
 * Hosts one goods list, picked by what the caller asks for: a search (searchInfo), a shop's goods
 * (shopId, with the shop and goods as JSON), a category (categoryId), a special (specialId), else
 * the plain coupon goods list. Every extra is handed on to the list as its argument.
 */
public class GoodsListActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        EasyFragment fragment;
        // The order of the checks decides when several keys are present: an intent with both
        // shopId and categoryId opens the shop list, and searchInfo beats them all.
        if (getIntent().hasExtra("searchInfo")) {
            fragment = new GoodsSearchListFragment();
        } else if (getIntent().hasExtra("shopId")) {
            fragment = new GoodsShopGoodsListFragment();
        } else if (getIntent().hasExtra("categoryId")) {
            fragment = new CategoryGoodsListFragment();
        } else if (getIntent().hasExtra("specialId")) {
            fragment = new SpecialGoodsListFragment();
        } else {
            fragment = new GoodsListFragment();
        }
        // getExtras returns null when the intent carries no extras; the fragment then gets no
        // arguments and the plain list is shown.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                fragment.put(key, BundleUtils.getExtra(getIntent(), key, ""), true);
            }
        }
        // commitNowAllowingStateLoss adds the fragment synchronously and does not throw if state
        // was already saved. With no back stack entry, Back closes the activity instead of
        // removing the list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.blank_activity, fragment)
                .disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
