/*
 * Opens the specials list, checks the two specials the StubServer sends, taps the second one, and
 * follows the started intent into SpecialGoodsListActivity. There it checks the special's own tabs
 * and the goods listed under the second tab. Unlike the other tests here, it starts the server,
 * opens activities, taps and waits through the GoodsScreens helpers, taking only rowTexts from
 * SharedTestSupport.
 */
package cn.drabevex.android.special;

import static cn.drabevex.android.SharedTestSupport.rowTexts;
import static cn.drabevex.dailycoupon.GoodsScreens.await;
import static cn.drabevex.dailycoupon.GoodsScreens.open;
import static cn.drabevex.dailycoupon.GoodsScreens.startServer;
import static cn.drabevex.dailycoupon.GoodsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.special.SpecialGoodsListActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpecialListActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // This startServer takes no context, and tearDown stops the server directly rather than
        // through SharedTestSupport.
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheSpecialsAndATapOpensThatSpecialsGoods() {
        // An empty Intent is enough to open the specials list.
        SpecialListActivity specials = open(SpecialListActivity.class, new Intent()).get();
        RecyclerView list = specials.findViewById(R.id.swipe_target);
        // The rows load asynchronously; the wait ends once any name is shown.
        await(() -> !rowTexts(list, R.id.goods_special_list_item_name).isEmpty());
        assertEquals(Arrays.asList("防震减灾日 应急物资专场", "户外避险 露营装备专场"), rowTexts(list, R.id.goods_special_list_item_name));

        // Child 1 is the second special, so the goods screen opens for that special.
        tap(list.getChildAt(1));
        Intent next = shadowOf(specials).getNextStartedActivity();
        assertEquals(SpecialGoodsListActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is replayed through open, so the goods screen receives exactly the
        // extras the list put on it.
        SpecialGoodsListActivity goods = open(SpecialGoodsListActivity.class, next).get();
        RecyclerView goodsList = goods.findViewById(R.id.swipe_target);
        await(() -> !rowTexts(goodsList, R.id.goods_list_item_goodsname).isEmpty());
        // The special's own tabs; its outdoor tab lists tents and sleeping bags.
        TabLayout tabs = goodsList.findViewById(R.id.goods_list_sort_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("户外用品", tabs.getTabAt(1).getText().toString());
        // Selecting the tab reloads the rows; waiting for exactly 5 keeps the first tab's rows
        // from being read before they are replaced.
        tabs.getTabAt(1).select();
        await(() -> rowTexts(goodsList, R.id.goods_list_item_goodsname).size() == 5);
        assertEquals(Arrays.asList("天猫 户外帐篷 3-4人 防暴雨 双层", "天猫 全自动帐篷 速开 家庭避难", "天猫 救灾帐篷 大型 棉帐篷 加厚", "天猫 睡袋 成人 冬季加厚 可拼接", "天猫 应急保温毯 救生毯 10片装"),
                rowTexts(goodsList, R.id.goods_list_item_goodsname));
    }
}
