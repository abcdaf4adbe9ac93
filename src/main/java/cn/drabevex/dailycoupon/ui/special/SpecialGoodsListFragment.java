/*
 * Shows a paged goods list chosen by specialId and specialTab, and builds its headers and tabs
 * from the JSON extra that arrives with each response. onRefresh and onLoad request pages through
 * SpecialHttpClient and pass results to onEventMainThread, which reads specialTabList and
 * specialInfo before the base class applies the list. With specialTabMode "1" the tab list goes to
 * a parent SpecialHomeFragment that shows one fragment per tab. In any other mode the tabs become
 * this fragment's own sort tabs, and selecting one rewrites specialId and specialTab and reloads
 * page 1.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.ContentInfoLayoutUtils;
import cn.drabevex.android.special.Special;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.squareview.SquareRelativeLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class SpecialGoodsListFragment extends GoodsListFragment {
    /**
     * specialId and specialTab are sent with every page request and are replaced in onTabSelected
     * when the tabs are local.
     */
    protected String specialId;
    protected String specialTab;
    /**
     * "1" hands the tabs to the parent pager; any other value, including empty, gives local sort
     * tabs.
     */
    protected String specialTabMode;
    {
        put("specialId", "");
        put("specialTab", "");
        put("specialTabMode", "");
    }
    /**
     * Set from the first response that carries specialInfo; once it is set, later responses add no
     * more headers.
     */
    protected Special special;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        specialId = BundleUtils.getExtra(getArguments(), "specialId", "");
        specialTab = BundleUtils.getExtra(getArguments(), "specialTab", "");
        specialTabMode = BundleUtils.getExtra(getArguments(), "specialTabMode", "");
    }


    @Override
    public void onRefresh() {
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        if(disposable!=null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // onRefresh and onLoad share the disposable, so starting one cancels the other's pending
        // response. Failures become an event with code -1 and the exception message.
        disposable = SpecialHttpClient.specialGoodsList(activity, "coupon", sortType, specialId, specialTab, mAdapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>(){
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>(){
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        onEventMainThread(new EasyListEvent<>(-1, e.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        if(disposable!=null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Asks for the page after the adapter's current page; the callbacks recompute that number
        // when the response arrives.
        disposable = SpecialHttpClient.specialGoodsList(activity, "coupon", sortType, specialId, specialTab, mAdapter.getPageSize(), mAdapter.getPage()+1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>(){
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, mAdapter.getPage()+1);
                    }
                }, new Consumer<Throwable>(){
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        onEventMainThread(new EasyListEvent<>(-1, e.getMessage(), null, null), mAdapter.getPage()+1);
                    }
                });
    }

    @Override
    public void onEventMainThread(EasyListEvent<Goods> event, int requestPage) {
        // The extra is read only when it is a JsonObject, and these updates run before super, so
        // new headers exist before the base class applies the page.
        if(event != null && event.extra != null && event.extra instanceof JsonObject) {
            JsonObject extraObject = (JsonObject)event.extra;
            // Order is parent tabs, then headers, then local sort tabs; view1 acts only in mode
            // "1" and view2 only outside it, so at most one of them changes anything.
            updateSpecialTabView1(extraObject);
            updateSpecialView(extraObject);
            updateSpecialTabView2(extraObject);
        }
        super.onEventMainThread(event, requestPage);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // In mode "1" tab selection is left to the base class; otherwise a tab switches the
        // special itself.
        if(!TextUtils.equals(specialTabMode, "1")) {
            // Acts only when local sort tabs exist, both tab layouts have the same count, the tab
            // is not the one already selected and its tag contains an underscore.
            if(sortTabList != null && sortTabList.size() > 0 && mTopSortTabLayout.getTabCount() == sortTabLayout.getTabCount()
                    && selectTabPosition != tab.getPosition() && tab.getTag().toString().contains("_")) {
                // selectTabPosition is set before the tabs are selected below, so a nested
                // onTabSelected for the same position fails the check above and does not reload
                // twice.
                selectTabPosition = tab.getPosition();
                String tag = tab.getTag().toString();
                // Splits at the first underscore: tag "12_hot" gives specialId "12" and specialTab
                // "hot", and "12_a_b" gives specialTab "a_b".
                int index = tag.indexOf("_");
                specialId = tag.substring(0, index);
                specialTab = tag.substring(index + 1);
                // Selects the same position in both layouts so they stay in step.
                mTopSortTabLayout.getTabAt(selectTabPosition).select();
                sortTabLayout.getTabAt(selectTabPosition).select();
                // Shows the refresh spinner and reloads page 1 for the new special and tab.
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        } else {
            super.onTabSelected(tab);
        }
    }

    /**
     * In mode "1", when this fragment sits inside a SpecialHomeFragment, hands it the parsed tab
     * list encoded again as JSON; parse errors are swallowed.
     */
    public void updateSpecialTabView1(JsonObject dataObject) {
        if(GsonUtils.hasJsonArray(dataObject, "specialTabList")) {
            try {
                List<SpecialTab> specialTabList = GsonUtils.fromJsonArray(dataObject.get("specialTabList"), SpecialTab.class);
                if(specialTabList != null && TextUtils.equals(specialTabMode, "1") && getParentFragment() instanceof SpecialHomeFragment) {
                    ((SpecialHomeFragment) getParentFragment()).setList(GsonUtils.toJson(specialTabList));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Outside mode "1", turns each tab into a sort-tab entry whose tag joins id and tab with an
     * underscore (id 12 and tab "hot" give "12_hot"), the form onTabSelected splits. The array is
     * written into dataObject as sortTabList, which changes the event's extra, and is passed to
     * updateSortTabLayout; errors are swallowed.
     */
    public void updateSpecialTabView2(JsonObject dataObject) {
        if(GsonUtils.hasJsonArray(dataObject, "specialTabList")) {
            try {
                List<SpecialTab> specialTabList = GsonUtils.fromJsonArray(dataObject.get("specialTabList"), SpecialTab.class);
                if(specialTabList != null && !TextUtils.equals(specialTabMode, "1")) {
                    JsonArray sortTabJsonArray = new JsonArray();
                    for(SpecialTab mSpecialTab : specialTabList) {
                        JsonObject sortTabJsonObject = new JsonObject();
                        sortTabJsonObject.addProperty("tag", mSpecialTab.getId() + "_" + mSpecialTab.getTab());
                        sortTabJsonObject.addProperty("text", mSpecialTab.getText());
                        sortTabJsonArray.add(sortTabJsonObject);
                    }
                    dataObject.add("sortTabList", sortTabJsonArray);
                    updateSortTabLayout(dataObject);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds headers only for the first specialInfo seen: first a banner image header when the
     * banner is non-empty, then a content header when the content list is non-empty. Errors are
     * logged.
     */
    public void updateSpecialView(JsonObject dataObject) {
        if(GsonUtils.hasJsonObject(dataObject, "specialInfo")) {
            try {
                Special mSpecial = GsonUtils.fromJson(dataObject.get("specialInfo"), Special.class);
                if(mSpecial != null && special == null) {
                    special = mSpecial;
                    if(!TextUtils.isEmpty(mSpecial.getBanner())) {
                        SquareRelativeLayout headerView = (SquareRelativeLayout)LayoutInflater.from(activity).inflate(R.layout.goods_special_goods_list_special_banner_layout, mRecyclerView, false);
                        headerView.setSquareWeight(5, 2);
                        mAdapter.addHeaderView(headerView);
                        ViewFindUtils.setImageUrl(headerView, R.id.goods_special_goods_list_special_banner_image, activity, mSpecial.getBanner(), R.drawable.image_default);
                    }
                    if(mSpecial.getContent() != null && mSpecial.getContent().size() > 0) {
                        LinearLayout headerView = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.goods_special_goods_list_special_content_layout, mRecyclerView, false);
                        mAdapter.addHeaderView(headerView);
                        ContentInfoLayoutUtils.addContentInfoLayout(headerView, mSpecial.getContent());
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }
}
