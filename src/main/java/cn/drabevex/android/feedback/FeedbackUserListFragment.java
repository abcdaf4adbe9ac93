/*
 * Shows the signed-in user's submitted feedback as a paged list with pull-to-refresh and
 * load-more, each row carrying a grid of attached images. A pull runs onRefresh, which asks for
 * page 1; reaching the list end runs onLoad, which asks for the page after the adapter's current
 * one. Both keep their request in the shared disposable and cancel any earlier one first. Every
 * reply, success or failure, goes to onEventMainThread, which hands the result and page number to
 * the adapter.
 */
package cn.drabevex.android.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class FeedbackUserListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private FeedbackUserListAdapter mAdapter;

    /**
     * Holds the one list request that may be in flight; onRefresh and onLoad both dispose it
     * before storing their own.
     */
    protected Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view,R.id.swipe_target);

        TitleBar titleBar = ViewFindUtils.findView(view,R.id.titlebar);
        titleBar.setTitle(R.string.feedback_user_list_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));

        mAdapter = new FeedbackUserListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        // Binding the load listener to the recycler view is what makes scrolling to the end call
        // onLoad.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onInitData() {
        if(NetworkUtils.isConnected(activity)){
            // The loading state shows until onEventMainThread hands the first result to the
            // adapter.
            mLoadingLayout.showLoadingText("");
            onRefresh();
        }else{
            // The retry listener reruns this method, so connectivity is checked again before any
            // request.
            mLoadingLayout.showText(activity.getString(R.string.tips_no_network),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // A destroyed activity gets no request, since its views are no longer usable.
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        // Cancelling the earlier request means only the newest reply is applied; a pull during a
        // page-3 load drops that load's reply.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // A refresh always asks for page 1 with the adapter's page size.
        disposable = FeedbackHttpClient.userList(activity
                ,mAdapter.getPageSize()
                ,1)
                .observeToEasyList(Feedback.class)
                .subscribe(new Consumer<EasyListEvent<Feedback>>() {
                    @Override
                    public void accept(EasyListEvent<Feedback> feedbackEasyListEvent) throws Throwable {
                        onEventMainThread(feedbackEasyListEvent,1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure becomes an event with code -1, the error message and a null
                        // list, so success and failure share one display path.
                        onEventMainThread(new EasyListEvent<Feedback>(-1,throwable.getMessage(),null,null),1);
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
        // Asks for the next page, so with page 2 shown it requests page 3.
        disposable = FeedbackHttpClient.userList(activity
                ,mAdapter.getPageSize()
                ,mAdapter.getPage()+1)
                .observeToEasyList(Feedback.class)
                .subscribe(new Consumer<EasyListEvent<Feedback>>() {
                    @Override
                    public void accept(EasyListEvent<Feedback> feedbackEasyListEvent) throws Throwable {
                        // The page number is read from the adapter when the reply arrives, not
                        // when the request was sent.
                        onEventMainThread(feedbackEasyListEvent,mAdapter.getPage()+1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<Feedback>(-1,throwable.getMessage(),null,null),mAdapter.getPage()+1);
                    }
                });
    }

    /**
     * Single sink for replies; page tells the adapter whether the items start the list (1) or
     * follow it.
     */
    public void onEventMainThread(EasyListEvent<Feedback> event, int page){
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        // The click listener passed for error states restarts from onInitData.
        mAdapter.setPageItems(activity,mLoadingLayout,mRefreshLayout, mRecyclerView,event.code,event.message,event.list, page,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    static class FeedbackUserListAdapter extends CommonAdapter<Feedback> {

        public FeedbackUserListAdapter(EasyActivity activity) {
            super(activity, R.layout.feedback_user_list_item);
        }

        @Override
        public void convert(ViewHolder holder, final Feedback item, int position) {
            if (item == null) {
                return;
            }
            holder.setText(R.id.feedback_user_list_item_tag, item.getTag());
            holder.setText(R.id.feedback_user_list_item_content, item.getContent());
            holder.setText(R.id.feedback_user_list_item_createAt, item.getCreateAt());

            RecyclerView imageRecyclerView = holder.getView(R.id.feedback_user_list_item_recyclerview);
            // Four-column grid; a fresh adapter per bind keeps a recycled row from showing another
            // item's images.
            imageRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
            imageRecyclerView.setAdapter(new FeedbackUserListImageAdapter(activity, item.getImages()));
        }
    }

    static class FeedbackUserListImageAdapter extends CommonAdapter<String> {

        public FeedbackUserListImageAdapter(EasyActivity activity, List<String> list) {
            super(activity, R.layout.circle_post_add_image_item, list);
        }

        @Override
        public void convert(ViewHolder holder, String item, int position) {
            if (item == null) {
                return;
            }
            // The item layout is shared with an image-picking screen, so its delete control is
            // hidden here.
            holder.setVisibility(R.id.circle_post_add_image_item_delete, View.GONE);
            // image_default is the placeholder used while the image loads or if it fails.
            holder.setImageUrl(R.id.circle_post_add_image_item, activity, item, R.drawable.image_default);
        }
    }
}
