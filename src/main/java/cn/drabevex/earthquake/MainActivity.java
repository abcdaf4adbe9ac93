/*
 * onCreate builds five tabs. Each fragment goes into the list and its bottom-bar tab is added
 * right after it, so list index and tab position stay aligned. The pager adapter then maps a page
 * index straight to that list. The stored map type picks the home and statistics fragments, while
 * the tool, vibrator and user tabs are fixed.
 */
package cn.drabevex.earthquake;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.drabevex.android.user.UserMineFragment;
import cn.drabevex.earthquake.map.gmap.GMapHomeFragment;
import cn.drabevex.earthquake.map.gmap.GMapStatisticsFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapHomeFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapStatisticsFragment;
import cn.drabevex.earthquake.map.tmap.TMapHomeFragment;
import cn.drabevex.earthquake.ui.tool.ToolFragment;
import cn.drabevex.earthquake.ui.tool.ToolVibratorFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.ui.EasyMainActivity;
import cn.drabevex.easyandroid.view.bottomnavbar.BottomNavBar;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPager;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the tabs of the bottom bar, each with its fragment for the chosen map type.
 */
public class MainActivity extends EasyMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapType is read once here, so a changed setting only takes effect when this activity is
        // created again.
        String mapType = EarthquakeUtils.getMapTypeValue(activity);
        final List<Fragment> fragments = new ArrayList<>();
        BottomNavBar bottomNavBar = ViewFindUtils.findView(view, cn.drabevex.android.R.id.main_bottomnavbar);

        // Trace: "gmap" gives GMapHomeFragment and "tmap" gives TMapHomeFragment; any other value,
        // null included, gives TianMapHomeFragment.
        fragments.add(TextUtils.equals(mapType, "gmap") ? new GMapHomeFragment() : TextUtils.equals(mapType, "tmap") ? new TMapHomeFragment() : new TianMapHomeFragment());
        bottomNavBar.addBottomNav(newTab(bottomNavBar, R.string.main_radio_item_0, R.drawable.tab_0_selector));
        fragments.add(new ToolFragment());
        bottomNavBar.addBottomNav(newTab(bottomNavBar, R.string.main_radio_item_1, R.drawable.tab_1_selector));
        // The statistics choice has no tmap branch, so "tmap" pairs TMapHomeFragment with
        // TianMapStatisticsFragment.
        fragments.add(TextUtils.equals(mapType, "gmap") ? new GMapStatisticsFragment() : new TianMapStatisticsFragment());
        bottomNavBar.addBottomNav(newTab(bottomNavBar, R.string.main_radio_item_2, R.drawable.tab_2_selector));
        fragments.add(new ToolVibratorFragment());
        bottomNavBar.addBottomNav(newTab(bottomNavBar, R.string.main_radio_item_3, R.drawable.tab_3_selector));
        fragments.add(new UserMineFragment());
        bottomNavBar.addBottomNav(newTab(bottomNavBar, R.string.main_radio_item_4, R.drawable.tab_4_selector));

        // getFragment hands back the instances built above by index, so adding a tab means adding
        // to both the list and the bar in the same order.
        bottomNavBar.setViewPager((EasyViewPager) ViewFindUtils.findView(view, cn.drabevex.android.R.id.main_viewpager), new EasyViewPagerFragmentAdapter<BottomNavBar.BottomNav>(getSupportFragmentManager()) {
            @Override
            public Fragment getFragment(int index) {
                return fragments.get(index);
            }
        });
    }

    /**
     * Every tab shares one normal and one selected color; only the text and the icon differ.
     */
    private BottomNavBar.BottomNav newTab(BottomNavBar bottomNavBar, int textRes, int iconRes) {
        return bottomNavBar.newBottomNav().textRes(textRes).icon(iconRes)
                .colorRes(cn.drabevex.android.R.color.easy_item_second_text).selectColorRes(R.color.easy_action_color);
    }
}
