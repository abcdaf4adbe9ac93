/*
 * onCreate wires the title bar, a list adapter and a disabled pull-to-refresh. onInitData fetches
 * page 1 of goods, and both its success and its error path end in onEventMainThread, which hands
 * the result to the adapter together with a retry action. A row tap ends the activity with
 * RESULT_OK and the item serialized by GsonUtils.
 */
package cn.drabevex.android.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsHttpClient;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The goods chooser of a circle post: the first page of the server's goods list; a tap returns
 * that goods item as JSON in the "goods" extra.
 */
public class CircleGoodsChooseActivity extends EasyActivity {

    private CommonAdapter<Goods> mAdapter;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_recyclerview_activity);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.circle_goods_choose_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));

        mAdapter = new CommonAdapter<Goods>(activity, R.layout.circle_goods_choose_item) {
            @Override
            public void convert(ViewHolder holder, final Goods item, int position) {
                // Shows the first image URL, or an empty URL when the list is null or empty, with
                // image_default passed as the drawable argument.
                holder.setImageUrl(R.id.circle_post_biz_img, activity, item.getImg() != null && item.getImg().size() > 0 ? item.getImg().get(0) : "", R.drawable.image_default);
                holder.setText(R.id.circle_post_biz_title, item.getGoodsName());
                holder.setText(R.id.circle_post_biz_desc, "￥" + GoodsUtils.getCouponedPrice(item));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that ClickUtils counts as too fast are dropped before any result is
                        // set.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // The whole Goods item goes back as JSON, so the caller parses it with the
                        // same Goods class.
                        setResult(RESULT_OK, new Intent().putExtra("goods", GsonUtils.toJson(item)));
                        finish();
                    }
                });
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        // Refresh stays off; onInitData only ever asks for page 1.
        mRefreshLayout.setRefreshEnabled(false);
    }

    @Override
    public void onInitData() {
        // The loading text is shown before the request starts.
        mLoadingLayout.showLoadingText("");
        // Passes empty strings for both filter arguments, the adapter's page size and page 1;
        // observeToEasyList turns the answer into an EasyListEvent of Goods.
        GoodsHttpClient.goodsList(activity, "", "", mAdapter.getPageSize(), 1).observeToEasyList(Goods.class).subscribe(new Consumer<EasyListEvent<Goods>>() {
            @Override
            public void accept(EasyListEvent<Goods> event) throws Throwable {
                onEventMainThread(event);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // A failure becomes an event with code -1, the exception's message and null lists,
                // so both outcomes take the same path into the adapter.
                onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null));
            }
        });
    }

    public void onEventMainThread(EasyListEvent<Goods> event) {
        // The answer can arrive after the activity is destroyed, and then the views are left
        // alone.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // 1 is the page number of this result, and the click listener is the retry action, which
        // runs onInitData again.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }
}
