/*
 * Shows a paged, pull-to-refresh list of post comments fetched by
 * CircleHttpClient.userPostCommentList, which is called without any id, and renders each comment
 * through an inner adapter. onInitData shows a loading state and calls onRefresh when online, or a
 * no-network message whose tap retries. onRefresh asks for page 1 and onLoad asks for the page
 * after the adapter's current one; both share one Disposable, so a new request disposes any
 * pending one. Both paths feed onEventMainThread, which hands the result to the adapter's
 * setPageItems.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.ContentInfoUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.time.DateTimeFormatUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CircleUserPostCommentListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener,OnLoadListener {
    private RefreshLayout mRefreshLayout;
    private LoadingLayout mLoadingLayout;
    private RecyclerView mRecyclerView;
    private CircleUserPostCommentListAdapter mAdapter;

    /**
     * Holds the request in flight; refresh and load share it, so at most one list request is
     * pending.
     */
    protected Disposable disposable;

    /**
     * Seeds no arguments; nothing in this fragment reads getArguments.
     */
    public CircleUserPostCommentListFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the list layout without a title bar, so no title or back action is set up.
        return inflater.inflate(R.layout.common_list_recyclerview_no_titlebar_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取组件
        mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = (RefreshLayout) ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = (RecyclerView) ViewFindUtils.findView(view, R.id.swipe_target);
        // 初始化组件
        mAdapter = new CircleUserPostCommentListAdapter(activity);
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
        disposable = CircleHttpClient.userPostCommentList(activity, mAdapter.getPageSize(), 1).observeToEasyList(CirclePostComment.class).subscribe(new Consumer<EasyListEvent<CirclePostComment>>() {
            @Override
            public void accept(EasyListEvent<CirclePostComment> e) throws Throwable {
                onEventMainThread(e, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Failures become a list event with code -1, the throwable's message and no list,
                // so the adapter's error path handles them like a server error.
                onEventMainThread(new EasyListEvent<CirclePostComment>(-1, throwable.getMessage(), null, null), 1);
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
        disposable = CircleHttpClient.userPostCommentList(activity, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(CirclePostComment.class).subscribe(new Consumer<EasyListEvent<CirclePostComment>>() {
            @Override
            public void accept(EasyListEvent<CirclePostComment> e) throws Throwable {
                // The page is recomputed from the adapter when the result arrives: with current
                // page 2 the result is applied as page 3.
                onEventMainThread(e, mAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                onEventMainThread(new EasyListEvent<CirclePostComment>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
            }
        });
    }

    /**
     * 请求结果
     */
    public void onEventMainThread(final EasyListEvent<CirclePostComment> e, final int page) {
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

    /**
     * Row adapter for the comment list. It is a non-static inner class, so each instance holds a
     * reference to its fragment.
     */
    class CircleUserPostCommentListAdapter extends CommonHeaderFooterAdapter<CirclePostComment> {
        public CircleUserPostCommentListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_user_post_comment_list_item);
        }

        @Override
        public void convert(final ViewHolder holder, final CirclePostComment item, int position) {
            // Binds the avatar with a default drawable fallback, the nickname, the tip label and a
            // colon in the easy_item_text colour followed by the post title, the relative comment
            // time, and the first text block of the comment from ContentInfoUtils.getFirstText; a
            // null item binds nothing.
            if(item!=null){
                // 会员头像
                holder.setImageUrl(R.id.circle_user_post_comment_list_item_user_avatar, activity, item.getCreateUserAvatar(), R.drawable.avatar_default, true);
                // 会员昵称
                holder.setText(R.id.circle_user_post_comment_list_item_user_nickname, "" + item.getCreateUserName());
                // 评论帖子
                holder.setText(R.id.circle_user_post_comment_list_item_post_title, new Spanny(activity.getString(R.string.circle_user_post_list_comment_tips)+":", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_item_text))).append(" "+item.getPostTitle()));
                // 评论时间
                holder.setText(R.id.circle_user_post_comment_list_item_createat, new Spanny(DateTimeFormatUtils.formatRelativeTime(activity, item.getCreateAt())));
                // 评论内容
                holder.setText(R.id.circle_user_post_comment_list_item_comment_content, ContentInfoUtils.getFirstText(item.getCommentContent()));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //过滤多次点击
                        if (ClickUtils.isFastClick()) {
                            // Drops a tap that ClickUtils reports as too soon after the previous
                            // one, so a double press opens one screen.
                            return;
                        }

                        // Logs the same event name and label as the circle post list rows, so the
                        // two lists are not told apart in analytics.
                        AppAgentUtils.onEvent(activity, "CIRCLE_POST_LIST_ITEM_CLICK", "CIRCLE_POST_DETAIL");
                        // Every row opens the post detail screen by post id, for example
                        // "postId=12"; no server action is checked.
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.circle.CirclePostDetailActivity", "postId=" + item.getPostId());
                    }
                });
            }
        }
    }

}
