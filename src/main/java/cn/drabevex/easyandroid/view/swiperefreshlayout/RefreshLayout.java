/*
 * Extends the swipe-to-refresh container with a load-more trigger driven by a RecyclerView's
 * scroll events. setOnLoadListener stores the callback, appends an inflated footer when the
 * adapter is a MultiItemHeaderFooterAdapter, and registers a scroll listener. In that listener,
 * onScrolled records in isBottom whether the list has reached its end threshold, and
 * onScrollStateChanged then calls setLoading(true), which shows the footer and fires the callback.
 * The caller must later call setLoading(false) to clear isLoading, and setLoadFinished to switch
 * the footer text and toggle loadEnabled. An optional AppBarLayout listener allows pull-to-refresh
 * only while the bar is fully expanded.
 */
package cn.drabevex.easyandroid.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 下拉刷新
 * 
 * 
 */

public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * Replaced on every setOnLoadListener call; fired from setLoadingMore(true).
     */
    private OnLoadListener loadListener;
    /**
     * Off by default, so nothing loads until setLoadEnabled(true) or setLoadFinished(false) is
     * called.
     */
    private boolean loadEnabled = false;
    /**
     * When true, the bottom threshold moves two positions earlier so loading starts before the
     * last item is visible.
     */
    private boolean preloadEnable = true;
    /**
     * Blocks a second trigger while a load runs; only setLoading(false) clears it.
     */
    private boolean isLoading = false;
    /**
     * Written by onScrolled and read and cleared by onScrollStateChanged.
     */
    private boolean isBottom = false;
    /**
     * Stays null unless the adapter is a MultiItemHeaderFooterAdapter, and every footer update is
     * skipped then.
     */
    private View footerView;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRefreshLayout();
    }

    public RefreshLayout(Context context) {
        this(context, null);
        initRefreshLayout();
    }

    public void initRefreshLayout() {
        // Skips resource lookups in the layout editor preview.
        if (isInEditMode()) {
            return;
        }
        setColorSchemeResources(R.color.easy_action_color);
        // Sets the spinner start and end offsets from two dimension resources, with scaling off.
        setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.easy_dp_40), getResources().getDimensionPixelSize(R.dimen.easy_dp_60));
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    /**
     * Does nothing without a footer. true stops further loads and shows the finished text without
     * a progress bar; false re-enables loading and shows the progress bar with the loading text,
     * but leaves the footer's visibility as it is.
     */
    public void setLoadFinished(boolean loadFinished) {
        if (footerView != null) {
            if (loadFinished) {
                loadEnabled = false;
                footerView.setVisibility(View.VISIBLE);
                ViewFindUtils.setVisibility(footerView, R.id.common_list_footer_progressbar, View.GONE);
                ViewFindUtils.setTextColorRes(footerView, R.id.common_list_footer_text, R.color.easy_item_second_text);
                ViewFindUtils.setText(footerView, R.id.common_list_footer_text, getContext().getString(R.string.list_loading_finish));
            } else {
                loadEnabled = true;
                ViewFindUtils.setVisibility(footerView, R.id.common_list_footer_progressbar, View.VISIBLE);
                ViewFindUtils.setTextColorRes(footerView, R.id.common_list_footer_text, R.color.easy_action_color);
                ViewFindUtils.setText(footerView, R.id.common_list_footer_text, getContext().getString(R.string.list_loading));
            }
        }
    }

    public boolean preloadEnable() {
        return preloadEnable;
    }

    public void setPreloadEnable(boolean preloadEnable) {
        this.preloadEnable = preloadEnable;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        setLoadingMore(isLoading);
    }

    public void setLoadingMore(boolean isLoading) {
        // Set before onLoad runs, so the scroll listener already sees a load in progress during
        // and after the callback.
        this.isLoading = isLoading;
        if (isLoading) {
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
            if (loadListener != null) {
                loadListener.onLoad();
            }
        } else {
            if (footerView != null) {
                // INVISIBLE rather than GONE, so the footer keeps its space at the end of the
                // list.
                footerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Refresh state is the view's own enabled flag.
     */
    public boolean isRefreshEnabled() {
        return isEnabled();
    }

    public void setRefreshEnabled(boolean isRefresh) {
        setEnabled(isRefresh);
    }

    public void setOnLoadListener(RecyclerView recyclerView, OnLoadListener listener) {
        setOnLoadListener(recyclerView, null, listener);
    }

    /**
     * Throws if the list has no adapter; a null list only stores the listener and hooks the app
     * bar. Each call adds another footer and another scroll listener to the list.
     */
    public void setOnLoadListener(RecyclerView recyclerView, View appBarLayoutView, OnLoadListener listener) {
        loadListener = listener;
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                throw new IllegalArgumentException("recyclerview adapter must not be null");
            }
            // 增加脚布局
            if(recyclerView.getAdapter() instanceof MultiItemHeaderFooterAdapter){
                // Inflated with this layout as parent only for layout params, then handed to the
                // adapter.
                footerView = LayoutInflater.from(getContext()).inflate(R.layout.common_list_footer, this, false);
                ((MultiItemHeaderFooterAdapter) recyclerView.getAdapter()).addFooterView(footerView);
            }
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Loading starts only on a state change after a scroll reached the threshold;
                    // clearing isBottom first stops the same position from triggering again until
                    // onScrolled sets it.
                    if (isBottom && !isLoading && isLoadEnabled()) {
                        isBottom = false;
                        setLoading(true);
                    }
                }

                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // GridLayoutManager extends LinearLayoutManager, so both take this branch;
                    // other managers fall back to asking whether the list can still scroll down.
                    if (layoutManager instanceof LinearLayoutManager) {
                        // 计算底部部分条目的数量
                        int footerCount = 0;
                        if (recyclerView.getAdapter() instanceof MultiItemHeaderFooterAdapter) {
                            footerCount = ((MultiItemHeaderFooterAdapter) recyclerView.getAdapter()).getFootersCount();
                        }
                        // 计算列数
                        int spanCount = 1;
                        if (layoutManager instanceof GridLayoutManager) {
                            spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                        }
                        int lastVisibility = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        // Example: 20 adapter items including one footer, a single column and
                        // preload on give 20-1-1-2 = 16, so the flag sets once position 16 is
                        // visible; with preload off it is 18, the last data item. A 3-column grid
                        // gives 20-1-3-2 = 14.
                        if (lastVisibility >= recyclerView.getAdapter().getItemCount() - footerCount - spanCount - (preloadEnable ? 2 : 0)) {
                            isBottom = true;
                        } else {
                            isBottom = false;
                        }
                    } else {
                        // canScrollVertically with direction 1 is false when the list cannot move
                        // further down.
                        isBottom = !ViewCompat.canScrollVertically(recyclerView, 1);
                    }
                }
            });
        }
        if (appBarLayoutView != null) {
            if(!(appBarLayoutView instanceof AppBarLayout)){
                throw new IllegalArgumentException("view is not a appBarLayout");
            }
            ((AppBarLayout) appBarLayoutView).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Offset 0 means the bar is fully expanded; any negative offset means it is
                    // partly collapsed, and a downward pull then must not start a refresh.
                    if (verticalOffset >= 0) {
                        setRefreshEnabled(true);
                    } else {
                        setRefreshEnabled(false);
                    }
                }
            });
        }
    }
}
