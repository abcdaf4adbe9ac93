/*
 * Shows the locally stored browsing history of goods in a list or two-column grid, with a delete
 * action that wipes it. onInitData checks the network and calls onRefresh, which reads the history
 * from GoodsBrowsingHistoryUtils on an io thread and hands the result, or the error, to
 * onEventMainThread on the main thread. onEventMainThread applies optional adapter settings from
 * the event's extra JSON and passes everything to the adapter's setPageItems as page 1.
 * Pull-to-refresh also calls onRefresh through the SwipeRefreshLayout listener.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class GoodsBrowsingHistoryActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener {
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private GoodsListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.common_list_recyclerview_activity);
        mLoadingLayout = ViewFindUtils.findView(view, cn.drabevex.android.R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, cn.drabevex.android.R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, cn.drabevex.android.R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);

        mTitleBar.setTitle(cn.drabevex.android.R.string.goods_browsing_history_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mTitleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_delete) {
            @Override
            public void performAction(View view) {
                // Ignores a tap that ClickUtils counts as too quick after the last one.
                if(ClickUtils.isFastClick()) {
                    return;
                }
                // Empties the stored id list first, then clears the adapter so the screen matches
                // what is on disk.
                GoodsBrowsingHistoryUtils.historyClear(activity);
                mAdapter.setItems(null);
            }
        });

        String goodsGridMode = BundleUtils.getExtra(getIntent(), "goodsGridMode", "");

        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        // The adapter gets mode "1" only when goodsGridMode is exactly "1"; any other or missing
        // value gives "0".
        mAdapter = new GoodsListAdapter(activity, TextUtils.equals(goodsGridMode, "1") ? "1" : "0");
        // Mode "1" shows two goods per row; any other value uses a single-column list, and this
        // manager replaces the one set just above.
        if (TextUtils.equals(goodsGridMode, "1")) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onInitData() {
        if(NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    /**
     * History is read from local files, yet onInitData still checks the network before calling
     * this.
     */
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        Observable.just(1)
                .map(new Function<Integer, List<Goods>>() {
                    @Override
                    public List<Goods> apply(Integer integer) throws Throwable {
                        // Pauses 200 ms on the io thread before reading the files.
                        Thread.sleep(200);
                        return GoodsBrowsingHistoryUtils.historyList(activity);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Goods>>() {
                    @Override
                    public void accept(List<Goods> goodsList) throws Throwable {
                        // Wraps the list in a success event with code 0, the same path an event
                        // from elsewhere would take.
                        onEventMainThread(new EasyListEvent(0, "", goodsList, null));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Failures become an event with code -1 and the exception message and no
                        // list, so setPageItems can show the error state.
                        onEventMainThread(new EasyListEvent(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    public void onEventMainThread(EasyListEvent<Goods> event) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // The events built in onRefresh carry a null extra, so this block is skipped for them and
        // only applies to events that carry a JsonObject.
        if(event != null && event.extra instanceof JsonObject) {
            JsonObject object = (JsonObject) event.extra;
            if(GsonUtils.has(object, "openClickUrl")) {
                // Each setting is applied only when its key is present; -1 is the value used if it
                // cannot be read.
                mAdapter.setOpenClickUrl(GsonUtils.get(object, "openClickUrl", -1));
            }
            if(GsonUtils.has(object, "rankingNum")) {
                mAdapter.setRankingNum(GsonUtils.get(object, "rankingNum", -1));
            }
        }
        // Always reported as page 1, since the whole history is loaded at once; the click listener
        // reruns onInitData to retry.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }
}
