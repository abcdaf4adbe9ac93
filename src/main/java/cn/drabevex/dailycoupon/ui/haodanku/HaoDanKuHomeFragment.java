/*
 * Hosts a tab bar over a view pager whose tabs come from a semicolon-separated title string in the
 * arguments, two titles by default. The constructor puts the defaults, and onViewCreated builds
 * the adapter that maps each title to a list fragment. onInitData then passes the titles to
 * setTitles, which fills the adapter only while it is still empty. setTitles reads pagerAdapter,
 * so it needs onViewCreated to have run first. Page changes come back to this fragment because it
 * is registered as the pager's page-change listener.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;

import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.Arrays;
import java.util.List;

public class HaoDanKuHomeFragment extends CategoryHomeFragment {

    protected EasyViewPagerFragmentAdapter<String> pagerAdapter;

    public HaoDanKuHomeFragment() {
        super();
        // These are default arguments: "0" hides the title bar, and the titles string is split on
        // ';' later in setTitles.
        put("showTitleBar", "0");
        put("haodankuTitles", "每日爆款;好货精选");
    }

    @Override
    public void onInitData() {
        setTitles(getArguments().getString("haodankuTitles"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.haodanku_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //选项卡
        pagerAdapter = new EasyViewPagerFragmentAdapter<String>(getChildFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                // "每日爆款" maps to the selected-item list and "好货精选" to the subject-hot list. Each
                // child gets its tab title and a hidden title bar.
                String title = getRealItem(position);
                if(TextUtils.equals(title, "每日爆款")){
                    return new HaoDanKuSelectedItemListFragment()
                            .put("title", title)
                            .put("showTitleBar", "0");
                }else if(TextUtils.equals(title, "好货精选")){
                    return new HaoDanKuSubjectHotListFragment()
                            .put("title", title)
                            .put("showTitleBar", "0");
                }
                // Any other title also falls back to the subject-hot list, so every tab has a
                // page.
                return new HaoDanKuSubjectHotListFragment()
                        .put("title", title)
                        .put("showTitleBar", "0");
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getRealItem(position);
            }
        };
        mEasyViewPager.setAdapter(pagerAdapter);
        // Registering this fragment routes swipes to its onPageSelected.
        mEasyViewPager.addOnPageChangeListener(this);
    }

    public void setTitles(String titles){
        // For example, the default "每日爆款;好货精选" splits into two titles, which gives two tabs.
        List<String> haodankuTitlesArray = Arrays.asList(titles.split(";"));
        if(haodankuTitlesArray != null && haodankuTitlesArray.size() > 0
                && pagerAdapter.getRealItemCount() <= 0){
            pagerAdapter.setItems(haodankuTitlesArray);
            // Setting the offscreen limit to the tab count keeps every page's fragment alive; with
            // two tabs, both stay loaded while switching.
            mEasyViewPager.setOffscreenPageLimit(haodankuTitlesArray != null ? haodankuTitlesArray.size():1);
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setupWithViewPager(mEasyViewPager);
            // Runs the selection handling for the tab that is current after setup, so the first
            // tab is handled without waiting for a swipe.
            onPageSelected(mTabLayout.getSelectedTabPosition());
        }
    }

}
