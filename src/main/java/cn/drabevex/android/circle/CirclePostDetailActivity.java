/*
 * Shows one circle post with its paged comment list, and lets the signed-in user comment, upvote,
 * share or report it. onInitData checks the network and then calls onRefresh, which asks for page
 * 1 of the post detail. onLoad asks for the adapter's next page, and both pass their result or
 * error into onEventMainThread. That handler fills the post header once, hands each page of
 * comments to the adapter by page number, and reveals the comment bar. The header actions go
 * through onClick, which needs a current user, while the inner adapter binds each comment row with
 * copy and report actions.
 */
package cn.drabevex.android.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.biz.BizInfoLayoutUtils;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.circle.content.ContentInfoLayoutUtils;
import cn.drabevex.android.circle.content.ContentInfoUtils;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlUtils;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ErrorTipsUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.KeyboardUtils;
import cn.drabevex.easyandroid.util.time.DateTimeFormatUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own pull-to-refresh, load-more and click listener, so onRefresh, onLoad and
 * onClick are driven by the RefreshLayout and by the views registered in onCreate.
 */
public class CirclePostDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener, View.OnClickListener{
    /**
     * Holds only the current detail request from onRefresh or onLoad, so that starting another one
     * can dispose it and a stale response is not delivered to onEventMainThread.
     */
    protected Disposable disposable;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private PostDetailCommentListAdapter mAdapter;
    private RelativeLayout commentLayout;
    private ImageView userAvatarView;
    private TextView userNickNameView;
    private LinearLayout bizLayout;
    private LinearLayout postContentLayout;
    private TextView postCreateAtView;
    private TextView postUpVoteQtyTextView;
    private TextView postTitleTextView;
    private TextView commentQtyText;
    private EditText commentInput;
    private TextView commentEmptyView;

    /**
     * Read once from the intent in onCreate; it is never empty past that point, because an empty
     * value finishes the activity.
     */
    private String postId;
    /**
     * Replaced by every successful detail response, including load-more pages, so the title,
     * counts and actions use the newest page fetched.
     */
    private CirclePost mPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields the empty default, which the next check treats the same as an
        // empty id.
        postId = BundleUtils.getExtra(getIntent(), "postId", "");
        if(TextUtils.isEmpty(postId)){
            // Returning before setContentView leaves every view field unset; nothing else is set
            // up for this instance.
            finish();
            return;
        }
        setContentView(R.layout.circle_post_detail_activity);
        mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = (RefreshLayout) ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = (RecyclerView) ViewFindUtils.findView(view, R.id.circle_post_detail_comment_recyclerview);
        commentLayout = (RelativeLayout) ViewFindUtils.findView(view, R.id.circle_post_detail_comment_layout);
        commentInput = (EditText) ViewFindUtils.findView(view, R.id.circle_post_detail_comment_input);
        ViewFindUtils.setOnClickListener(view, R.id.circle_post_detail_comment_submit, this);

