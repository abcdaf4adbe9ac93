/*
 * Hosts a banner carousel and its dot indicator, two RecyclerViews inflated from one layout, and
 * can instead act as a vertical or horizontal headline ticker. The caller installs a
 * MultiItemLoopAdapter and then feeds items through setItems or updateItems. Each of those
 * refreshes the indicator, attaches page snapping and a scroll listener, restarts the timer and
 * prefetches images through Glide. Auto-scroll is an RxJava loop that sleeps on an io thread and,
 * on the main thread, smooth-scrolls one item past the indicator's selected position. The scroll
 * listener keeps the indicator in step with the first fully visible item and pauses the timer
 * while the list moves. Window detach and reattach pause and resume the timer.
 */
package com.dalviria.easyandroid.view.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.helper.glide.GlideApp;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemLoopAdapter;
import com.dalviria.easyandroid.view.squareview.SquareRelativeLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * @Description 轮播图（头条滚动条）
 */
public class EasyBannerLayout extends SquareRelativeLayout {
    /**
     * Set to true when a banner adapter is installed and cleared by the ticker setup.
     * refreshBanner shows the indicator only when this is true and there are at least two items.
     */
    private boolean autoPlay;

    /**
     * 指示器
     */
    private RecyclerView indicatorView;
    /**
     * 轮播图
     */
    private RecyclerView bannerView;

    /**
     * Null until setEasyBannerAdapter runs. setItems and updateItems do nothing before then, and
     * loadBannerImages and startAutoScrollIfNeeded expect it to be set.
     */
    private MultiItemLoopAdapter<?> bannerAdapter;
    /**
     * Assigned from initView, so it exists as soon as either constructor returns.
     */
    private EasyBannerIndicatorAdapter indicatorAdapter;

    /**
     * Both constructors inflate the layout at once, so both RecyclerViews exist before any setter
     * runs.
     */
    public EasyBannerLayout(Context context) {
        super(context);
        initView();
    }

    public EasyBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Differs from setItems only in calling addItems on the adapter; the refresh and image
     * prefetch that follow are the same.
     */
    public void updateItems(List items) {
        if (bannerAdapter != null) {
            bannerAdapter.addItems(items);
            refreshBanner();
            loadBannerImages();
        }
    }

    public MultiItemLoopAdapter<?> getEasyBannerAdapter() {
        return bannerAdapter;
    }

    public EasyBannerIndicatorAdapter getEasyBannerIndicatorAdapter() {
        return indicatorAdapter;
    }

    /**
     * 获取指示器视图
     */
    public RecyclerView getEasyBannerIndicatorView() {
        return indicatorView;
    }

    /**
     * 获取轮播图视图
     */
    public RecyclerView getEasyBannerView() {
        return bannerView;
    }

    public void setupTitle(String title, float speed) {
        // Shortcut for a vertical ticker.
        setupTitleScroll(title, speed, RecyclerView.VERTICAL);
    }

    /**
     * 设置头条滚动条
     *
     * @param title       头条标题
     * @param speed       速度，值越大速度越快
     * @param orientation 滚动方向
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupTitleScroll(String title, float speed,
                                 int orientation) {
        // Clearing this keeps refreshBanner from ever showing the indicator in ticker mode.
        autoPlay = false;
        if (bannerView != null) {
            final int titleId = R.id.easy_banner_toutiao_title;
            ViewBinder.setVisibility(this, titleId, View.VISIBLE);
            ViewBinder.setText(this, titleId, title);

            final int padding = getResources().getDimensionPixelSize(R.dimen.easy_dp_15);
            setPadding(padding, 0, padding, 0);

            // Drops any touch listener and nested scrolling so the ticker moves only through
            // programmatic scrolls.
            bannerView.setOnTouchListener(null);
            bannerView.setNestedScrollingEnabled(false);
            // The layout manager overrides smoothScrollToPosition so that every smooth scroll,
            // including the auto-scroll steps, uses the speed-adjusted scroller below.
            bannerView.setLayoutManager(new LinearLayoutManager(getContext(), orientation,
                false) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State
                    state, int position) {
                    LinearSmoothScroller linearSmoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            @Override
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                // The base time per pixel is divided by speed. A speed of 2 halves
                                // the time per pixel, so scrolling runs twice as fast; a speed of
                                // 0.5 doubles the time.
                                return super.calculateSpeedPerPixel(displayMetrics) / speed;
                            }
                        };

                    linearSmoothScroller.setTargetPosition(position);
                    startSmoothScroll(linearSmoothScroller);
                }
            });
        }
        if (indicatorView != null) {
            indicatorView.setVisibility(GONE);
        }
    }

    /**
     * 隐藏指示器
     */
    public void hideIndicator() {
        if (indicatorView != null) {
            indicatorView.setVisibility(GONE);
        }
    }

