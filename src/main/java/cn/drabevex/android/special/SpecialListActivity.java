/*
 * Shows a paged list of Special items with pull-to-refresh and load-more. onInitData checks the
 * network, shows a loading state and calls onRefresh, which fetches page 1, while onLoad fetches
 * the page after the adapter's current one. Both keep their request in one shared disposable, so
 * starting either cancels any unfinished one, and both route the result or the error into
 * onEventMainThread. That method hands the code, message, list and page number to the adapter's
 * setPageItems, which updates the list together with the loading and refresh views.
 */
package cn.drabevex.android.special;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.dailycoupon.ui.special.SpecialHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class SpecialListActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private SpecialListAdapter mAdapter;

    /**
     * Holds the one page request in flight; replaced on every refresh or load.
     */
    protected Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the loading_layout, refresh_layout, titlebar and swipe_target
        // views looked up below.
        setContentView(cn.drabevex.android.R.layout.common_list_recyclerview_activity);

        mLoadingLayout = ViewFindUtils.findView(view, cn.drabevex.android.R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, cn.drabevex.android.R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, cn.drabevex.android.R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);

        mTitleBar.setTitle(cn.drabevex.android.R.string.special_list_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        // The adapter is created before the listeners are attached, since refresh and load read
        // its page size and current page.
        mAdapter = new SpecialListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onInitData(){
        // Offline, a tap-to-retry message is shown and the retry runs this whole check again
        // instead of requesting directly.
        if(!NetworkUtils.isConnected(activity)){
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInitData();
                }
            });
            return;
        }
        // The loading view is shown first so the list area is covered until the first page's
        // result arrives.
        mLoadingLayout.showLoadingText("");
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the refresh indicator whenever the screen is paused; the request itself is not
        // cancelled here.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Refreshes triggered after the activity is destroyed are ignored.
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        // Cancelling the previous request means only the latest response reaches the adapter; a
        // refresh also cancels a pending load-more, and the reverse.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // Pages are numbered from 1, so a refresh always asks for the first page.
        disposable = SpecialHttpClient.specialList(activity, mAdapter.getPageSize(), 1)
                .observeToEasyList(Special.class)
                .subscribe(new Consumer<EasyListEvent<Special>>() {
                    @Override
                    public void accept(EasyListEvent<Special> rsEasyEvent) throws Throwable {
                        onEventMainThread(rsEasyEvent, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Errors become a code -1 event with a null list, so setPageItems takes
                        // its failure path.
                        onEventMainThread(new EasyListEvent<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // Asks for the page after the adapter's current one, e.g. current page 2 requests page 3.
        disposable = SpecialHttpClient.specialList(activity, mAdapter.getPageSize(), mAdapter.getPage()+1)
                .observeToEasyList(Special.class)
                .subscribe(new Consumer<EasyListEvent<Special>>() {
                    @Override
                    public void accept(EasyListEvent<Special> rsEasyEvent) throws Throwable {
                        // The page number is read from the adapter again when the response arrives
                        // rather than kept from the time of the request.
                        onEventMainThread(rsEasyEvent, mAdapter.getPage()+1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<Special>(-1, throwable.getMessage(), null, null), mAdapter.getPage()+1);
                    }
                });
    }

    /**
     * page is 1 after a refresh and the adapter's current page plus one after a load; the retry
     * listener passed on reruns onInitData.
     */
    public void onEventMainThread(EasyListEvent<Special> rsEasyEvent, int page) {
        // Responses that arrive after the activity is destroyed are dropped.
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, rsEasyEvent.code, rsEasyEvent.message, rsEasyEvent.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

}
