/*
 * Shows a two-pane category browser: a vertical list of top-level categories on the left and, for
 * the selected one, a three-column grid of sub-categories under a title header, with an optional
 * banner row above it. onInitData checks the network and calls onRefresh, which loads the category
 * list, fills the left adapter and selects index 0 through updateSubCategoryInfo. Tapping a left
 * row calls updateSubCategoryInfo with that row's position, which updates the highlight, the
 * header title, the grid items and the banner together. The banner's auto-loop is started and
 * stopped both there and in onResume and onPause.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.special.SpecialBannerAdapter;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CategoryIndexFragment extends EasyFragment {
    protected TitleBar mTitleBar;
    protected LoadingLayout mLoadingLayout;
    protected RecyclerView mCategoryIndexRecyclerView;
    protected CategoryIndexAdapter mCategoryIndexAdapter;
    protected RecyclerView categoryRecyclerView;
    protected CategoryAdapter categoryAdapter;

    /**
     * Starts hidden and is shown only while the selected category has at least one top banner.
     */
    protected EasyBannerLayout topBannerView;
    protected TextView categoryTitleView;


    /**
     * The in-flight category request; kept so a new onRefresh can cancel the previous one first.
     */
    protected Disposable disposable;

    /**
     * Puts defaults for the keys that onViewCreated later reads with BundleUtils.getExtra, so by
     * default the title bar and back action are shown and the search layout mode is "1".
     */
    public CategoryIndexFragment() {
        put("title", "");
        put("showTitleBar", "1");
        put("showBackAction", "1");
        put("searchLayoutMode", "1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_category_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mCategoryIndexRecyclerView = ViewFindUtils.findView(view, R.id.goods_category_recyclerview1);
        categoryRecyclerView = ViewFindUtils.findView(view, R.id.goods_category_recyclerview2);

        // An empty or missing title becomes "", otherwise the argument is used as is.
        mTitleBar.setTitle(TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "title", "")) ? "" : BundleUtils.getExtra(getArguments(), "title", ""));
        mTitleBar.setVisible(TextUtils.equals(BundleUtils.getExtra(getArguments(), "showTitleBar", ""), "1"));

        // The back action is added when it is requested or when search mode "2" is used, so mode
        // "2" always gets a back button even if showBackAction is not "1".
        if (TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1") || TextUtils.equals(BundleUtils.getExtra(getArguments(), "searchLayoutMode", ""), "2")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        mTitleBar.setSearchAction(BundleUtils.getExtra(getArguments(), "searchLayoutMode", ""), new TitleBar.SimpleAction() {
            @Override
            public void performAction(View view) {
                // Opens the goods search screen by its class name through EasyTypeAction rather
                // than a direct Intent.
                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
            }
        }).setHint(R.string.goods_search_title_text);

        mCategoryIndexAdapter = new CategoryIndexAdapter(activity);

        mCategoryIndexRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mCategoryIndexRecyclerView.setAdapter(mCategoryIndexAdapter);

        categoryAdapter = new CategoryAdapter(activity, themeColor, R.layout.goods_category_item_2);

        categoryRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // Turns off nested scrolling for the grid, so its scroll gestures are not passed to a
        // nested-scrolling parent.
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setAdapter(categoryAdapter);

        topBannerView = ViewFindUtils.findView(view, R.id.goods_category_banner_layout);
        topBannerView.setVisibility(View.GONE);
        // Sizes the banner at a 5:2 width-to-height ratio.
        topBannerView.setSquareWeight(5, 2);
        topBannerView.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        // Inflated without a parent because the adapter attaches it as a header view, the grid's
        // first row.
        View categoryHeaderView = LayoutInflater.from(activity).inflate(R.layout.goods_category_header, null);
        categoryTitleView = ViewFindUtils.findView(categoryHeaderView, R.id.goods_list_mark_title_title);
        // getDimension already returns pixels, so the size is applied in px to avoid scaling it a
        // second time.
        categoryTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.easy_text_size_small));
        ViewFindUtils.setBackgroundColor(categoryHeaderView, R.id.goods_list_mark_title_layout, Color.WHITE);
        categoryAdapter.addHeaderView(categoryHeaderView);
    }

    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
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
    public void onResume() {
        super.onResume();
        // Resumes banner auto-scroll every 3000 ms when it holds more than one item; the null
        // check covers a resume before onViewCreated has set the field.
        if (topBannerView != null) topBannerView.startLoopWhenMultiple(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (topBannerView != null) topBannerView.stopLoop();
    }

    public void onRefresh() {
        // Skips the request when the host activity is already destroyed, so no callback later
        // touches its views.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Cancels a request that is still running so two responses cannot both write to the
        // adapters.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = CategoryHttpClient.categoryList(activity)
                .observeToEasyList(CategoryIndex.class)
                .subscribe(new Consumer<EasyListEvent<CategoryIndex>>() {
                    @Override
                    public void accept(EasyListEvent<CategoryIndex> categoryIndexEasyListEvent) throws Throwable {
                        mLoadingLayout.hide();
                        mCategoryIndexAdapter.setItems(categoryIndexEasyListEvent.list);
                        // Selects the first category right after loading, so the grid and banner
                        // always match the highlighted row.
                        updateSubCategoryInfo(0, categoryIndexEasyListEvent.list.get(0));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        // Shows the error message in the loading layout; tapping it reruns
                        // onInitData, which checks the network again before retrying.
                        mLoadingLayout.showText(e.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onInitData();
                            }
                        });
                    }
                });
    }

    /**
     * Keeps every piece of the right pane in step with one selected index: the left highlight, the
     * scroll position, the header title, the sub-category grid and the banner.
     */
    public void updateSubCategoryInfo(int index, CategoryIndex item) {
        mCategoryIndexAdapter.setCurrentIndex(index);
        mCategoryIndexRecyclerView.smoothScrollToPosition(index);
        ViewFindUtils.setTextFt(categoryTitleView, -1, item.getCategoryName());
        categoryAdapter.setItems(item.getSubList());

        // Any exception from the banner update is discarded, leaving the title and grid that were
        // already set in place.
        try {
            if (item.getTopBannerList() != null && item.getTopBannerList().size() > 0) {
                topBannerView.setVisibility(View.VISIBLE);
                topBannerView.setItems(item.getTopBannerList());
                topBannerView.startLoopWhenMultiple(3000);
            } else {
                topBannerView.setVisibility(View.GONE);
                // Clears the old category's banners and stops the loop so an empty, hidden banner
                // does not keep cycling.
                topBannerView.setItems(null);
                topBannerView.stopLoop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Left-hand list adapter that highlights exactly one row, the one at currentIndex.
     */
    class CategoryIndexAdapter extends CommonAdapter<CategoryIndex> {
        /**
         * Starts at 0, so the first row is highlighted until another is selected.
         */
        private int currentIndex;

        public CategoryIndexAdapter(EasyActivity context) {
            super(context, R.layout.goods_category_index_item);
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
            // Rebinds every row so the previously highlighted row loses its white text and
            // background.
            notifyDataSetChanged();
        }

        public CategoryIndex getCurrentItem() {
            return getItem(currentIndex);
        }

        @Override
        public void convert(ViewHolder holder, CategoryIndex item, int position) {
            if (item != null) {
                holder.setTextFt(R.id.goods_category_index_item_text, item.getCategoryName());

                // The selected row gets white text on the selector background; other rows get the
                // normal item colour and no background (0).
                holder.setTextColorRes(R.id.goods_category_index_item_text, currentIndex == position ? R.color.white : R.color.easy_item_text);
                holder.setBackgroundRes(R.id.goods_category_index_item_text, currentIndex == position ? R.drawable.easy_button_action_round_selector : 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateSubCategoryInfo(position, item);
                    }
                });
            }
        }
    }
}
