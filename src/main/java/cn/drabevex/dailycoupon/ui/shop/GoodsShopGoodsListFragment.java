/*
 * Shows the goods list for one shop with a header card that describes the shop. The arguments give
 * the shop id and, optionally, the shop and one goods item as JSON. onViewCreated decodes them and
 * adds the header to the adapter. onRefresh fetches page 1 and onLoad fetches the next page from
 * GoodsShopHttpClient, and each cancels any request still running. Every result or error goes
 * through onEventMainThread, which lets the base class apply the page, appends the passed goods
 * item and fills the header from the shop.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class GoodsShopGoodsListFragment extends GoodsListFragment {

    /**
     * Sent as the shopId parameter of every page request; it is empty when the argument is absent.
     */
    protected String shopId;
    /**
     * Decoded from the shop argument; it stays null when that argument is empty, which leaves the
     * header unfilled.
     */
    protected Shop goodsShop;
    /**
     * Decoded from the goods argument; when non-null it is appended to the list after every page
     * the base class applies.
     */
    protected Goods goods;

    protected LinearLayout goodsDetailShopLayout;
    protected ImageView goodsDetailShopIcon;
    protected TextView goodsDetailShopName;
    protected TextView goodsDetailShopType;

    {
        // Registers the argument keys with their defaults; goodsShop and goods are still null here
        // because this runs before any argument is read.
        put("shopId", "");
        put("shop", GsonUtils.toJson(goodsShop));
        put("goods", GsonUtils.toJson(goods));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shopId = BundleUtils.getExtra(getArguments(), "shopId", "");
        String shopExtra = BundleUtils.getExtra(getArguments(), "shop", "");
        // JSON is decoded only when the extra is non-empty, so a missing argument leaves the field
        // null instead of parsing an empty string.
        if(!TextUtils.isEmpty(shopExtra)) {
            goodsShop = GsonUtils.fromJson(shopExtra, Shop.class);
        }
        String goodsExtra = BundleUtils.getExtra(getArguments(), "goods", "");
        if(!TextUtils.isEmpty(goodsExtra)) {
            goods = GsonUtils.fromJson(goodsExtra, Goods.class);
        }
        mTitleBar.setTitle(R.string.shop_goods_list_title);
        // 处理顶部店铺信息
        View headerView = LayoutInflater.from(activity).inflate(R.layout.goods_detail_shop_layout, mRecyclerView, false);
        goodsDetailShopLayout = ViewFindUtils.findView(headerView, R.id.goods_detail_shop_layout);
        goodsDetailShopIcon = ViewFindUtils.findView(headerView, R.id.goods_detail_shop_icon);
        goodsDetailShopName = ViewFindUtils.findView(headerView, R.id.goods_detail_shop_name);
        goodsDetailShopType = ViewFindUtils.findView(headerView, R.id.goods_detail_shop_type);
        // The header is inflated with mRecyclerView as parent but not attached, so it gets the
        // list's layout params while the adapter alone places it as a header.
        mAdapter.addHeaderView(headerView);
    }

    @Override
    public void onRefresh() {
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        // The disposable is shared by onRefresh and onLoad, so starting either cancels the other's
        // pending response and only one reaches onEventMainThread.
        if(disposable!=null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Always asks for page 1 with the adapter's page size; "coupon" makes the client send
        // hasCoupon=1. Errors become an event with code -1 and the exception message, so failures
        // take the same path as results.
        disposable = GoodsShopHttpClient.shopGoodsList(activity, "coupon", sortType, shopId, mAdapter.getPageSize(), 1)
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
        // Requests the page after the adapter's current one, e.g. page 3 when the adapter is on
        // page 2.
        disposable = GoodsShopHttpClient.shopGoodsList(activity, "coupon", sortType, shopId, mAdapter.getPageSize(), mAdapter.getPage()+1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>(){
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        // The page number is read again when the response arrives, so it equals
                        // the requested page only if the adapter's page has not changed in
                        // between.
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
        super.onEventMainThread(event, requestPage);
        // Runs after the base class has applied the page, then adds the goods item, when given, to
        // the list.
        if (goods != null) {
            mAdapter.addItem(goods);
        }
        // Hides the loading footer when the whole list, counting the appended goods item, is
        // shorter than one page, e.g. 5 items against a page size of 20.
        if(mAdapter.getList().size() < mAdapter.getPageSize()) {
            mLoadingLayout.hide();
        }
        // Runs after each response, so the header is filled once data arrives.
        updateShopInfoLayout();
    }

    /**
     * Does nothing when no shop was passed. Otherwise it hides the open button in the header,
     * makes the header visible and fills in the name, the type label with a trailing space, the
     * logo (image_default as placeholder) and score types 1, 2 and 3.
     */
    public void updateShopInfoLayout() {
        if (goodsShop != null) {
            ViewFindUtils.setVisibility(goodsDetailShopLayout, R.id.goods_detail_shop_open_btn, View.GONE);
            goodsDetailShopLayout.setVisibility(View.VISIBLE);
            ViewFindUtils.setTextFt(goodsDetailShopName, -1, goodsShop.getShopName());
            goodsDetailShopType.setText(GoodsUtils.getShopTypeSpanny(activity, goodsShop).append(" "));
            ViewFindUtils.setImageUrl(goodsDetailShopIcon, -1, activity, goodsShop.getShopLogo(), R.drawable.image_default);
            ViewFindUtils.setText(goodsDetailShopLayout, R.id.goods_detail_shop_score_dsr, GoodsShopUtils.getShopScoreDesc(activity, goodsShop, 1));
            ViewFindUtils.setText(goodsDetailShopLayout, R.id.goods_detail_shop_score_service, GoodsShopUtils.getShopScoreDesc(activity, goodsShop, 2));
            ViewFindUtils.setText(goodsDetailShopLayout, R.id.goods_detail_shop_score_ship, GoodsShopUtils.getShopScoreDesc(activity, goodsShop, 3));
        }
    }
}
