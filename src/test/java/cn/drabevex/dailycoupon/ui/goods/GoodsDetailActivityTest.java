/*
 * Opens the goods detail screen for items served by the stub server and reads what it renders. The
 * screen fills itself only after the server answers, so each test first waits for a view to show
 * the result and then asserts. The price test also checks the browsing history that the visit
 * writes. The shop test preloads the URL cache so the shop answer comes from there, then replaces
 * the cached answer to show that the shop is not asked for a second time.
 */
package cn.drabevex.dailycoupon.ui.goods;

import static cn.drabevex.dailycoupon.GoodsScreens.await;
import static cn.drabevex.dailycoupon.GoodsScreens.context;
import static cn.drabevex.dailycoupon.GoodsScreens.open;
import static cn.drabevex.dailycoupon.GoodsScreens.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import stubserver.StubServer;

/**
 * A goods item opens with its price after the coupon, the coupon, and lands in the browsing history;
 * its shop is fetched once.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsPriceAndCouponAndRecordsTheVisit() {
        // The item id goes in as the itemId extra; the assertions below expect item 30001 to carry
        // a coupon.
        GoodsDetailActivity activity = open(GoodsDetailActivity.class, new Intent().putExtra("itemId", "30001")).get();
        TextView couponedPrice = activity.findViewById(R.id.goods_detail_couponed_price);
        // An empty couponed-price text means the item has not loaded yet, so the test waits until
        // it has any text.
        await(() -> couponedPrice.getText().length() > 0);

        // 199 with a 30 coupon: 169 after the coupon, the sale price struck through beside it.
        assertEquals("券后价￥169", couponedPrice.getText().toString());
        assertEquals("￥199", ((TextView) activity.findViewById(R.id.goods_detail_sale_price)).getText().toString());
        assertEquals("￥30元券", ((TextView) activity.findViewById(R.id.goods_detail_coupon_info)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.goods_detail_coupon_info_tips)).getText().toString().startsWith("使用期限至"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.goods_detail_coupon_info_layout).getVisibility());
        assertEquals("领券购买", ((TextView) activity.findViewById(R.id.goods_detail_bottom_buy)).getText().toString());

        // get(0) expects this visit to be at the head of the browsing history.
        assertEquals("30001", GoodsBrowsingHistoryUtils.historyList(context()).get(0).getItemId());
    }

    @Test
    public void anItemOffTheShelfShowsNoPriceToBuy() {
        // Item 30014 is expected to be off the shelf: the bottom tips take the buy button's place
        // and the couponed price stays empty.
        GoodsDetailActivity activity = open(GoodsDetailActivity.class, new Intent().putExtra("itemId", "30014")).get();
        // The tips turning visible marks the load as done, and the assertions that follow depend
        // on it.
        await(() -> activity.findViewById(R.id.goods_detail_bottom_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.goods_detail_bottom_buy).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.goods_detail_couponed_price)).getText().toString());
    }

    @Test
    public void aShopWithoutALogoIsFetchedOnce() {
        // The server's answer for the shop, as the app keeps it for a day: a shop without a logo.
        String shopInfo = server.getBaseUrl() + "/api/daogouGoods/shopInfo?itemId=30001";
        // The %s is filled with the shop name, so the two cache writes differ only in a name the
        // test can tell apart.
        String answer = "{\"code\":0,\"message\":\"\",\"data\":{\"shopId\":\"2001\",\"shopName\":\"%s\",\"shopType\":\"天猫\"}}";
        // Written before the screen opens, so the shop lookup finds this cached answer under the
        // exact URL that is requested.
        CacheUtils.writeUrlCache(context(), shopInfo, String.format(answer, "安途"));
        GoodsDetailActivity activity = open(GoodsDetailActivity.class, new Intent().putExtra("itemId", "30001")).get();
        // goodsShop stays null until the shop answer arrives, so the wait checks both that it
        // exists and its name.
        await(() -> activity.goodsShop != null && "安途".equals(activity.goodsShop.getShopName()));

        // Had it been fetched again, this answer would now be shown.
        CacheUtils.writeUrlCache(context(), shopInfo, String.format(answer, "安途应急"));
        // Gives the screen a full second to make any second fetch. Such a fetch would have read
        // the replaced cache entry and changed the name.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals("安途", activity.goodsShop.getShopName());
    }
}
