/*
 * Shows a paged list of circle posts fetched through CircleHttpClient.userPostList, with
 * pull-to-refresh and load-more. onViewCreated sets up the adapter and both listeners. onInitData
 * checks connectivity and then either shows a loading state and calls onRefresh or shows a
 * no-network message that retries on tap. onRefresh asks for page 1 and onLoad asks for the page
 * after the adapter's current one. Both share one disposable, so only the latest request stays
 * live, and both send results or a built error event to onEventMainThread. That method hands the
 * result and page number to the adapter, which updates the list and the loading and refresh views.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CircleUserPostListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private CirclePostListAdapter mAdapter;
    /**
     * The list request in flight; onRefresh and onLoad dispose it before starting another, so an
     * older response cannot land after a newer one.
     */
    protected Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_no_titlebar_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        mAdapter = new CirclePostListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(CircleUserPostListFragment.this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, CircleUserPostListFragment.this);
    }

    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(activity)) {
            // An empty text shows the loading state without a message while page 1 is fetched.
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            // A tap reruns the whole connectivity check rather than calling onRefresh directly, so
            // a still-offline device just shows the message again.
            mLoadingLayout.showText(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh spinner when the fragment pauses; the request itself keeps running and
        // is delivered through the isAdded check.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Always page 1 with the adapter's page size; the adapter treats page 1 as replacing its
        // contents.
        disposable = CircleHttpClient.userPostList(activity, mAdapter.getPageSize(), 1).observeToEasyList(CirclePost.class).subscribe(new Consumer<EasyListEvent<CirclePost>>() {
            @Override
            public void accept(EasyListEvent<CirclePost> result) throws Throwable {
                onEventMainThread(result, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Failures become an EasyListEvent with code -1, the exception message and null
                // lists, so the adapter gets errors through the same path as results.
                onEventMainThread(new EasyListEvent<CirclePost>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Pages count from 1, so if the adapter reports page 2 loaded, this asks for page 3 with
        // the same page size.
        disposable = CircleHttpClient.userPostList(activity, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(CirclePost.class).subscribe(new Consumer<EasyListEvent<CirclePost>>() {
            @Override
            public void accept(EasyListEvent<CirclePost> result) throws Throwable {
                onEventMainThread(result, mAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                onEventMainThread(new EasyListEvent<CirclePost>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
            }
        });
    }

    public void onEventMainThread(EasyListEvent<CirclePost> result, int page) {
        // Results can arrive after the fragment is detached, when its views and activity are no
        // longer usable, so they are dropped.
        if (!isAdded()) {
            return;
        }

        // The retry listener goes back through onInitData, so a retry rechecks the network and
        // restarts from page 1.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, result.code, result.message, result.list, page,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInitData();
                    }
                });
    }
}