    /**
     * 初始化视图
     */
    public void initView() {
        // With attachToRoot set to true the layout becomes a child of this view, and the two lists
        // are looked up inside it. Both get horizontal layout managers; the ticker setup later
        // replaces the banner's layout manager.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.easy_banner_layout, this,
            true);
        indicatorView = (RecyclerView) ViewBinder.findView(view, R.id.easy_banner_indicator);
        indicatorView.setLayoutManager(new LinearLayoutManager(getContext(),
            RecyclerView.HORIZONTAL, false));
        // indicatorView is already assigned here, so the setter's null check passes and the
        // default indicator adapter is attached.
        setEasyBannerIndicatorAdapter(new EasyBannerIndicatorAdapter());
        bannerView = (RecyclerView) ViewBinder.findView(view, R.id.easy_banner_view);
        bannerView.setLayoutManager(new LinearLayoutManager(getContext(),
            RecyclerView.HORIZONTAL, false));
    }

    /**
     * 加载图片 对图片进行预加载
     */
    public void loadBannerImages() {
        // Prefetches every item so pages show without delay. EasyBanner items load their
        // getBanner() value and String items load as URLs, while other types are skipped. The
        // targets do nothing with the result, so the only effect is filling Glide's cache.
        for (int i = 0; i < bannerAdapter.getItems().size(); i++) {
            Object bannerObj = bannerAdapter.getItems().get(i);
            if (bannerObj instanceof EasyBanner) {
                GlideApp.with(getContext()).load(((EasyBanner) bannerObj).getBanner())
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable
                            Transition<? super Drawable> transition) {

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
            }
            if (bannerObj instanceof String) {
                GlideApp.with(getContext()).load((String) bannerObj)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable
                            Transition<? super Drawable> transition) {

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
            }
        }
    }

    /**
     * 开始自动滚动
     */
    public void startAutoScroll(long interval) {
        // Runs only while this view is visible and the interval is positive; otherwise it just
        // stops the timer. The interval is stored so the scroll listener and reattach can restart
        // with the same value.
        if (getVisibility() == VISIBLE && interval > 0) {
            this.intervalMillis = interval;
            // Disposing the previous loop first keeps a single timer running.
            if (scrollDisposable != null && !scrollDisposable.isDisposed()) {
                scrollDisposable.dispose();
            }
            // Each cycle emits the interval after sleeping for it on an io thread, and repeat()
            // resubscribes when the single-item source completes. The result is a tick every
            // interval, delivered on the main thread for scrolling.
            scrollDisposable = Observable.just(intervalMillis).map(new Function<Long, Long>() {
                @Override
                public Long apply(Long timeMillis) throws Throwable {
                    Thread.sleep(timeMillis);
                    return timeMillis;
                }
            }).subscribeOn(Schedulers.io()).repeat()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new
                    Consumer<Long>() {
                            @Override
                            public void accept(Long obj) throws Throwable {
                                // Skips a tick that arrives after the loop has been disposed.
                                if (scrollDisposable != null && !scrollDisposable.isDisposed()) {
                                    if (bannerView != null) {
                                        // Scrolls to one item past the dot the indicator currently
                                        // marks. The resulting settle and idle states then restart
                                        // the timer through the scroll listener.
                                        bannerView.smoothScrollToPosition(indicatorAdapter
                                            .getSelectedPosition() + 1);
                                    }
                                }
                            }
                        },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            // Any error ends the loop; auto-scroll stays off until startAutoScroll
                            // is called again.
                            if (scrollDisposable != null && !scrollDisposable.isDisposed()) {
                                scrollDisposable.dispose();
                            }
                        }
                    });
        } else {
            stopAutoScroll();
        }
    }

    /**
     * 判断是否需要执行滚动
     */
    public void startAutoScrollIfNeeded(long interval) {
        // With zero or one item there is nothing to rotate through, so the timer is stopped.
        if (bannerAdapter.getItems().size() > 1) {
            startAutoScroll(interval);
        } else {
            stopAutoScroll();
        }
    }

    /**
     * Leaves intervalMillis untouched so a later restart can reuse it.
     */
    public void stopAutoScroll() {
        if (scrollDisposable != null && !scrollDisposable.isDisposed()) {
            scrollDisposable.dispose();
        }
    }

    /**
     * 刷新轮播图状态
     */
    public void refreshBanner() {
        // Returns early unless both lists and a banner adapter are present.
        if (indicatorView == null || bannerView == null || bannerAdapter == null) {
            return;
        }

        // Stops the timer so no tick fires while the lists are being reconfigured.
        stopAutoScroll();
        //1、设置指示器
        if (bannerAdapter.getItems().size() != indicatorAdapter.getItemCount()) {
            // For example, with autoPlay set, 3 items show the dots and 1 item hides them. Setup
            // inside this block runs only when the item count differs from the indicator's count,
            // so a refresh with the same count only restarts the timer.
            indicatorView.setVisibility(autoPlay && bannerAdapter.getItems().size() > 1 ?
                VISIBLE : GONE);
            indicatorAdapter.setItemCount(bannerAdapter.getItems().size());

            //2、设置按页吸附滚动
            bannerView.setOnFlingListener(null);
            // PagerSnapHelper throws if the RecyclerView already has a fling listener, and the
            // previous line clears it so re-attaching works.
            new PagerSnapHelper().attachToRecyclerView(bannerView);

            //3、注册滚动监听
            bannerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Any movement, whether a drag or a programmatic settle, stops the timer.
                    // Reaching idle restarts it, so manual swipes and auto-scroll never overlap.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        startAutoScroll(intervalMillis);
                    } else {
                        stopAutoScroll();
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    //4、滚动中刷新指示器位置
                    final RecyclerView.LayoutManager layoutManager =
                        recyclerView.getLayoutManager();
                    if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                        // While no item is fully visible this returns -1 and the update is
                        // skipped. The indicator is only touched when the position actually
                        // changes, which avoids rebinding on every scroll pixel.
                        final int position = ((LinearLayoutManager) layoutManager)
                            .findFirstCompletelyVisibleItemPosition();
                        if (position > -1 && position != indicatorAdapter.getSelectedPosition()) {
                            indicatorAdapter.setSelectedPosition(position);
                        }
                    }
                }
            });
        }
        //5、进入自动滚动
        startAutoScroll(intervalMillis);
    }

    /**
     * Only stores and attaches the adapter; nothing refreshes until items are supplied through
     * setItems or updateItems.
     */
    public void setEasyBannerAdapter(MultiItemLoopAdapter<?> adapter) {
        if (bannerView != null) {
            autoPlay = true;
            bannerAdapter = adapter;
            bannerView.setAdapter(bannerAdapter);
        }
    }

    /**
     * Ignored while indicatorView is null.
     */
    public void setEasyBannerIndicatorAdapter(EasyBannerIndicatorAdapter adapter) {
        if (indicatorView != null) {
            indicatorAdapter = adapter;
            indicatorView.setAdapter(indicatorAdapter);
        }
    }

    /**
     * Replaces the adapter's items and then refreshes and prefetches. It is a no-op before a
     * banner adapter is installed.
     */
    public void setItems(List list) {
        if (bannerAdapter != null) {
            bannerAdapter.setItems(list);
            refreshBanner();
            loadBannerImages();
        }
    }

    /**
     * 循环定时器
     */
    private Disposable scrollDisposable;
    /**
     * 循环间隔
     */
    private long intervalMillis;
    /**
     * 重新附加到窗口时是否恢复自动滚动
     */
    private boolean resumeScrollOnAttach;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if the loop was running at detach time, and clears the flag so a later
        // attach does not restart the loop on its own.
        if (resumeScrollOnAttach) {
            resumeScrollOnAttach = false;
            startAutoScroll(intervalMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether the loop was running before disposing it, because stopping makes that
        // state unreadable. Disposing here keeps the background loop from scrolling a detached
        // view.
        resumeScrollOnAttach = scrollDisposable != null && !scrollDisposable.isDisposed();
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
