/*
 * Shows a paged list of coupon goods, with an optional search bar and sort tabs whose options
 * arrive with the server response. The constructor sets default arguments, and onViewCreated reads
 * them to set up the title bar, adapter and layout. onInitData, pull-to-refresh and a tab change
 * all call onRefresh for page 1, and scrolling to the end calls onLoad for the next page. Both
 * requests end in onEventMainThread, which passes the page to the adapter. The first response that
 * carries sort tabs fills two tab layouts that mirror each other: a header inside the list, and a
 * copy pinned at the top.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GoodsListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener, TabLayout.OnTabSelectedListener {
    protected GoodsListAdapter mAdapter;
    protected LoadingLayout mLoadingLayout;
    protected RefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected TitleBar mTitleBar;
    /**
     * Holds the one page request in flight; onRefresh and onLoad dispose it before starting
     * another, so a late reply cannot overwrite a newer one.
     */
    protected Disposable disposable;
    protected TabLayout mTopSortTabLayout;
    protected TabLayout sortTabLayout;
    protected View mTopSortView;
    /**
     * Sort header placed inside the list; mTopSortView is its pinned twin, shown once the list
     * scrolls past it.
     */
    protected View sortView;
    /**
     * Stays empty until the first response carrying sort tabs, so the tab setup in
     * updateSortTabLayout runs only once per view.
     */
    protected List<GoodsSortTab> sortTabList;
    /**
     * Tag of the chosen sort tab; the empty default asks for the list without a sort type.
     */
    protected String sortType = "";
    protected String sortLayoutMode;
    protected int selectTabPosition = 0;
    /**
     * Last first-visible adapter position seen by the scroll listener, so the pinned bar is only
     * re-checked when it changes.
     */
    protected int firstVisibleItemPosition = -1;

    /**
     * Default arguments that onViewCreated reads back through BundleUtils, used unless the caller
     * puts other values.
     */
    public GoodsListFragment() {
        put("title","");
        put("showTitleBar","1");
        put("showBackAction","1");
        put("searchLayoutMode","");
        put("sortLayoutMode","1");
        put("goodsGridMode","0");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A value of "0" turns off the sort tabs in updateSortTabLayout.
        sortLayoutMode = BundleUtils.getExtra(getArguments(),"sortLayoutMode","");

        mLoadingLayout = ViewFindUtils.findView(view,R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view,R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view,R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view,R.id.swipe_target);

        mTitleBar.setTitle(TextUtils.isEmpty(BundleUtils.getExtra(GoodsListFragment.this.getArguments(),"title",""))?"":BundleUtils.getExtra(GoodsListFragment.this.getArguments(),"title",""));
        mTitleBar.setVisible(TextUtils.equals(BundleUtils.getExtra(getArguments(),"showTitleBar",""),"1"));
        // The back arrow appears when showBackAction is "1", or always when searchLayoutMode is
        // "2".
        if(TextUtils.equals(BundleUtils.getExtra(getArguments(),"showBackAction",""),"1")
            || TextUtils.equals(BundleUtils.getExtra(getArguments(),"searchLayoutMode",""),"2")){
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        mTitleBar.setSearchAction(BundleUtils.getExtra(getArguments(),"searchLayoutMode",""), new TitleBar.SimpleAction(){
            @Override
            public void performAction(View view) {
                EasyTypeAction.startAction(activity,"","class","cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity","");
            }
        }).setHint(R.string.goods_search_title_text);

        mAdapter = new GoodsListAdapter(activity,BundleUtils.getExtra(getArguments(),"goodsGridMode",""));

        // A goodsGridMode of "1" lays goods out in two columns; any other value gives a single
        // column.
        if(TextUtils.equals(BundleUtils.getExtra(getArguments(),"goodsGridMode",""),"1")) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(activity,2));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        // Hidden here; the recycler is later passed to the adapter's setPageItems together with
        // the loading and refresh layouts.
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshEnabled(true);
        // Hooks the load-more callback to the recycler, so reaching the list end calls onLoad.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

        mTopSortView = ViewFindUtils.findView(view,R.id.goods_list_sort_layout);
        mTopSortTabLayout = ViewFindUtils.findView(view,R.id.goods_list_sort_tablayout);
        mTopSortTabLayout.addOnTabSelectedListener(this);
        // Kept hidden until the scroll listener finds the in-list sort header scrolled away.
        mTopSortView.setVisibility(View.GONE);

        // Inflated against the recycler for layout params but not attached, so it can later be
        // added as an adapter header.
        sortView = LayoutInflater.from(activity).inflate(R.layout.goods_list_sort_layout, mRecyclerView, false);
        sortTabLayout = ViewFindUtils.findView(sortView,R.id.goods_list_sort_tablayout);
        sortTabLayout.addOnTabSelectedListener(this);
        sortTabList = new ArrayList<>();

        setActivityBackground(R.id.goods_list_fragment_layout);
    }

    @Override
    public void onInitData() {
        // Offline, no request is sent; the message's click listener calls this method again as a
        // retry.
        if(NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        }else {
            mLoadingLayout.showText(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Skips the request once the host activity is destroyed, as the reply would update views
        // that are gone.
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // Always asks for page 1 with the current sortType, so a new sort restarts the list from
        // the top.
        disposable = GoodsHttpClient.goodsList(activity,"coupon",sortType,mAdapter.getPageSize(),1)
            .observeToEasyList(Goods.class).subscribe(new Consumer<EasyListEvent<Goods>>() {
            @Override
            public void accept(EasyListEvent<Goods> goodsEasyListEvent) throws Throwable {
                onEventMainThread(goodsEasyListEvent, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // A failed request is turned into an event with code -1, a null list and the error
                // message, so both outcomes reach the adapter on one path.
                onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), 1);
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
        // Requests the page after the adapter's current page, e.g. page 3 when page 2 is shown.
        disposable = GoodsHttpClient.goodsList(activity,"coupon",sortType,mAdapter.getPageSize(),mAdapter.getPage()+1)
            .observeToEasyList(Goods.class).subscribe(new Consumer<EasyListEvent<Goods>>() {
                @Override
                public void accept(EasyListEvent<Goods> goodsEasyListEvent) throws Throwable {
                    // The page number is read again when the reply arrives, which lines up with
                    // the request as long as the adapter's page has not changed in between.
                    onEventMainThread(goodsEasyListEvent, mAdapter.getPage()+1);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), mAdapter.getPage()+1);
                }
            });
    }

    public void onEventMainThread(EasyListEvent<Goods> event, int page) {
        // Replies can arrive after the fragment is detached; without this check, activity and the
        // views could be used while gone.
        if(!isAdded()){
            return;
        }
        // Extra data with the list may carry sort tabs, a click-URL setting and a ranking number;
        // each key is applied only when present.
        if(event != null && event.extra instanceof JsonObject) {
            updateSortTabLayout((JsonObject) event.extra);
        }
        if(event != null && event.extra instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) event.extra;
            if(GsonUtils.has(jsonObject,"openClickUrl")){
                mAdapter.setOpenClickUrl(GsonUtils.get(jsonObject,"openClickUrl",-1));
            }
            if(GsonUtils.has(jsonObject,"rankingNum")){
                mAdapter.setRankingNum(GsonUtils.get(jsonObject,"rankingNum",-1));
            }
        }
        // Hands the page to the adapter along with the loading, refresh and recycler views; the
        // click listener goes through onInitData for a retry.
        mAdapter.setPageItems(activity,mLoadingLayout,mRefreshLayout,mRecyclerView,event.code,event.message,event.list,page,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Acts only after the tabs are set up, with both layouts holding the same count, and on a
        // real change of position.
        if(sortTabList != null && sortTabList.size() > 0 && mTopSortTabLayout.getTabCount() == sortTabLayout.getTabCount() && selectTabPosition != tab.getPosition()) {
            selectTabPosition = tab.getPosition();
            sortType = tab.getTag().toString();
            // Selecting the same position in both layouts keeps them in step; the selection events
            // they raise come back here with an unchanged position and so stop at the guard.
            mTopSortTabLayout.getTabAt(selectTabPosition).select();
            sortTabLayout.getTabAt(selectTabPosition).select();
            // Shows the refresh spinner, since the reload comes from a tab and not from a pull.
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) {}
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    public void updateSortTabLayout(JsonObject extra) {
        // Needs sortLayoutMode other than "0" and a "sortTabList" array in the extra data.
        if(!TextUtils.equals(sortLayoutMode,"0") && GsonUtils.hasJsonArray(extra,"sortTabList")) {
            try {
                List<GoodsSortTab> sortTabList = GsonUtils.fromJsonArray(extra.get("sortTabList"), GoodsSortTab.class);
                // Only the first non-empty tab list is taken; later responses leave the tabs as
                // they are.
                if(sortTabList != null && sortTabList.size() > 0 && this.sortTabList.size() <= 0) {
                    this.sortTabList = sortTabList;
                    mAdapter.addHeaderView(sortView);
                    sortView.setVisibility(View.VISIBLE);
                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            // GridLayoutManager extends LinearLayoutManager, so both layouts from
                            // onViewCreated pass; any other manager stops the pinning.
                            if(layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
                                return;
                            }
                            int lastPosition = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
                            if(firstVisibleItemPosition != lastPosition) {
                                firstVisibleItemPosition = lastPosition;
                                // The threshold is the index of the last header, e.g. with 2
                                // headers it is 1: first visible item 0 hides the pinned bar, and
                                // 1 or more shows it.
                                if(firstVisibleItemPosition < mAdapter.getHeadersCount()-1 && mTopSortView.getVisibility() == View.VISIBLE) {
                                    mTopSortView.setVisibility(View.GONE);
                                }
                                if(firstVisibleItemPosition >= mAdapter.getHeadersCount()-1 && mTopSortView.getVisibility() != View.VISIBLE) {
                                    mTopSortView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                    mTopSortTabLayout.removeAllTabs();
                    sortTabLayout.removeAllTabs();
                    for(GoodsSortTab sortTab : sortTabList) {
                        // Tab text goes through HanziFantiUtils.convert; a missing text or tag
                        // becomes an empty string, so later calls to toString on the tag cannot
                        // fail on null.
                        String text = TextUtils.isEmpty(sortTab.getText()) ? "" : HanziFantiUtils.convert(activity,sortTab.getText());
                        String tag = TextUtils.isEmpty(sortTab.getTag()) ? "" : sortTab.getTag();
                        mTopSortTabLayout.addTab(mTopSortTabLayout.newTab().setTag(tag).setText(text));
                        sortTabLayout.addTab(sortTabLayout.newTab().setTag(tag).setText(text));
                    }
                    // The current position is sent through the same guarded path as a user tap.
                    onTabSelected(mTopSortTabLayout.getTabAt(selectTabPosition));
                }
            } catch (Exception ignored) {
            }
        }
    }
}
