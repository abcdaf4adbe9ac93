/*
 * Shows a horizontally paged carousel made of two RecyclerViews inflated from one layout: the
 * banner list and an indicator. Items enter through setItems or addItems. These resize the
 * indicator, attach page snapping and a scroll listener, restart an auto-advance loop and request
 * each image once. The loop is an RxJava chain that sleeps on an io thread, then on the main
 * thread smooth-scrolls to the indicator's current item plus one. The scroll listener stops the
 * loop while moving, restarts it at rest and moves the indicator. Detaching pauses a running loop,
 * attaching resumes it, and changeToMarqueeView turns the list into a titled ticker without
 * indicator.
 */
package cn.drabevex.easyandroid.view.banner;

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

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemLoopAdapter;
import cn.drabevex.easyandroid.view.squareview.SquareRelativeLayout;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * 轮播layout
 */
public class EasyBannerLayout extends SquareRelativeLayout {
    /**
     * Set true by setEasyBannerAdapter and false by changeToMarqueeView; the indicator is made
     * visible only while this is true and the list holds at least two items.
     */
    private boolean useIndicator;
    /**
     * Last interval in milliseconds accepted by startLoop, reused by the scroll listener and
     * onAttachedToWindow; it stays 0 until a positive value is passed, and while 0 startLoop only
     * stops.
     */
    private long loopTimeInterval;
    private RecyclerView easyBannerView;
    private RecyclerView easyBannerIndicator;
    private EasyBannerIndicatorAdapter easyBannerIndicatorAdapter;
    private MultiItemLoopAdapter<?> easyBannerAdapter;
    /**
     * Subscription of the running auto-advance loop; null before the first start, and disposed
     * rather than cleared when stopped.
     */
    private Disposable loopDisposable;
    /**
     * Records at detach time whether the loop was running, so that attaching again restarts only a
     * loop that was active.
     */
    private boolean loopPausedByDetach;

    public EasyBannerLayout(Context context) {
        super(context);
        initEasyBannerLayout();
    }

