/*
 * Hosts a tabbed ViewPager of goods pages under a configurable title bar. Arguments seeded in the
 * constructor and read in onViewCreated decide the title, the back and search actions, and the
 * display modes passed to each child page. The pager stays empty until setList supplies category
 * JSON. Each category becomes a CategoryGoodsListFragment, and a non-empty firstTabTitle puts a
 * GoodsInitFragment in front of them, shifting every category one page right. onPageSelected then
 * runs onInitData once on each page beside the selected one.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.GoodsInitFragment;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class CategoryHomeFragment extends EasyFragment implements ViewPager.OnPageChangeListener {
    protected LoadingLayout mLoadingLayout;
    protected ViewPager mEasyViewPager;
    protected EasyViewPagerFragmentAdapter<Category> mPagerAdapter;
    protected TabLayout mTabLayout;
    
    protected TitleBar mTitleBar;
    
    protected String sortLayoutMode;
    protected String goodsGridMode;
    protected String toutiaoTitle;
    protected String firstTabTitle;
    
    /**
     * Defaults for the arguments read in onViewCreated: the title bar is shown with a back action,
     * and the first tab title is non-empty, so the extra first tab is present unless a caller
     * clears it.
     */
    public CategoryHomeFragment() {
        put("title", "");
        put("showTitleBar", "1");
        put("showBackAction", "1");
        put("searchLayoutMode", "1");
        
        put("sortLayoutMode", "1");
        put("goodsGridMode", "1");
        put("toutiaoTitle", "");
        
        put("firstTabTitle", "精选");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_home_fragment, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    
        sortLayoutMode = BundleUtils.getExtra(getArguments(), "sortLayoutMode", "");
        goodsGridMode = BundleUtils.getExtra(getArguments(), "goodsGridMode", "");
        toutiaoTitle = BundleUtils.getExtra(getArguments(), "toutiaoTitle", "");
        firstTabTitle = BundleUtils.getExtra(getArguments(), "firstTabTitle", "");
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mEasyViewPager = ViewFindUtils.findView(view, R.id.category_home_viewpager);
        mTabLayout = ViewFindUtils.findView(view, R.id.category_home_tablayout);
    
        mTitleBar.setTitle(TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "title", ""))?"":BundleUtils.getExtra(getArguments(), "title", ""));
        // Only the exact string "1" shows the title bar; any other value, including empty, hides
        // it.
        mTitleBar.setVisible(TextUtils.equals(BundleUtils.getExtra(getArguments(), "showTitleBar", ""), "1"));
    
        // A back action is added when asked for, and also whenever searchLayoutMode is "2", even
        // if showBackAction is off.
        if(TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1") || TextUtils.equals(BundleUtils.getExtra(getArguments(), "searchLayoutMode", ""), "2")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
    
        // Tapping search opens GoodsSearchActivity with no arguments.
        mTitleBar.setSearchAction(BundleUtils.getExtra(getArguments(), "searchLayoutMode", ""), new TitleBar.SimpleAction() {
            @Override
            public void performAction(View view) {
                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
            }
        }).setHint(R.string.goods_search_title_text);
    
        mPagerAdapter = new EasyViewPagerFragmentAdapter<Category>(getChildFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                // Page 0 is the extra first tab only while firstTabTitle is non-empty. It gets the
                // same display modes plus the toutiao title, but no category.
                if(position == 0 && !TextUtils.isEmpty(firstTabTitle)) {
                    return new GoodsInitFragment()
                            .put("showTitleBar", "0")
                            .put("sortLayoutMode", sortLayoutMode)
                            .put("goodsGridMode", goodsGridMode)
                            .put("toutiaoTitle", toutiaoTitle);
                }
                Category item = getRealItem(position);
                // Category pages are tagged categoryType 1 and carry their id, which
                // CategoryGoodsListFragment reads for its requests.
                return new CategoryGoodsListFragment()
                        .put("showTitleBar", "0")
                        .put("sortLayoutMode", sortLayoutMode)
                        .put("goodsGridMode", goodsGridMode)
                        .put("categoryType", "1")
                        .put("categoryId", item.getCategoryId());
            }
    
            // with a first tab title, page 0 is the extra first tab, so categories start at page 1
            @Override
            public Category getRealItem(int position) {
                if(TextUtils.isEmpty(firstTabTitle)) {
                    return mList.get(position);
                }
                return mList.get(position - 1);
            }
    
            @Override
            public int getCount() {
                // Adds one page for the first tab. With a first tab title and 3 categories this
                // returns 4, and page 2 maps to mList index 1.
                if(!TextUtils.isEmpty(firstTabTitle)) {
                    return getRealItemCount() + 1;
                }
                return getRealItemCount();
            }
    
            @Override
            public CharSequence getPageTitle(int position) {
                // Uses the same offset as getFragment, so tab titles line up with their pages.
                if(position == 0 && !TextUtils.isEmpty(firstTabTitle)) {
                    return firstTabTitle;
                }
                Category item = getRealItem(position);
                return item.getCategoryName();
            }
        };
        
        mEasyViewPager.setAdapter(mPagerAdapter);
        mEasyViewPager.addOnPageChangeListener(this);
    
        setThemeColor(R.id.category_home_tablayout);
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    
    }
    
    @Override
    public void onPageSelected(int position) {
        // Neighbour pages are initialised lazily: the pages on either side of the selected one get
        // onInitData once, and the hasInit flag keeps revisits from loading them again.
        int prePosition = position - 1;
        if(prePosition >= 0) {
            Fragment preFragment = getChildFragmentManager().getFragments().get(prePosition);
            if(preFragment != null && preFragment instanceof EasyFragment) {
                EasyFragment easysPreFragment = (EasyFragment) preFragment;
                if(!easysPreFragment.hasInit()) {
                    easysPreFragment.hasInit(true);
                    easysPreFragment.onInitData();
                }
            }
        }
    
        int nextPosition = position + 1;
        // Bounded by the adapter count, so selecting the last page initialises only its left
        // neighbour. Page 0 likewise has only a right one.
        if(nextPosition < mPagerAdapter.getCount()) {
            Fragment nextFragment = getChildFragmentManager().getFragments().get(nextPosition);
            if(nextFragment != null && nextFragment instanceof EasyFragment) {
                EasyFragment easysNextFragment = (EasyFragment) nextFragment;
                if(!easysNextFragment.hasInit()) {
                    easysNextFragment.hasInit(true);
                    easysNextFragment.onInitData();
                }
            }
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    
    }
    
    public void setList(String json) {
        List<Category> list = GsonUtils.fromJsonArray(json, Category.class);
        // Only the first non-empty list is applied. Once the pager holds categories, later calls
        // are ignored, and null or empty JSON changes nothing.
        if(list != null && list.size() > 0 && mPagerAdapter.getRealItemCount() <= 0) {
            mPagerAdapter.setItems(list);
            // Keeps as many off-screen pages as there are categories, so visited tabs stay alive
            // instead of being recreated.
            mEasyViewPager.setOffscreenPageLimit(list == null?1:list.size());
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setupWithViewPager(mEasyViewPager);
            // Initialises the neighbours of whichever tab is selected after setup.
            onPageSelected(mTabLayout.getSelectedTabPosition());
        }
    }
}
