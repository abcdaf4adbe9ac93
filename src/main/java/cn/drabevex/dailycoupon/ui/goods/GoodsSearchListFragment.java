/*
 * Shows goods search results as a paged list with pull-to-refresh and load-more. The search text
 * and title-bar options come from the fragment arguments. Two copies of a two-toggle filter row
 * are built: the pinned top bar holds the real selection state, and the in-list header copy
 * mirrors it. onRefresh and onLoad read the top toggles and sortType to build each request, and
 * both success and failure end in onEventMainThread. That method updates the adapter's paging
 * metadata and, on the first response carrying tabs, builds the sort tabs through
 * updateSortTabLayout.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class GoodsSearchListFragment extends GoodsListFragment {

    {
        put("searchLayoutMode", "2");
        put("searchInfo", "");
    }

    protected GoodsSearchListAdapter mAdapter2;
    protected TextView topFilterCoupon;
    protected TextView topFilterTmall;
    private TextView sortFilterCoupon;
    private TextView sortFilterTmall;
    protected String shareUrl;
    protected String searchInfo;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // searchInfo is read once here and reused by every request and by the search action below,
        // so it stays fixed for this fragment instance.
        searchInfo = BundleUtils.getExtra(getArguments(), "searchInfo", "");
        mTitleBar.setTitle(TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "title", "")) ? "" : BundleUtils.getExtra(getArguments(), "title", ""));
        mTitleBar.setVisible(TextUtils.equals(BundleUtils.getExtra(getArguments(), "showTitleBar", ""), "1"));
        // A back action is shown if the arguments ask for one, or if the search layout mode
        // argument is "2".
        if (TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1") || TextUtils.equals(BundleUtils.getExtra(getArguments(), "searchLayoutMode", ""), "2")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }

        // Tapping the search box starts the activity resolved by EasyTypeAction.exchangeClassName,
        // passes it the current searchInfo, and finishes this activity, so a new search replaces
        // the current results screen instead of stacking on it.
        final EditText searchView = mTitleBar.setSearchAction(BundleUtils.getExtra(getArguments(), "searchLayoutMode", ""), new TitleBar.SimpleAction() {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent();
                intent.setClassName(activity.getPackageName(), EasyTypeAction.exchangeClassName(activity, "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity"));
                activity.startActivity(intent.putExtra("searchInfo", searchInfo));
                activity.finish();
            }
        });
        searchView.setHint(R.string.goods_search_title_text);
        // Pre-fills the search box with the current query, or an empty string when there is none.
        ViewFindUtils.setText(searchView, -1, !TextUtils.isEmpty(searchInfo) ? searchInfo : "");

        ViewGroup topSortView = (ViewGroup) mTopSortView;

        // The filter row is inflated into the pinned top sort bar; the same layout is inflated
        // again into the in-list sort header below, whose buttons act through the top copy.
        View layout = LayoutInflater.from(activity).inflate(R.layout.goods_list_filter_layout, topSortView, true);
        topFilterCoupon = ViewFindUtils.findView(layout, R.id.goods_list_filter_coupon);
        topFilterTmall = ViewFindUtils.findView(layout, R.id.goods_list_filter_tmall);
        // The colour is chosen from the state before the toggle: a selected view being turned off
        // gets easy_item_text, and an unselected one being turned on gets white. The new state and
        // colour are then copied to the header twin, the refresh spinner is shown, and page 1 is
        // fetched with the new filter.
        topFilterCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(ContextCompat.getColor(activity, v.isSelected() ? R.color.easy_item_text : R.color.white));
                v.setSelected(!v.isSelected());
                sortFilterCoupon.setSelected(v.isSelected());
                sortFilterCoupon.setTextColor(((TextView) v).getCurrentTextColor());
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
        topFilterTmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(ContextCompat.getColor(activity, v.isSelected() ? R.color.easy_item_text : R.color.white));
                v.setSelected(!v.isSelected());
                sortFilterTmall.setSelected(v.isSelected());
                sortFilterTmall.setTextColor(((TextView) v).getCurrentTextColor());
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });


        ViewGroup sortViewGroup = (ViewGroup) sortView;
        // sortFilterCoupon and sortFilterTmall are assigned here, later than the top listeners
        // that use them; this works because clicks can only arrive after onViewCreated returns.
        View sortLayout = LayoutInflater.from(activity).inflate(R.layout.goods_list_filter_layout, sortViewGroup, true);
        sortFilterCoupon = ViewFindUtils.findView(sortLayout, R.id.goods_list_filter_coupon);
        sortFilterTmall = ViewFindUtils.findView(sortLayout, R.id.goods_list_filter_tmall);
        // The header buttons only forward to the top buttons, so selection state and the reload
        // logic live in one place.
        sortFilterCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topFilterCoupon.callOnClick();
            }
        });
        sortFilterTmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topFilterTmall.callOnClick();
            }
        });

        // Installs the search adapter and connects refresh and load-more to this fragment's
        // onRefresh and onLoad.
        mAdapter2 = new GoodsSearchListAdapter(activity);
        mRecyclerView.setAdapter(mAdapter2);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
        // The refresh spinner starts at 80 dp and ends at 100 dp from the top.
        mRefreshLayout.setProgressViewOffset(false, DimenUtils.dp2px(activity, 80), DimenUtils.dp2px(activity, 100));
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter2 is null if onResume runs before the view is created; otherwise the rows are
        // rebound when the screen returns.
        if (mAdapter2 != null) {
            mAdapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Any in-flight request is disposed first, so a late response from an older query or
        // filter cannot overwrite the new results.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Arguments in order: "1"/"0" from topFilterTmall, "coupon"/"all" from topFilterCoupon,
        // sortType, searchInfo, page size, page 1, and a total page of 1, since the real count is
        // not known until the first reply.
        disposable = GoodsHttpClient.goodsSearchListV3(activity, topFilterTmall.isSelected() ? "1" : "0", topFilterCoupon.isSelected() ? "coupon" : "all", sortType, searchInfo, mAdapter2.getPageSize(), 1, 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure becomes an event with code -1 and the error message, so the
                        // adapter shows the error state through the same path as a success.
                        onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), 1);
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
        // Requests page getPage()+1 and passes the total page count from the last response; for
        // example, after page 2 it asks for page 3.
        disposable = GoodsHttpClient.goodsSearchListV3(activity, topFilterTmall.isSelected() ? "1" : "0", topFilterCoupon.isSelected() ? "coupon" : "all", sortType, searchInfo, mAdapter2.getPageSize(), mAdapter2.getPage() + 1, mAdapter2.getTotalPage())
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, mAdapter2.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), mAdapter2.getPage() + 1);
                    }
                });
    }

    @Override
    public void onEventMainThread(EasyListEvent<Goods> event, int page) {
        // Drops responses that arrive after the fragment has been detached.
        if (!isAdded()) {
            return;
        }
        // A first-page load clears mamaBeginItemId so a value from an earlier query does not carry
        // over; later pages keep it unless the reply sends a non-empty one.
        if (page == 1) {
            mAdapter2.setMamaBeginItemId("");
        }
        if (event != null && event.extra != null && event.extra instanceof JsonObject) {
            final JsonObject extraJson = (JsonObject) event.extra;
            // totalPage is taken from the response extra JSON, and later drives the next onLoad
            // call; -1 is used when the stored value cannot be read.
            if (GsonUtils.has(extraJson, "totalPage")) {
                mAdapter2.setTotalPage(GsonUtils.get(extraJson, "totalPage", -1));
            }
            if (!TextUtils.isEmpty(GsonUtils.get(extraJson, "mamaBeginItemId", ""))) {
                mAdapter2.setMamaBeginItemId(GsonUtils.get(extraJson, "mamaBeginItemId", ""));
            }
            updateSortTabLayout(extraJson);
        }
        if (event != null && event.extra != null && event.extra instanceof JsonObject) {
            JsonObject extraJson = (JsonObject) event.extra;
            // openClickUrl and rankingNum are passed to the adapter only when present in the extra
            // JSON, each defaulting to -1.
            if (GsonUtils.has(extraJson, "openClickUrl")) {
                mAdapter2.setOpenClickUrl(GsonUtils.get(extraJson, "openClickUrl", -1));
            }
            if (GsonUtils.has(extraJson, "rankingNum")) {
                mAdapter2.setRankingNum(GsonUtils.get(extraJson, "rankingNum", -1));
            }
        }
        // The adapter applies the list for this page and updates the loading and refresh views;
        // its retry listener restarts the load through onInitData.
        mAdapter2.setAdPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    @Override
    public void updateSortTabLayout(JsonObject resultJson) {
        // Tabs are built only when sortLayoutMode is not "0" and the reply holds a sortTabList
        // array.
        if (!TextUtils.equals(sortLayoutMode, "0") && GsonUtils.hasJsonArray(resultJson, "sortTabList")) {
            try {
                List<GoodsSortTab> list = GsonUtils.fromJsonArray(resultJson.get("sortTabList"), GoodsSortTab.class);
                // Runs only while sortTabList is still empty, so the header, scroll listener and
                // tabs are added once and later pages cannot duplicate them.
                if (list != null && list.size() > 0 && sortTabList.size() <= 0) {
                    sortTabList = list;
                    mAdapter2.addHeaderView(sortView);
                    sortView.setVisibility(View.VISIBLE);
                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                            if (manager != null && manager instanceof LinearLayoutManager) {
                                int position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                                // Acts only when the first visible position changes. With 2
                                // headers the threshold is 1: position 0 means the in-list sort
                                // header is on screen, so the pinned bar is hidden; position 1 or
                                // more shows it.
                                if (firstVisibleItemPosition != position) {
                                    firstVisibleItemPosition = position;
                                    if (firstVisibleItemPosition < (mAdapter2.getHeadersCount() - 1)) {
                                        if (mTopSortView.getVisibility() == View.VISIBLE) {
                                            mTopSortView.setVisibility(View.GONE);
                                        }
                                    }
                                    if (firstVisibleItemPosition >= (mAdapter2.getHeadersCount() - 1)) {
                                        if (mTopSortView.getVisibility() != View.VISIBLE) {
                                            mTopSortView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }

                    });
                    // Both tab layouts are cleared and refilled with the same tag and text pairs
                    // so their indexes line up.
                    mTopSortTabLayout.removeAllTabs();
                    sortTabLayout.removeAllTabs();
                    for (GoodsSortTab goodsSortTab : list) {
                        // Empty text or tag becomes ""; non-empty text is passed through
                        // HanziFantiUtils.convert first.
                        String text = TextUtils.isEmpty(goodsSortTab.getText()) ? "" : HanziFantiUtils.convert(activity, goodsSortTab.getText());
                        String tag = TextUtils.isEmpty(goodsSortTab.getTag()) ? "" : goodsSortTab.getTag();
                        mTopSortTabLayout.addTab(mTopSortTabLayout.newTab().setTag(tag).setText(text));
                        sortTabLayout.addTab(sortTabLayout.newTab().setTag(tag).setText(text));
                    }
                    // Re-applies selectTabPosition on the top layout so the new tabs show the
                    // current sort choice.
                    onTabSelected(mTopSortTabLayout.getTabAt(selectTabPosition));
                }
            } catch (Exception e) {
            }
        }
    }
}
