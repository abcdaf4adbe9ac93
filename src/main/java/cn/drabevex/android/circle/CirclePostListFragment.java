/*
 * Shows a paged, pull-to-refresh list of the posts in one circle through CirclePostListAdapter.
 * onViewCreated reads the "circleId" and "title" arguments and wires the views; onInitData then
 * shows a loading state and calls onRefresh when online, or a no-network message whose tap
 * retries. onRefresh asks for page 1 and onLoad asks for the page after the adapter's current one.
 * Both share one Disposable, so a new request disposes any pending one. Both route success and
 * failure into onEventMainThread, which passes the result to the adapter's setPageItems.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CirclePostListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener,OnLoadListener {
    private TitleBar mTitleBar;
    private RefreshLayout mRefreshLayout;
    private LoadingLayout mLoadingLayout;
    private RecyclerView mRecyclerView;
    private CirclePostListAdapter mAdapter;

    /**
     * Holds the request in flight; refresh and load share it, so at most one list request is
     * pending.
     */
    protected Disposable disposable;

    private String circleId;

    /**
     * Seeds empty-string values for the two keys this fragment reads, "title" and "circleId".
     */
    public CirclePostListFragment(){
        put("title", "");
        put("circleId", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取参数
        circleId = BundleUtils.getExtra(getArguments(), "circleId", "");
        // 获取组件
        mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = (RefreshLayout) ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = (RecyclerView) ViewFindUtils.findView(view, R.id.swipe_target);
        // 初始化组件
        mTitleBar.setTitle(TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "title", "")) ? activity.getString(R.string.circle_post_list_title) : BundleUtils.getExtra(getArguments(), "title", ""));
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mAdapter = new CirclePostListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        // 初始化事件
        mRefreshLayout.setOnRefreshListener(this);
        // The load listener is attached together with the RecyclerView so the refresh layout can
        // call onLoad for the next page.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            // The first load goes through onRefresh, so it always starts at page 1.
            onRefresh();
        } else {
            mLoadingLayout.showText(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any refresh spinner when the fragment pauses; a request still running is not
        // disposed here.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * 刷新请求
     */
    @Override
    public void onRefresh() {
        // No request is started once the host activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        //防止多次请求
        if (disposable != null && !disposable.isDisposed()) {
            // Disposing the older request keeps its late result from being applied after a newer
            // one; a refresh during a load cancels the load.
            disposable.dispose();
        }
        //请求网络
        disposable = CircleHttpClient.postList(activity, circleId, mAdapter.getPageSize(), 1).observeToEasyList(CirclePost.class).subscribe(new Consumer<EasyListEvent<CirclePost>>() {
            @Override
            public void accept(EasyListEvent<CirclePost> e) throws Throwable {
                onEventMainThread(e, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Failures become a list event with code -1, the throwable's message and no list,
                // so the adapter's error path handles them like a server error.
                onEventMainThread(new EasyListEvent<CirclePost>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    /**
     * 加载请求
     */
    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        //防止多次请求
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        //请求网络
        disposable = CircleHttpClient.postList(activity, circleId, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(CirclePost.class).subscribe(new Consumer<EasyListEvent<CirclePost>>() {
            @Override
            public void accept(EasyListEvent<CirclePost> e) throws Throwable {
                // The page is recomputed from the adapter when the result arrives: with current
                // page 2 the result is applied as page 3.
                onEventMainThread(e, mAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                onEventMainThread(new EasyListEvent<CirclePost>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
            }
        });
    }

    /**
     * 请求结果
     */
    public void onEventMainThread(final EasyListEvent<CirclePost> e, final int page) {
        //判断是否被释放
        if (!isAdded()) {
            // Results that arrive after the fragment is detached are dropped, since its views and
            // activity may be gone.
            return;
        }
        // setPageItems gets the code, message, list and page, plus a retry listener that restarts
        // from onInitData and so from page 1.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, e.code, e.message, e.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

}
