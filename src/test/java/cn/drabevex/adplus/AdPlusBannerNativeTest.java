package cn.drabevex.adplus;

import static cn.drabevex.adplus.AdTesting.holdsAd;
import static cn.drabevex.adplus.AdTesting.network;
import static cn.drabevex.android.user.UserScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.android.user.UserScreens;
import cn.drabevex.dailycoupon.ui.goods.GoodsListActivity;
import stubserver.StubServer;

/** A banner where a screen has room for one, a native ad among the rows of a list. */
@RunWith(RobolectricTestRunner.class)
public class AdPlusBannerNativeTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTesting.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBannerFillsTheRoomAScreenGivesIt() {
        network("GDT", "banner");
        ViewGroup adLayout = AdTesting.bannerScreen();
        await(() -> holdsAd(adLayout));
        assertEquals(View.VISIBLE, adLayout.getVisibility());
    }

    @Test
    public void aBannerStillLoadsAfterARoundInWhichNoNetworkHadOne() {
        network("GDT");
        ViewGroup adLayout = AdTesting.bannerScreen();
        AdPlus adPlus = new AdPlus();
        adPlus.loadBannerAd((Activity) adLayout.getContext(), adLayout, null);
        network("GDT", "banner");
        adPlus.loadBannerAd((Activity) adLayout.getContext(), adLayout, null);
        await(() -> holdsAd(adLayout));
    }

    @Test
    public void aCsjBannerAndNativeAdLoadWithNoSizeSet() {
        network("CSJ", "banner", "native");
        ViewGroup adLayout = AdTesting.bannerScreen();
        await(() -> holdsAd(adLayout));
        GoodsListActivity activity = UserScreens.open(GoodsListActivity.class, new Intent().putExtra("searchInfo", "应急")).get();
        AdPlusNativeAdapter<?> adapter = (AdPlusNativeAdapter<?>) ((RecyclerView) activity.findViewById(cn.drabevex.android.R.id.swipe_target)).getAdapter();
        // The row's placeholder (AdPlusNativeBean) is a View too: the wait is for the ad that replaces it.
        await(() -> adapter.getList().size() > 5 && adapter.getList().get(5) instanceof View && !(adapter.getList().get(5) instanceof AdPlusNativeBean));
    }

    @Test
    public void aTapOnTheServersOwnBannerOpensItsTargetAndIsCounted() {
        network("SPECIAL", "banner");
        ViewGroup adLayout = AdTesting.bannerScreen();
        await(() -> adLayout.findViewById(cn.drabevex.android.R.id.ad_plus_banner_template_view_special_layout) != null);
        UserScreens.tap(adLayout.findViewById(cn.drabevex.android.R.id.ad_plus_banner_template_view_special_layout));
        Intent action = shadowOf((Activity) adLayout.getContext()).getNextStartedActivity();
        assertEquals("cn.drabevex.android.user.UserVipInfoActivity", action.getComponent().getClassName());
        await(() -> server.getAdEventCount("1002", "clicked") == 1);
    }

    @Test
    public void aNativeAdTakesTheSixthRowOfTheGoodsSearch() {
        network("GDT", "native");
        GoodsListActivity activity = UserScreens.open(GoodsListActivity.class, new Intent().putExtra("searchInfo", "应急")).get();
        RecyclerView list = activity.findViewById(cn.drabevex.android.R.id.swipe_target);
        AdPlusNativeAdapter<?> adapter = (AdPlusNativeAdapter<?>) list.getAdapter();
        await(() -> adapter.getList().size() > 5 && adapter.getList().get(5) instanceof View && !(adapter.getList().get(5) instanceof AdPlusNativeBean));
        assertTrue(holdsAd((View) adapter.getList().get(5)));
    }

    @Test
    public void aTappedNativeAdLeavesTheList() {
        network("SPECIAL", "native");
        GoodsListActivity activity = UserScreens.open(GoodsListActivity.class, new Intent().putExtra("searchInfo", "应急")).get();
        AdPlusNativeAdapter<?> adapter = (AdPlusNativeAdapter<?>) ((RecyclerView) activity.findViewById(cn.drabevex.android.R.id.swipe_target)).getAdapter();
        await(() -> adapter.getList().size() > 5 && adapter.getList().get(5) instanceof View && !(adapter.getList().get(5) instanceof AdPlusNativeBean));
        View ad = (View) adapter.getList().get(5);
        UserScreens.tap(ad.findViewById(cn.drabevex.android.R.id.ad_plus_native_template_view_special_layout));
        assertFalse(adapter.getList().contains(ad));
    }
}