    public EasyBannerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initEasyBannerLayout();
    }

    /**
     * Inflates the layout into this view and gives both lists horizontal linear layouts. The
     * indicator is looked up before its adapter is set because setEasyBannerIndicatorAdapter does
     * nothing while that field is null.
     */
    public void initEasyBannerLayout() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.easy_banner_layout, this, true);
        easyBannerIndicator = ViewFindUtils.findView(contentView, R.id.easy_banner_indicator);
        easyBannerIndicator.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        setEasyBannerIndicatorAdapter(new EasyBannerIndicatorAdapter());
        easyBannerView = ViewFindUtils.findView(contentView, R.id.easy_banner_view);
        easyBannerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    public RecyclerView getEasyBannerIndicatorView() {
        return easyBannerIndicator;
    }

    /**
     * Ignored while the indicator view is missing; the adapter's item count is what
     * updateEasyBannerIndicator compares with the banner list size.
     */
    public void setEasyBannerIndicatorAdapter(EasyBannerIndicatorAdapter easyBannerIndicatorAdapter) {
        if (easyBannerIndicator != null) {
            this.easyBannerIndicatorAdapter = easyBannerIndicatorAdapter;
            this.easyBannerIndicator.setAdapter(this.easyBannerIndicatorAdapter);
        }
    }

    public EasyBannerIndicatorAdapter getEasyBannerIndicatorAdapter() {
        return easyBannerIndicatorAdapter;
    }

    public RecyclerView getEasyBannerView() {
        return easyBannerView;
    }

    /**
     * Ignored before the banner view exists; setting an adapter also turns the indicator back on
     * after changeToMarqueeView had turned it off.
     */
    public void setEasyBannerAdapter(MultiItemLoopAdapter<?> easyBannerAdapter) {
        if (easyBannerView != null) {
            useIndicator = true;
            this.easyBannerAdapter = easyBannerAdapter;
            this.easyBannerView.setAdapter(this.easyBannerAdapter);
        }
    }

    public MultiItemLoopAdapter<?> getEasyBannerAdapter() {
        return easyBannerAdapter;
    }

    /**
     * Does nothing until an adapter is set; otherwise replaces the items, syncs indicator and
     * loop, then requests the images.
     */
    public void setItems(List list) {
        if (easyBannerAdapter != null) {
            easyBannerAdapter.setItems(list);
            updateEasyBannerIndicator();
            preload();
        }
    }

    public void addItems(List list) {
        if (easyBannerAdapter != null) {
            easyBannerAdapter.addItems(list);
            updateEasyBannerIndicator();
            preload();
        }
    }

    /**
     * Expects an adapter to be set, as setItems and addItems ensure. Each EasyBanner item loads
     * getBanner(), each String item loads the string itself, and other item types are skipped. The
     * targets ignore the loaded drawable, so the calls only fetch the images ahead of display.
     */
    public void preload() {
        //预加载图片
        for (int i = 0; i < easyBannerAdapter.getList().size(); i++) {
            Object object = easyBannerAdapter.getList().get(i);
            if (object instanceof EasyBanner) {
                GlideUtils.with(getContext()).load(((EasyBanner) object).getBanner()).intoTarget(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
            if (object instanceof String) {
                GlideUtils.with(getContext()).load(((String) object)).intoTarget(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        }
    }

    /**
     * Stops the loop first so no scheduled advance runs while the list size changes. Snap helper
     * and scroll listener are set up only when the item count differs from the indicator's count:
     * adding 2 items to 3 rebuilds for 5, while setItems with another 3 items only restarts the
     * loop.
     */
    public void updateEasyBannerIndicator() {
        if (easyBannerIndicator != null && easyBannerView != null && easyBannerAdapter != null) {
            stopLoop();
            if (easyBannerAdapter.getList().size() != easyBannerIndicatorAdapter.getItemCount()) {
                easyBannerIndicator.setVisibility((useIndicator && easyBannerAdapter.getList().size() > 1) ? View.VISIBLE : View.GONE);
                easyBannerIndicatorAdapter.setItemCount(easyBannerAdapter.getList().size());
                // PagerSnapHelper.attachToRecyclerView throws if the RecyclerView already has a
                // fling listener, so the one from an earlier snap helper is removed first.
                easyBannerView.setOnFlingListener(null);
                PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
                pagerSnapHelper.attachToRecyclerView(easyBannerView);
                easyBannerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        // Any drag or settle cancels the pending advance and coming to rest
                        // schedules a fresh full interval, so a user swipe or a finished
                        // auto-scroll is followed by the whole wait.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            startLoop(loopTimeInterval);
                        } else {
                            stopLoop();
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                            // -1 means no item is fully visible, as in mid-swipe; the indicator is
                            // then left as it is.
                            int position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                            if (position > -1 && position != easyBannerIndicatorAdapter.getCurrentItem()) {
                                easyBannerIndicatorAdapter.setCurrentItem(position);
                            }
                        }
                    }
                });
            }
            startLoop(loopTimeInterval);
        }
    }


    public void hideBannerIndicator() {
        if (easyBannerIndicator != null) {
            easyBannerIndicator.setVisibility(GONE);
        }
    }

    public void changeToMarqueeView(String title, final float rate) {
        changeToMarqueeView(title, rate, RecyclerView.VERTICAL);
    }

    /**
     * Shows and fills the title view, adds horizontal padding and swaps in a layout manager whose
     * smooth scrolls run at the given rate. The indicator is hidden and useIndicator cleared, so
     * later updates keep it hidden until a new adapter is set.
     */
    public void changeToMarqueeView(String title, final float rate, int orientation) {
        useIndicator = false;
        if (easyBannerView != null) {
            ViewFindUtils.setVisibility(this, R.id.easy_banner_toutiao_title, VISIBLE);
            ViewFindUtils.setTextFt(this, R.id.easy_banner_toutiao_title, title);
            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.easy_dp_15);
            setPadding(horizontalPadding, 0, horizontalPadding, 0);
            easyBannerView.setOnTouchListener(null);
            easyBannerView.setNestedScrollingEnabled(false);
            easyBannerView.setLayoutManager(new LinearLayoutManager(getContext(), orientation, false) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Dividing the time per pixel by rate sets the speed: rate 2 halves
                            // the time per pixel and doubles the speed, rate 0.5 doubles the time.
                            return super.calculateSpeedPerPixel(displayMetrics) / rate;
                        }
                    };
                    smoothScroller.setTargetPosition(position);
                    startSmoothScroll(smoothScroller);
                }
            });
        }
        if (easyBannerIndicator != null) {
            easyBannerIndicator.setVisibility(GONE);
        }
    }

    /**
     * Requires an adapter; with zero or one item it stops the loop instead of starting it.
     */
    public void startLoopWhenMultiple(long loopTimeInterval) {
        if (easyBannerAdapter.getList().size() > 1) {
            startLoop(loopTimeInterval);
        } else {
            stopLoop();
        }
    }

    /**
     * Only this view's own visibility is checked, not its parents'. A non-positive interval stops
     * the loop and is not stored. A running loop is disposed before a new one is built, so at most
     * one subscription ticks.
     */
    public void startLoop(long loopTimeInterval) {
        if ((this.getVisibility() != View.VISIBLE) || loopTimeInterval <= 0) {
            stopLoop();
            return;
        }
        this.loopTimeInterval = loopTimeInterval;
        if (loopDisposable != null && !(loopDisposable.isDisposed())) {
            loopDisposable.dispose();
        }
        loopDisposable = Observable.just(this.loopTimeInterval).map(new Function<Long, Long>() {
            @Override
            public Long apply(@NonNull Long aLong) throws Throwable {
                // The sleep on an io thread is the pause, and repeat() resubscribes after each
                // emission: with 3000 ms an advance is posted about every 3 s until disposed.
                Thread.sleep(aLong);
                return aLong;
            }
        }).subscribeOn(Schedulers.io()).repeat().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(@NonNull Long aLong) throws Throwable {
                if (loopDisposable != null && !(loopDisposable.isDisposed()) && easyBannerView != null) {
                    // Targets the indicator's current item plus one, passed without wrapping. The
                    // disposal check drops a tick already queued on the main thread after
                    // stopLoop.
                    easyBannerView.smoothScrollToPosition(easyBannerIndicatorAdapter.getCurrentItem() + 1);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // An error ends the loop; it runs again only on a later startLoop call.
                if (loopDisposable != null && !(loopDisposable.isDisposed())) {
                    loopDisposable.dispose();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loopPausedByDetach) {
            loopPausedByDetach = false;
            startLoop(loopTimeInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Captured before stopLoop, which would otherwise make the loop always look stopped here.
        loopPausedByDetach = loopDisposable != null && !(loopDisposable.isDisposed());
        stopLoop();
        super.onDetachedFromWindow();
    }

    public void stopLoop() {
        if (loopDisposable != null && !(loopDisposable.isDisposed())) {
            loopDisposable.dispose();
        }
    }
}
