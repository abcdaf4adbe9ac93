/*
 * Drives the lists that GoodsListActivity hosts, reaching them through the activity's first
 * fragment. "page_size" is set to 4 so paging shows after a few items. A category list loads a
 * page of 4, onLoad adds the rest, the sub-category grid appears, and the second sort tab reloads
 * from page 1. A search list narrows to coupon goods, and a shop list opens from a detail screen's
 * shop button. list waits for the sort tabs, and itemIds keeps only the Goods rows of an adapter
 * list.
 */
package cn.drabevex.dailycoupon.ui.goods;

import static cn.drabevex.dailycoupon.GoodsScreens.await;
import static cn.drabevex.dailycoupon.GoodsScreens.context;
import static cn.drabevex.dailycoupon.GoodsScreens.layout;
import static cn.drabevex.dailycoupon.GoodsScreens.open;
import static cn.drabevex.dailycoupon.GoodsScreens.startServer;
import static cn.drabevex.dailycoupon.GoodsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubserver.StubServer;

/** The goods lists that GoodsListActivity hosts: coupon goods, a category, a search, a shop. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // With 6 coupon goods in the category, a page size of 4 puts 4 on the first page and 2 on
        // the second, so the list grows from 4 to 6.
        PreferencesUtils.set(context(), "page_size", "4");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes getFragments().get(0) as the hosted list fragment. A non-empty sortTabList is taken as
     * the sign that the fragment has loaded, and the tests read mAdapter right after.
     */
    private static GoodsListFragment list(Intent intent) {
        GoodsListActivity activity = open(GoodsListActivity.class, intent).get();
        GoodsListFragment fragment = (GoodsListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        await(() -> fragment.sortTabList.size() > 0);
        return fragment;
    }

    /**
     * Keeps the order of the Goods rows and skips every row of another type, so the id lists
     * compare only goods.
     */
    private static List<String> itemIds(List<?> rows) {
        List<String> ids = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof Goods) {
                ids.add(((Goods) row).getItemId());
            }
        }
        return ids;
    }

    @Test
    public void aCategoryListPagesAndSorts() {
        GoodsListFragment fragment = list(new Intent().putExtra("title", "应急装备").putExtra("categoryId", "1").putExtra("categoryType", "2"));
        assertEquals("应急装备", ((TextView) fragment.getView().findViewById(R.id.titlebar_title)).getText().toString());
        // Coupon goods of the category and of its sub-categories, 4 a page, then the rest.
        assertEquals(Arrays.asList("30001", "30002", "30003", "30004"), itemIds(fragment.mAdapter.getList()));
        // Asks for the next page directly, without scrolling to the end of the list.
        fragment.onLoad();
        await(() -> fragment.mAdapter.getList().size() == 6);
        // Positions 4 and 5 are the two rows the second page added.
        assertEquals(Arrays.asList("30005", "30007"), itemIds(fragment.mAdapter.getList().subList(4, 6)));
        // Its two sub-categories come as a grid above the goods.
        layout(fragment.mRecyclerView);
        // The grid is looked up through the fragment's view only after layout has bound the main
        // list's rows.
        RecyclerView grid = fragment.getView().findViewById(R.id.goods_list_category_recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());

        // The "销量" tab: best sellers first, from page 1 again.
        fragment.sortTabLayout.getTabAt(1).select();
        // The reload is done once "30004" heads the list. The list then holds only the first
        // sorted page of 4, not the earlier 6 rows.
        await(() -> "30004".equals(fragment.mAdapter.getList().get(0).getItemId()));
        assertEquals(Arrays.asList("30004", "30007", "30001", "30005"), itemIds(fragment.mAdapter.getList()));
    }

    @Test
    public void aSearchFindsGoodsByWord() {
        // A "searchInfo" extra makes the activity host GoodsSearchListFragment, whose results live
        // in mAdapter2, not mAdapter.
        GoodsSearchListFragment fragment = (GoodsSearchListFragment) list(new Intent().putExtra("searchInfo", "帐篷"));
        // Every goods item with the word, tents and a tent lamp; with or without a coupon.
        assertEquals(Arrays.asList("30006", "30015", "30016", "30017"), itemIds(fragment.mAdapter2.getList()));
        // Four results with a page size of 4 fit on one page, so the total page count is 1.
        assertEquals(1, fragment.mAdapter2.getTotalPage());

        // Only goods with a coupon
        tap(fragment.topFilterCoupon);
        // Three rows are left once the coupon filter drops "30006", the one result without a
        // coupon.
        await(() -> itemIds(fragment.mAdapter2.getList()).size() == 3);
        assertEquals(Arrays.asList("30015", "30016", "30017"), itemIds(fragment.mAdapter2.getList()));
    }

    @Test
    public void aShopListOpensFromTheGoodsDetail() {
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("itemId", "30019")).get();
        // goodsShop is non-null only after the detail response arrives, so the shop button is
        // tapped only after that.
        await(() -> detail.goodsShop != null);
        tap(detail.goodsDetailShopView.findViewById(R.id.goods_detail_shop_open_btn));
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals("2001", shop.getStringExtra("shopId"));

        // The intent the detail started is opened as is, and open retargets it at
        // GoodsListActivity with its "shopId" extra intact.
        GoodsListFragment fragment = list(shop);
        layout(fragment.mRecyclerView);
        assertEquals("安途应急旗舰店", ((TextView) fragment.getView().findViewById(R.id.goods_detail_shop_name)).getText().toString());
        // Only the first four ids are compared, so any further rows on the page don't affect the
        // check.
        assertEquals(Arrays.asList("30001", "30002", "30005", "30017"), itemIds(fragment.mAdapter.getList()).subList(0, 4));
    }
}