        mTitleBar.setTitle(R.string.circle_post_detail_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        userAvatarView = (ImageView) ViewFindUtils.findView(view, R.id.circle_post_detail_head_user_avatar);
        userNickNameView = (TextView) ViewFindUtils.findView(view, R.id.circle_post_detail_head_user_nickname);
        bizLayout = (LinearLayout) ViewFindUtils.findView(view, R.id.circle_post_detail_head_biz_layout);
        postContentLayout = (LinearLayout) ViewFindUtils.findView(view, R.id.circle_post_detail_head_content_layout);
        postCreateAtView = (TextView) ViewFindUtils.findView(view, R.id.circle_post_detail_head_createat);
        postUpVoteQtyTextView = (TextView) ViewFindUtils.findView(view, R.id.circle_post_detail_head_upvote);
        postTitleTextView = (TextView) ViewFindUtils.findView(view, R.id.circle_post_detail_head_title);
        commentQtyText = (TextView) ViewFindUtils.findView(view, R.id.goods_list_mark_title_title);
        commentEmptyView = (TextView) ViewFindUtils.findView(view, R.id.circle_post_detail_comment_empty);

        ViewFindUtils.setOnClickListener(view, R.id.circle_post_detail_head_upvote_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.circle_post_detail_head_share_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.circle_post_detail_head_report_layout, this);

        // The adapter keeps the comment page number, and onLoad uses it to decide which page to
        // request next.
        mAdapter = new PostDetailCommentListAdapter(activity);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
        // Places the cursor after any text already in the input.
        commentInput.setSelection(commentInput.getText().length());
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action acts as send and runs the same submit path as the
                // submit button, without the current-user check that onClick applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onCirclePostCommentSubmitClick(v);
                    return true;
                }
                return false;
            }
        });
        // INVISIBLE keeps the bar's space; onEventMainThread shows it after the first successful
        // detail response.
        commentLayout.setVisibility(View.INVISIBLE);

        // Touches on the main layout hide the soft keyboard.
        KeyboardUtils.hideKeyboardOnTouch(ViewFindUtils.findView(view, R.id.circle_post_detail_main_layout));
        activity.setNavigationBar(Color.parseColor("#F5F5F5"), null, null);
    }

    @Override
    public void onInitData() {
        // Without a connection no request is made; the retry text calls this method again, so the
        // check repeats on each tap.
        if (NetworkUtils.isConnected(activity)){
            // The loading view stays until onEventMainThread hides it or replaces it with an error
            // text.
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so SocialUtils can handle results of the share started from onClick.
        SocialUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what SocialUtils holds for this activity after the share feature has been used.
        SocialUtils.release(activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pull-to-refresh spinner when the activity leaves the foreground; the running
        // request itself is not cancelled here.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A destroyed activity has no views left to show a result, so no request is started.
        if (ActivityUtils.isDestroyed(activity)) return;
        // Disposing any unfinished request, whether a refresh or a load, keeps a single detail
        // request running, so an older page cannot arrive after this one.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        // The fixed page 1 reloads the post together with the first page of comments.
        disposable = CircleHttpClient.postDetail(activity, postId, 1).observeToEasyObject(CirclePost.class).subscribe(new Consumer<EasyObjectEvent<CirclePost>>() {
            @Override
            public void accept(EasyObjectEvent<CirclePost> postList) throws Throwable {
                onEventMainThread(postList, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // A thrown error becomes an event with code -1 and the throwable's message, so
                // onEventMainThread takes its error branch just as for a server failure.
                onEventMainThread(new EasyObjectEvent<CirclePost>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) return;
        if(disposable != null && !disposable.isDisposed()) disposable.dispose();
        // Asks for the page after the adapter's current one; with page 2 loaded, it requests page
        // 3 and hands 3 on with the result.
        disposable = CircleHttpClient.postDetail(activity, postId, mAdapter.getPage() + 1).observeToEasyObject(CirclePost.class).subscribe(new Consumer<EasyObjectEvent<CirclePost>>() {
            @Override
            public void accept(EasyObjectEvent<CirclePost> postList) throws Throwable {
                // The page is read again when the result arrives; in this class only
                // onEventMainThread changes the adapter's page, and only one detail request runs,
                // so this matches the page that was requested.
                onEventMainThread(postList, mAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                onEventMainThread(new EasyObjectEvent<CirclePost>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
            }
        });
    }

    /**
     * Shared by the refresh, load-more and error paths; page tells the adapter where the comments
     * belong. Code 0 means success; any other code, including -1 from a thrown error, shows a
     * retry text that restarts from onInitData.
     */
    public void onEventMainThread(EasyObjectEvent<CirclePost> postList, int page) {
        if(ActivityUtils.isDestroyed(activity)) return;
        // Every outcome clears the loading view and both refresh indicators before branching.
        mLoadingLayout.hide();
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setLoading(false);
        if (postList.code == 0) {
            // The newest response always replaces the post, so the title and counts set below
            // follow the latest page.
            mPost = postList.data;
            List<CirclePostComment> commentList = null;
            // Comments come from the response's extra object, not from the post; commentList stays
            // null when extra is not a JsonObject or has no commentList array.
            if(postList != null && postList.extra instanceof JsonObject){
                JsonObject extra = (JsonObject) postList.extra;
                if(GsonUtils.hasJsonArray(extra, "commentList")){
                    // A parse failure is swallowed and turned into an empty list just below, so a
                    // malformed array shows no comments instead of an error.
                    try {
                        commentList = GsonUtils.fromJsonArray(extra.get("commentList"), CirclePostComment.class);
                    } catch (Exception e){}
                    if(commentList == null){
                        commentList = new ArrayList<>();
                    }
                }
            }

            // The post header is filled only once; later pages only add comments
            if(postContentLayout.getChildCount() <= 0) {
                ViewFindUtils.setVisibility(view, R.id.circle_post_detail_layout, View.VISIBLE);
                ViewFindUtils.setImageUrl(userAvatarView, -1, activity, mPost.getCreateUserAvatar(), R.drawable.avatar_default, true);
                userNickNameView.setText(mPost.getCreateUserName() + "");
                postCreateAtView.setText(mPost.getCreateAt() + "");

                ContentInfoLayoutUtils.addContentInfoLayout(postContentLayout, mPost.getPostContent());
                BizInfoLayoutUtils.addBizInfoGoodsLayout(bizLayout, mPost.getBizInfo());

                // A count of zero or less shows the upvote label instead of a number; 0 shows the
                // label, 12 shows "12".
                postUpVoteQtyTextView.setText(mPost.getUpvoteQty() <= 0?getString(R.string.circle_post_upvote):mPost.getUpvoteQty()+"");
                // The selected state comes from CircleUtils, which both the upvote and the report
                // actions set for this post.
                postUpVoteQtyTextView.setSelected(CircleUtils.isCirclePostSelected(activity, mPost));
            }
            mAdapter.setPageItems(commentList, page);
            commentLayout.setVisibility(View.VISIBLE);

            // The title is made bold through a Spanny span; an empty title gives empty text, and
            // the next line hides the view.
            postTitleTextView.setText(!TextUtils.isEmpty(mPost.getPostTitle())? new Spanny(mPost.getPostTitle(), new StyleSpan(Typeface.BOLD)):"");
            postTitleTextView.setVisibility(TextUtils.isEmpty(mPost.getPostTitle())?View.GONE:View.VISIBLE);

            // The count is the server's reply total followed by a string resource, not the number
            // of comments loaded so far.
            commentQtyText.setText(mPost.getReplyQty()+getString(R.string.circle_post_detail_comment_count));
            // The empty text depends on the adapter's whole list after this page was applied.
            commentEmptyView.setVisibility(mAdapter.getList().size() > 0?View.GONE:View.VISIBLE);
        } else {
            // ErrorTipsUtils picks the tip from the message, with the generic loading-error string
            // as fallback; tapping it retries through onInitData, which checks the network again.
            mLoadingLayout.showText(ErrorTipsUtils.getTipString(activity, postList.message, getString(R.string.tips_loading_error)), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Taps that come within the fast-click window are dropped before any action runs.
        if(ClickUtils.isFastClick()){
            return;
        }
        UserBase userBase = UserBaseUtils.getCurUser(activity);
        // Without a current user every action here is skipped with no feedback, including comment
        // submit, share and report.
        if(userBase == null){
            return;
        }
        // These are separate if checks, but a view has a single id, so only one branch runs per
        // click.
        if(v.getId() == R.id.circle_post_detail_comment_submit){
            onCirclePostCommentSubmitClick(v);
        }
        if(v.getId() == R.id.circle_post_detail_head_upvote_layout){
            // The count is raised on screen before the server answers: with 4 upvotes it shows
            // "5", with 0 it shows "1". mPost itself goes up only when the request delivers an
            // event.
            postUpVoteQtyTextView.setText(mPost.getUpvoteQty()<= 0?"1":""+(mPost.getUpvoteQty() + 1));
            postUpVoteQtyTextView.setSelected(true);
            CircleUtils.setCirclePostSelected(activity, mPost, true);
            CircleHttpClient.postUpvote(activity, mPost.getPostId()+"").observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                @Override
                public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                    mPost.setUpvoteQty(mPost.getUpvoteQty()+1);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    ToastUtils.show(activity, throwable.getMessage()+"");
                }
            });
        }
        if(v.getId() == R.id.circle_post_detail_head_share_layout){
            // The share link points at the server's post detail page and carries the sharing
            // user's id as uid.
            String url = EasyPreferences.getServerUrl(activity) + "/circle/postDetail?postId=" + mPost.getPostId() + "&uid=" + userBase.getUserId();
            // This dialog is dismissed inside the shorten callback, just before the share list
            // opens.
            LoadingDialogFragment.newInstance().show(activity);
            ShortUrlUtils.shorten(activity, url, new Consumer<EasyObjectEvent<ShortUrl>>() {
                @Override
                public void accept(EasyObjectEvent<ShortUrl> shortUrlEasyObjectEvent) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    // The long URL is the fallback; the short one is used only when the shorten
                    // call reports code 0.
                    String shortUrl = shortUrlEasyObjectEvent.data.getLongUrl();
                    if(shortUrlEasyObjectEvent.code == 0){
                        shortUrl = shortUrlEasyObjectEvent.data.getShortUrl();
                    }
                    String title = mPost.getPostTitle();
                    // Share text and image come from the first text and first image of the post
                    // content; concatenating the empty string makes content a string even when
                    // there is no text block.
                    String content = ContentInfoUtils.getFirstText(mPost.getPostContent())+"";
                    String img = ContentInfoUtils.getFirstImage(mPost.getPostContent());
                    SocialUtils.shareDisplayList(activity, title, content, shortUrl, img, null, null, null);
                }
            });
        }
        if(v.getId() == R.id.circle_post_detail_head_report_layout){
            // Reporting asks for confirmation first; the request is sent only from the positive
            // button, and cancel just closes the dialog.
            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.circle_post_detail_action_report_ask).positiveButton(R.string.circle_post_detail_action_report, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                    AppAgentUtils.onEvent(activity, "CIRCLE_POST_DETAIL", "CIRCLE_POST_DETAIL_HEAD_REPORT");
                    // Writes to the same CircleUtils store that the upvote uses, which
                    // onEventMainThread reads for the upvote view's selected state.
                    CircleUtils.setCirclePostSelected(activity, mPost, true);
                    CircleHttpClient.postReport(activity, mPost.getPostId()+"").observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                            // The server's message is shown whatever its code.
                            ToastUtils.show(activity, easyBaseEvent.message+"");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            ToastUtils.show(activity, throwable.getMessage()+"");
                        }
                    });
                }
            }).negativeButton(android.R.string.cancel, null).show(activity);
        }
    }


    /**
     * Wraps the input in a one-item content list as a text block and posts it as a comment on
     * postId. It runs from the submit button through onClick, or from the keyboard action set in
     * onCreate.
     */
    public void onCirclePostCommentSubmitClick(View v) {
        // Empty input sends nothing and shows no feedback; text of only spaces is still sent,
        // because only the length is checked.
        if(commentInput == null || TextUtils.isEmpty(commentInput.getText())){
            return;
        }
        // This dialog is the only loading indicator for the submit, and both callbacks below
        // dismiss it.
        LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
        List<ContentInfo> contentList = new ArrayList<>();
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.setDataType("text");
        contentInfo.setDataContent(commentInput.getText().toString());
        contentList.add(contentInfo);
        CircleHttpClient.postCommentAdd(activity, postId, contentList).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
            @Override
            public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                // The list indicators are cleared as well, in case a refresh or load was showing
                // when the comment finished.
                mLoadingLayout.hide();
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                LoadingDialogFragment.dismissCurrent(activity);
                // Only a success hides the keyboard, clears the input and calls onLoad to fetch
                // the adapter's next page; the server message is shown either way.
                if (easyBaseEvent.code == 0) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    commentInput.setText("");
                    onLoad();
                }
                ToastUtils.show(activity, easyBaseEvent.message + "");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);
                ToastUtils.show(activity, throwable.getMessage());
            }
        });
    }

    /**
     * Binds each comment row and gives its arrow a copy-or-report menu; paging comes from
     * CommonAdapter and is driven by setPageItems in onEventMainThread.
     */
    public class PostDetailCommentListAdapter extends CommonAdapter<CirclePostComment> {
        public PostDetailCommentListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_detail_comment_list_item);
        }

        @Override
        public void convert(final ViewHolder holder, final CirclePostComment item, int position) {
            if (item == null) return;
            holder.setImageUrl(R.id.circle_post_detail_comment_list_item_user_avatar, activity, item.getCreateUserAvatar(), R.drawable.avatar_default, true);
            holder.setText(R.id.circle_post_detail_comment_list_item_user_nickname, item.getCreateUserName()+"");
            // The creation time is shown relative to now.
            holder.setText(R.id.circle_post_detail_comment_list_item_createat, new Spanny(DateTimeFormatUtils.formatRelativeTime(activity, item.getCreateAt())));
            // Only the first text block of the comment content is shown.
            holder.setText(R.id.circle_post_detail_comment_list_item_comment_content, ContentInfoUtils.getFirstText(item.getCommentContent()));
            holder.setOnClickListener(R.id.circle_post_detail_comment_list_item_arrow, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ClickUtils.isFastClick()){
                        return;
                    }
                    // The order matters: index 0 is copy and index 1 is report in the callback
                    // below.
                    String[] items = {activity.getString(R.string.circle_post_detail_action_copy), activity.getString(R.string.circle_post_detail_action_report)};
                    EasyAlertDialogFragment.newInstance().title(R.string.circle_post_detail_action_choose).items(items, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                            if(which == 0){
                                // Copies the text the row shows, which is the first text block of
                                // the comment.
                                ClipboardUtils.copyToClipboard(activity, holder.getText(R.id.circle_post_detail_comment_list_item_comment_content).toString(), new ClipboardUtils.ClipboardListener<CharSequence>() {
                                    @Override
                                    public void onClipboard(int action, CharSequence item) {
                                        // action 1: the text was copied
                                        if (action == 1 && !TextUtils.isEmpty(item)) {
                                            ToastUtils.show(activity, R.string.social_copy_success);
                                        }
                                    }
                                });
                            }
                            if(which == 1){
                                // Reports by comment id with no confirmation step, unlike the post
                                // report; the server message is shown whatever its code.
                                CircleHttpClient.postCommentReport(activity, item.getCommentId()+"").observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                                    @Override
                                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                                        ToastUtils.show(activity, easyBaseEvent.message);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Throwable {
                                        ToastUtils.show(activity, throwable.getMessage()+"");
                                    }
                                });
                            }
                        }
                    }).show(activity);
                }
            });
        }
    }
}
