/*
 * Opens GoodsSearchActivity and waits for the server's five hot words, then checks the search
 * input's hint. It types a word and waits for the suggestion list, then taps the title bar's right
 * action. It checks that GoodsListActivity is started with the word as "searchInfo" and that the
 * word becomes the only search history entry.
 */
package cn.drabevex.dailycoupon.ui.goods;

import static cn.drabevex.dailycoupon.GoodsScreens.await;
import static cn.drabevex.dailycoupon.GoodsScreens.layout;
import static cn.drabevex.dailycoupon.GoodsScreens.open;
import static cn.drabevex.dailycoupon.GoodsScreens.startServer;
import static cn.drabevex.dailycoupon.GoodsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** The search screen offers the server's hot words and suggestions, and a search is remembered. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSearchActivityTest {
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
    public void suggestsGoodsForAWordAndRemembersTheSearch() {
        GoodsSearchActivity activity = open(GoodsSearchActivity.class, new Intent()).get();
        ViewGroup hotWords = activity.findViewById(R.id.goods_search_head_hotwords_flowlayout);
        // The hint is read only after the five hot words are in place, so it is checked after the
        // server's answer has arrived.
        await(() -> hotWords.getChildCount() == 5);
        EditText input = activity.findViewById(R.id.titlebar_search_input);
        assertEquals("应急包", input.getHint().toString());

        // Taobao's suggestions can't be reached; the server's come next.
        input.setText("帐篷");
        RecyclerView suggestions = activity.findViewById(R.id.goods_search_suggest_recyclerview);
        // Setting the text starts the suggestion requests, and the list turns visible once
        // suggestions arrive.
        await(() -> suggestions.getVisibility() == View.VISIBLE);
        // Laid out so that a view holder exists for position 0.
        layout(suggestions);
        // The first row is the typed word itself, and the list holds 5 rows in all.
        assertEquals("帐篷", ((TextView) suggestions.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals(5, suggestions.getAdapter().getItemCount());

        // The first child of the right layout is the action that submits the typed search.
        tap(((ViewGroup) activity.findViewById(R.id.titlebar_right_layout)).getChildAt(0));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", search.getComponent().getClassName());
        assertEquals("帐篷", search.getStringExtra("searchInfo"));
        // After one search the history holds exactly one word, the one just submitted.
        assertEquals(Arrays.asList("帐篷"), GoodsSearchHistoryUtils.historyList(activity));
    }
}
