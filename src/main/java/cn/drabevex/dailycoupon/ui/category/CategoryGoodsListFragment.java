/*
 * Extends the goods list with a category header: each page request goes to
 * CategoryHttpClient.categoryGoodsList for this fragment's categoryId, and a response's extra JSON
 * may carry banner lists and a sub-category list. onViewCreated builds the banner and category
 * grid views without attaching them. onEventMainThread feeds extra to updateTopBannerView and
 * updateCategoryView, which insert those views as list headers the first time they get data, then
 * hands the event to the base list handling. onRefresh and onLoad share one disposable, so
 * starting either cancels any request still running.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.special.Special;
import cn.drabevex.android.special.SpecialBannerAdapter;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class CategoryGoodsListFragment extends GoodsListFragment {
    protected CategoryAdapter categoryAdapter;
    protected RecyclerView categoryRecyclerView;
    protected View categoryView;
    protected EasyBannerLayout topBannerView;
    protected String categoryId;
    
    /**
     * Seeds empty defaults for the two category arguments read in onViewCreated.
     */
    public CategoryGoodsListFragment() {
        put("categoryType", "");
        put("categoryId", "");
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty categoryId is still used for requests, and CategoryHttpClient forwards it as
        // is.
        categoryId = BundleUtils.getExtra(getArguments(), "categoryId", "");
        
        topBannerView = new EasyBannerLayout(activity);
        topBannerView.setSquareWeight(5, 2);
        topBannerView.setEasyBannerAdapter(new SpecialBannerAdapter(activity));
        
        // Inflated against mRecyclerView with attachToRoot false, so it gets list layout params
        // without being added yet.
        categoryView = LayoutInflater.from(activity).inflate(R.layout.goods_list_category_layout, mRecyclerView, false);
        categoryAdapter = new CategoryAdapter(activity, themeColor);
        categoryRecyclerView = ViewFindUtils.findView(categoryView, R.id.goods_list_category_recyclerview);
        // Five columns, with nested scrolling off so the grid moves with the outer goods list
        // instead of scrolling on its own.
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setAdapter(categoryAdapter);
        if(TextUtils.equals(BundleUtils.getExtra(getArguments(), "categoryType", ""), "1")) {
            categoryRecyclerView.setAdapter(categoryAdapter);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(topBannerView != null) {
            // Resumes the banner loop that onPause stops.
            topBannerView.startLoopWhenMultiple(3000);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Clears any pull-to-refresh spinner so it isn't left showing on return. A request still
        // in flight is not cancelled here.
        mRefreshLayout.setRefreshing(false);
        if(topBannerView != null) {
            topBannerView.stopLoop();
        }
    }
    
    @Override
    public void onRefresh() {
        // Skips the request once the host activity is destroyed, since its result would reach
        // views that are gone.
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        
        // Only one list request runs at a time: a refresh cancels a pending load-more and vice
        // versa, so an older page can't arrive after a newer one.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        
        // Always requests page 1, with the adapter's page size and the "coupon" goods type, which
        // the client turns into hasCoupon=1.
        disposable = CategoryHttpClient.categoryGoodsList(activity, "coupon", sortType, categoryId, mAdapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Failures become a list event with code -1 and the error message, so the
                        // base class handles them on the same path as results.
                        onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }
    
    @Override
    public void onLoad() {
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        
        // Asks for the page after the adapter's current one. For example, getPage() 2 requests
        // page 3, and the same number is passed along with the result.
        disposable = CategoryHttpClient.categoryGoodsList(activity, "coupon", sortType, categoryId, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
                    }
                });
    }
    
    @Override
    public void onEventMainThread(EasyListEvent<Goods> event, int page) {
        // Headers are updated from any response whose extra is a JSON object, on refresh and
        // load-more alike, before the base class applies the goods.
        if(event != null && event.extra != null && event.extra instanceof JsonObject) {
            JsonObject extra = (JsonObject) event.extra;
            updateTopBannerView(extra);
            updateCategoryView(extra);
        }
        super.onEventMainThread(event, page);
    }
    
    public void updateTopBannerView(JsonObject extra) {
        // Both topBannerList and bannerList feed the same banner view. When a response has both,
        // bannerList is applied last and replaces the top list's items.
        if(GsonUtils.hasJsonArray(extra, "topBannerList")) {
            try {
                // Parse failures are swallowed, leaving the banner as it was.
                List<Special> topBannerList = GsonUtils.fromJsonArray(extra.get("topBannerList"), Special.class);
                if(topBannerList != null && topBannerList.size() > 0) {
                    // An empty banner adapter means the header isn't attached yet, so the view is
                    // added once, on the first non-empty list. Later responses only swap its
                    // items.
                    if(topBannerView.getEasyBannerAdapter().getList().size() <= 0) {
                        mAdapter.addHeaderView(topBannerView);
                    }
                    topBannerView.setItems(topBannerList);
                    topBannerView.startLoopWhenMultiple(3000);
                }
            } catch (Exception e) {
            
            }
        }
        if(GsonUtils.hasJsonArray(extra, "bannerList")) {
            try {
                List<Special> bannerList = GsonUtils.fromJsonArray(extra.get("bannerList"), Special.class);
                if(bannerList != null && bannerList.size() > 0) {
                    if(topBannerView.getEasyBannerAdapter().getList().size() <= 0) {
                        mAdapter.addHeaderView(topBannerView);
                    }
                    topBannerView.setItems(bannerList);
                    topBannerView.startLoopWhenMultiple(3000);
                }
            } catch (Exception e) {
            
            }
        }
    }
    
    public void updateCategoryView(JsonObject extra) {
        if(GsonUtils.hasJsonArray(extra, "categoryList")) {
            try {
                List<Category> categoryList = GsonUtils.fromJsonArray(extra.get("categoryList"), Category.class);
                if(categoryList != null && categoryList.size() > 0) {
                    // Uses the same first-data check as the banner: the grid is added as a header
                    // once, and later lists only replace its items.
                    if(categoryAdapter.getList().size() <= 0) {
                        mAdapter.addHeaderView(categoryView);
                    }
                    categoryAdapter.setItems(categoryList, 10);
                }
            } catch (Exception e) {
            
            }
        }
    }
}
