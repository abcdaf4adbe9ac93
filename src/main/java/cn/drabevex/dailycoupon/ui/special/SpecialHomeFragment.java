/*
 * Hosts one SpecialGoodsListFragment per special tab in a view pager with a tab strip. The pager
 * adapter is created empty in onViewCreated. setList, which a child in specialTabMode "1" calls
 * with a JSON tab list, fills it the first time a non-empty list arrives, and later calls change
 * nothing.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.List;

public class SpecialHomeFragment extends CategoryHomeFragment {
    protected String specialId;
    protected String specialTab;
    protected String specialTabMode;
    {
        put("searchLayoutMode", "");
        put("specialId", "");
        put("specialTab", "");
        put("specialTabMode", "");
    }

    protected EasyViewPagerFragmentAdapter<SpecialTab> mPagerAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        specialId = BundleUtils.getExtra(getArguments(), "specialId", "");
        specialTab = BundleUtils.getExtra(getArguments(), "specialTab", "");
        specialTabMode = BundleUtils.getExtra(getArguments(), "specialTabMode", "");
        // Each page gets its own fragment built from that tab's id and tab value, with the title
        // bar hidden and this fragment's sort, grid and tab modes passed on.
        mPagerAdapter = new EasyViewPagerFragmentAdapter<SpecialTab>(getChildFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                SpecialTab mSpecialTab = getRealItem(position);
                return new SpecialGoodsListFragment()
                        .put("showTitleBar", "0")
                        .put("sortLayoutMode", sortLayoutMode)
                        .put("goodsGridMode", goodsGridMode)
                        .put("specialId", mSpecialTab.getId())
                        .put("specialTab", mSpecialTab.getTab())
                        .put("specialTabMode", specialTabMode)
                        ;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getRealItem(position).getText();
            }
        };
        mEasyViewPager.setAdapter(mPagerAdapter);
        mEasyViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void setList(String categoryListString) {
        List<SpecialTab> list = GsonUtils.fromJsonArray(categoryListString, SpecialTab.class);
        // Fills the pager only while it is empty, so a repeated list from another child page does
        // not rebuild it.
        if(list != null && list.size() > 0 && mPagerAdapter.getRealItemCount() <= 0) {
            mPagerAdapter.setItems(list);
            // Sets the offscreen limit to the tab count, e.g. 4 for 4 tabs.
            mEasyViewPager.setOffscreenPageLimit(list != null ? list.size() : 1);
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setupWithViewPager(mEasyViewPager);
            // Reports the currently selected tab to onPageSelected right after the tab layout is
            // bound.
            onPageSelected(mTabLayout.getSelectedTabPosition());
        }
    }
}
