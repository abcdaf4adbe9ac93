/*
 * Opens GoodsDetailActivity for items "30004", "30015" and "30004" again, then opens
 * GoodsBrowsingHistoryActivity. It checks that the flashlight item comes before the tent, is
 * listed once, and that the title bar's delete action empties both the on-screen list and what
 * GoodsBrowsingHistoryUtils.historyList reads. The view helper waits for each detail to load
 * before finishing it, so each visit is recorded before the next one starts.
 */
package cn.drabevex.dailycoupon.ui.goods;

import static cn.drabevex.dailycoupon.GoodsScreens.await;
import static cn.drabevex.dailycoupon.GoodsScreens.layout;
import static cn.drabevex.dailycoupon.GoodsScreens.open;
import static cn.drabevex.dailycoupon.GoodsScreens.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import stubserver.StubServer;

/** The goods opened last come first in the browsing history, which its delete action clears. */
@RunWith(RobolectricTestRunner.class)
public class GoodsBrowsingHistoryActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Treats a non-empty couponed price as the sign that the detail has loaded and recorded the
     * visit. Finishing the activity afterwards keeps the opened details from piling up.
     */
    private static void view(String itemId) {
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("itemId", itemId)).get();
        TextView price = detail.findViewById(R.id.goods_detail_couponed_price);
        await(() -> price.getText().length() > 0);
        detail.finish();
    }

    @Test
    public void listsTheGoodsViewedNewestFirst() {
        // The repeat of "30004" makes it the newest visit, and checks that a second visit moves
        // the item up rather than adding it twice.
        view("30004");
        view("30015");
        view("30004");

        GoodsBrowsingHistoryActivity history = open(GoodsBrowsingHistoryActivity.class, new Intent()).get();
        RecyclerView list = history.findViewById(R.id.swipe_target);
        // Waits for at least two rows, one for each distinct item viewed above.
        await(() -> list.getAdapter().getItemCount() >= 2);
        // Binds the rows so that name can read their text through their view holders.
        layout(list);
        // The one viewed last comes first, each item once. (A screen of an earlier test may still
        // be loading and add its own item to the history too: its requests to hosts that can't
        // be reached are slow to fail.)
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(name(list, i));
        }
        // With names [flashlight, tent], indexOf gives 0 for the flashlight and 1 for the tent,
        // and lastIndexOf of the flashlight is also 0. A missing tent gives -1 and fails the order
        // check, and a second flashlight row fails the lastIndexOf check.
        int flashlight = names.indexOf("淘宝 强光手电筒 可充电 超亮远射");
        assertTrue(flashlight >= 0 && flashlight < names.indexOf("天猫 户外帐篷 3-4人 防暴雨 双层"));
        assertEquals(flashlight, names.lastIndexOf("淘宝 强光手电筒 可充电 超亮远射"));

        // The title bar's delete action (run as the bar runs it, without the bar's own guard
        // against double taps, which the action repeats)
        View delete = ((ViewGroup) history.findViewById(R.id.titlebar_right_layout)).getChildAt(0);
        // lastClickTime is zeroed again right before the action, because the action itself repeats
        // the double-tap guard.
        ClickUtils.lastClickTime = 0;
        ((TitleBar.Action) delete.getTag()).performAction(delete);
        assertEquals(0, ((CommonHeaderFooterAdapter<?>) list.getAdapter()).getList().size());
        // The stored history is checked as well as the adapter, so the delete must clear what
        // historyList reads, not only the rows on screen.
        assertEquals(0, GoodsBrowsingHistoryUtils.historyList(history).size());
    }

    /**
     * findViewHolderForAdapterPosition finds only rows that have been laid out, so layout must run
     * before this is called for a position.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.goods_list_item_goodsname)).getText().toString();
    }
}
