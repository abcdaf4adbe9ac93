/*
 * Shows a paged list of circles in a pull-to-refresh list and opens a circle's post list when a
 * row is tapped. onInitData checks the network and starts onRefresh, which always asks for page 1,
 * while onLoad asks for the page after the adapter's current one. Both share one Disposable and
 * cancel any request still pending before starting theirs. Each result or error is turned into an
 * EasyListEvent and handed to onEventMainThread, which passes it to the adapter's setPageItems
 * with the loading and refresh layouts.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CircleListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private CircleListAdapter mAdapter;
    /**
     * Holds whichever list request, refresh or load, is in flight, so starting one cancels the
     * other.
     */
    protected Disposable disposable;

    {
        // Registers "title" with an empty value; onViewCreated falls back to the circle_list_title
        // string whenever the title argument is empty.
        put("title", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout); // 加载布局(加载中、加载错误、加载空白、无网络等)
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout); // 刷新布局(下拉和加载)
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar); // 导航栏
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);
        // The "title" argument is read twice: once to test for emptiness and once as the text to
        // show.
        mTitleBar.setTitle(TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "title", "")) ? activity.getString(R.string.circle_list_title) : BundleUtils.getExtra(getArguments(), "title", "")); // 设置标题
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mAdapter = new CircleListAdapter(activity); // 设置适配器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        // The load listener is tied to the RecyclerView, so reaching its end calls onLoad for the
        // next page.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

    }

    @Override
    public void onInitData() {
        // Without a connection no request is made; the loading layout shows a no-network text, and
        // tapping it runs this check again.
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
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
        // Stops the refresh spinner so it is not left running while the fragment is paused.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Skips the request once the host activity is destroyed, as the callbacks would have
        // nowhere to show results.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = CircleHttpClient.circleList(activity, mAdapter.getPageSize(), 1).observeToEasyList(Circle.class).subscribe(new Consumer<EasyListEvent<Circle>>() {
            @Override
            public void accept(EasyListEvent<Circle> event) throws Throwable {
                onEventMainThread(event, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                // Errors become a list event with code -1 and null lists, so setPageItems handles
                // failures through the same path as server replies.
                onEventMainThread(new EasyListEvent<Circle>(-1, e.getMessage(), null, null), 1);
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
        // Requests page getPage()+1; for example, after page 2 has been shown this asks for page
        // 3.
        disposable = CircleHttpClient.circleList(activity, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(Circle.class).subscribe(new Consumer<EasyListEvent<Circle>>() {
            @Override
            public void accept(EasyListEvent<Circle> event) throws Throwable {
                // The page number is read from the adapter again when the result arrives, not kept
                // from the moment of the request.
                onEventMainThread(event, mAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                onEventMainThread(new EasyListEvent<Circle>(-1, e.getMessage(), null, null), mAdapter.getPage() + 1);
            }
        });
    }

    public void onEventMainThread(EasyListEvent<Circle> event, int page) {
        // Drops results that arrive after the fragment has been detached, since its views and
        // activity may no longer be usable.
        if (!isAdded()) {
            return;
        }
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the adapter's error or empty state restarts the whole first-page
                // flow, including the network check.
                onInitData();
            }
        });
    }

    public class CircleListAdapter extends CommonHeaderFooterAdapter<Circle>  {

        public CircleListAdapter(EasyActivity context) {
            super(context, R.layout.circle_list_item);
        }

        @Override
        public void convert(ViewHolder vh, final Circle item, int pos) {
            if (item != null) {
                vh.setImageUrl(R.id.circle_list_item_logo, activity, item.getCircleLogo(), R.drawable.image_default);
            // Shows the circle name, two spaces, then the heat count at 0.75 size in the secondary
            // text color.
            vh.setText(R.id.circle_list_item_title, new Spanny(item.getCircleName()+"  ").append("热度:"+item.getHotQty(), new RelativeSizeSpan(0.75f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_item_second_text))));
                vh.setText(R.id.circle_list_item_desc, "" + item.getCircleDesc());

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        AppAgentUtils.onEvent(activity, "CIRCLE_LIST_ITEM_CLICK", "CIRCLE_POST_LIST");
                        // Passes circleId and the circle name as a query-style parameter string,
                        // which becomes the post list's title.
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.circle.CirclePostListActivity", "circleId="+item.getCircleId()+"&title="+item.getCircleName());
                    }
                });
            }
        }

    }
}
