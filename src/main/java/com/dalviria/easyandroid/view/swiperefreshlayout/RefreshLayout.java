/*
 * Extends the pull-to-refresh layout with load-more for a RecyclerView. bindViews adds a scroll
 * listener: onScrolled sets loadTriggered when the last visible item nears the end, and
 * onScrollStateChanged consumes that flag and calls setLoading(true), which shows the footer and
 * calls listener.onLoadMore(). The caller then calls setLoading(false) and setLoadFinished to say
 * whether more pages remain. Load-more stays off until setLoadEnabled(true) or
 * setLoadFinished(false). An optional AppBarLayout allows pull-to-refresh only while the bar is
 * fully expanded.
 */
package com.dalviria.easyandroid.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;

/**
 * 下拉刷新控件
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * Receives onLoadMore callbacks. Each bindViews call replaces it; when it is null, a load only
     * toggles the footer.
     */
    private RefreshListener listener;
    /**
     * Set only when the adapter is a MultiItemHeaderFooterAdapter; otherwise it stays null,
     * setLoadFinished does nothing and setLoadingMore skips the footer.
     */
    private View footerView;
    //加载更多是否激活
    private boolean loadEnabled=false;
    //是否开启预加载
    private boolean preloadEnabled=true;
    //是否正在加载更多
    private boolean loadingMore=false;
    /**
     * Written by onScrolled on every scroll event and cleared by onScrollStateChanged only when
     * that callback starts a load.
     */
    private boolean loadTriggered = false;

    /**
     * The two-argument constructor already runs initView, and this constructor runs it again; both
     * calls apply the same settings.
     */
    public RefreshLayout(Context context) {
        this(context, null);
        initView();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView(){
        // Returns before any library resources are read when the view is drawn in a layout editor.
        if (isInEditMode()) {
            return;
        }

        setColorSchemeResources(R.color.easy_action_color);
        // The spinner appears at the pixel size of easy_dp_40 and ends at easy_dp_60. The false
        // argument means it does not scale while moving.
        setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.easy_dp_40),getResources().getDimensionPixelSize(R.dimen.easy_dp_60));
    }

    /**
     * 是否启用加载更多功能
     * */
    public boolean isLoadEnabled(){
        return loadEnabled;
    }

    /**
     * 是否加载更多中
     * */
    public boolean isLoadingMore() {
        return loadingMore;
    }

    public boolean isRefreshEnabled(){
        // The refresh switch is the view's own enabled flag, so the app bar listener and
        // setRefreshEnabled both drive it.
        return isEnabled();
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    /**
     * 将recyclerView和此下拉刷新layout绑定
     * */
    public void bindViews(RecyclerView recyclerView, View appBarLayout, RefreshListener listener ){
        // The listener is stored even when recyclerView is null, so setLoadingMore(true) can still
        // call it.
        this.listener=listener;

        //设置监听
        if (recyclerView!=null) {

            // The adapter must be set before binding, because it receives the footer and its item
            // count is read on every scroll.
            if (recyclerView.getAdapter()==null) {
                throw new IllegalArgumentException("recyclerview adapter must not be null");
            }
            //初始化底部布局
            if (recyclerView.getAdapter() instanceof MultiItemHeaderFooterAdapter) {
                // Inflated with this layout as parent only to get layout params and left
                // unattached; the adapter holds it as a footer.
                footerView= LayoutInflater.from(getContext()).inflate(R.layout.common_list_footer,this, false);
                ((MultiItemHeaderFooterAdapter) recyclerView.getAdapter()).addFooterView(footerView);
            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // A load starts on a scroll state change only if the bottom was reached, no
                    // load is running and load-more is enabled. Clearing the flag stops repeat
                    // triggers, and loadingMore blocks new loads until setLoading(false).
                    if (loadTriggered && !loadingMore && isLoadEnabled()) {
                        loadTriggered = false;
                        setLoading(true);
                    }
                }

                @Override public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    // GridLayoutManager extends LinearLayoutManager, so grids also take this
                    // branch.
                    if (rv.getLayoutManager() instanceof LinearLayoutManager) {

                        int headerCount = 0;
                        if (rv.getAdapter() instanceof MultiItemHeaderFooterAdapter) {
                            headerCount=((MultiItemHeaderFooterAdapter)rv.getAdapter()).getHeaderCount();
                        }
                        int spanCount = 1;
                        if (rv.getLayoutManager() instanceof GridLayoutManager) {
                            spanCount = ((GridLayoutManager) rv.getLayoutManager()).getSpanCount();
                        }

                        // Example: with 20 adapter items, 1 header, spanCount 1 and preload on,
                        // the threshold is 20-1-1-2 = 16, so a last visible position of 16 or more
                        // sets the flag. With preload off it becomes 18.
                        int lastVisibleItemPosition = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                        // 滑动到接近列表底部时标记需要加载更多
                        loadTriggered = lastVisibleItemPosition >= rv.getAdapter().getItemCount() - headerCount - spanCount - (preloadEnabled?2:0);
                    } else {
                        // Other layout managers set the flag only when the list cannot scroll down
                        // any more, so preload has no effect there.
                        loadTriggered = !ViewCompat.canScrollVertically(rv, 1);
                    }

                }
        });

        }

        //设置头部appbarlayout监听
        if (appBarLayout!=null) {
            if (!(appBarLayout instanceof AppBarLayout)) {
                throw new IllegalArgumentException("view is not a appBarLayout");
            }
            ((AppBarLayout) appBarLayout).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener(){
                @Override public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                            // The offset is 0 when the bar is fully expanded and negative once it
                            // starts collapsing, so refresh is enabled only at full expansion.
                            if (offset >= 0) {
                        // 滑动到顶部了
                        setRefreshEnabled(true);
                    }else {
                        setRefreshEnabled(false);
                    }}});
        }
    }

    /**
     * Same as bindViews with no app bar.
     */
    public void bindRecyclerView(RecyclerView recyclerView, RefreshListener listener){
        this.bindViews(recyclerView,null,listener);
    }

    /**
     * 设置是否启用加载更多
     * */
    public void setLoadEnabled(boolean enabled) {
        this.loadEnabled = enabled;
    }

    /**
     * isLast true turns load-more off and shows the footer with the finished text and no progress
     * bar. false turns it back on and restores the loading look. Neither branch clears
     * loadingMore. Because setLoading(false) hides the footer, call it before
     * setLoadFinished(true) so the end message stays visible.
     */
    public void setLoadFinished(boolean isLast){
        if (footerView!=null) {
            if (isLast) {
                this.loadEnabled=false;
                footerView.setVisibility(VISIBLE);
                ViewBinder.setVisibility(footerView, R.id.common_list_footer_progressbar, View.GONE);
                ViewBinder.setTextColor(footerView,R.id.common_list_footer_text,R.color.easy_item_second_text);
                ViewBinder.setText(footerView,R.id.common_list_footer_text,getContext().getString(R.string.list_loading_finish));
            }else {
                // The footer's visibility is left as it is; setLoadingMore(true) shows it again on
                // the next load.
                this.loadEnabled=true;
                ViewBinder.setVisibility(footerView,R.id.common_list_footer_progressbar, View.VISIBLE);
                ViewBinder.setTextColor(footerView,R.id.common_list_footer_text,R.color.easy_action_color);
                ViewBinder.setText(footerView,R.id.common_list_footer_text,getContext().getString(R.string.list_loading));
            }
        }
    }

    /**
     * Alias for setLoadingMore.
     */
    public void setLoading(boolean isLoadingMore){
        setLoadingMore(isLoadingMore);
    }

    /**
     * The flag is set before the listener runs, so isLoadingMore() already returns true inside
     * onLoadMore. A direct call with true skips the loadEnabled check.
     */
    public void setLoadingMore(boolean isLoadingMore){
        this.loadingMore = isLoadingMore;
        if (isLoadingMore) {
            if (footerView!=null) {
                footerView.setVisibility(VISIBLE);
            }
            if (listener!=null) {
                listener.onLoadMore();
            }
        }else {
            if (footerView!=null) {
                // INVISIBLE keeps the footer's space in the list, unlike GONE.
                footerView.setVisibility(INVISIBLE);
            }
        }

    }

    /**
     * 设置预加载
     * 前N个item加载时触发listener
     * @param enable 是否启用
     * */
    public void setPreloadEnable(boolean enable) {
        // Moves the load threshold 2 positions earlier; it is used only with
        // LinearLayoutManager-based lists.
        this.preloadEnabled = enable;
    }

    public void setRefreshEnabled(boolean isRefeshEnabled){
        // If an app bar is bound, its next offset change overwrites this value.
        setEnabled(isRefeshEnabled);
    }

}
