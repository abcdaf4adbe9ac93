/*
 * Lists a shop's coupon goods page by page, with a header card describing the shop above the list.
 * The shop id, the shop and an optional extra goods item come from the arguments, the last two as
 * JSON, and are decoded in onViewCreated. onRefresh and onLoad both fetch from GoodsShopHttpClient
 * and send results and errors into onEventMainThread, which also refreshes the header. Only one
 * request is kept, because each new fetch disposes the previous one.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class ShopGoodsListFragment extends GoodsListFragment {
    protected String shopId;
    protected Shop shop;
    protected Goods goods;

    protected LinearLayout shopLayout;
    protected ImageView shopIcon;
    protected TextView shopNameView;
    protected TextView shopTypeView;

    /**
     * Seeds default values for the keys that onViewCreated reads; shop and goods are still null
     * here, so their JSON defaults come from serializing null.
     */
    public ShopGoodsListFragment() {
        put("shopId", "");
        put("shop", GsonUtils.toJson(shop));
        put("goods", GsonUtils.toJson(goods));
    }

    /**
     * Fetches the page after the adapter's current one and hands the result on with that same page
     * number.
     */
    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Disposing the unfinished request first means a slower earlier response can't arrive
        // after this one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = GoodsShopHttpClient.shopGoodsList(activity, "coupon", sortType, shopId, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull EasyListEvent<Goods> data) throws Throwable {
                        onEventMainThread(data, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull Throwable e) throws Throwable {
                        // An error becomes a list event with code -1, the exception message and no
                        // data, so the parent's handling covers both the success and the error
                        // path.
                        onEventMainThread(new EasyListEvent<>(-1, e.getMessage(), null, null), mAdapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void onEventMainThread(EasyListEvent<Goods> data, int pageNumber) {
        super.onEventMainThread(data, pageNumber);
        // goods, when given, is appended after every load; the adapter keeps it once.
        if (goods != null) {
            mAdapter.addItem(goods);
        }
        // A result shorter than one page is treated as the last page: load-more stops.
        if(mAdapter.getList().size() < mAdapter.getPageSize()) {
            mRefreshLayout.setLoadFinished(true);
        }
        updateShopHeader();
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Always restarts at page 1, with the same page size as load-more.
        disposable = GoodsShopHttpClient.shopGoodsList(activity, "coupon", sortType, shopId, mAdapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull EasyListEvent<Goods> data) throws Throwable {
                        onEventMainThread(data, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull Throwable e) throws Throwable {
                        onEventMainThread(new EasyListEvent<>(-1, e.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments are read here, so the fields keep their defaults until the view exists; an
        // empty shop or goods string leaves that field null.
        shopId = getArguments().getString("shopId");
        String shopString = getArguments().getString("shop");
        if (!TextUtils.isEmpty(shopString)) {
            shop = GsonUtils.fromJson(shopString, Shop.class);
        }
        String goodsString = getArguments().getString("goods");
        if (!TextUtils.isEmpty(goodsString)) {
            goods = GsonUtils.fromJson(goodsString, Goods.class);
        }
        mTitleBar.setTitle(R.string.shop_goods_list_title);

        // Inflated against the RecyclerView for its layout params but not attached; the adapter
        // places it between two divider strips as the second of three headers.
        View headerLayout = LayoutInflater.from(activity).inflate(R.layout.goods_detail_shop_layout, mRecyclerView, false);
        shopLayout = (LinearLayout) ViewFindUtils.findView(headerLayout, R.id.goods_detail_shop_layout);
        shopIcon = (ImageView) ViewFindUtils.findView(headerLayout, R.id.goods_detail_shop_icon);
        shopNameView = (TextView) ViewFindUtils.findView(headerLayout, R.id.goods_detail_shop_name);
        shopTypeView = (TextView) ViewFindUtils.findView(headerLayout, R.id.goods_detail_shop_type);

        mAdapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
        mAdapter.addHeaderView(headerLayout);
        mAdapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
    }

    /**
     * Does nothing until a shop is known; otherwise it shows the header and fills it again, which
     * happens after every page load.
     */
    public void updateShopHeader() {
        if(shop != null) {
            // The open-shop button in the reused layout is hidden here.
            ViewFindUtils.setVisibility(shopLayout, R.id.goods_detail_shop_open_btn, View.GONE);
            shopLayout.setVisibility(View.VISIBLE);
            ViewFindUtils.setTextFt(shopNameView, -1, shop.getShopName());
            // A space is appended after the shop type text.
            shopTypeView.setText(GoodsUtils.getShopTypeSpanny(activity, shop).append(" "));
            GlideUtils.with(activity)
                    .load(shop.getShopLogo())
                    .placeholder(R.drawable.image_default)
                    .into(shopIcon);

            // The selectors 1, 2 and 3 pair with the DSR, service and shipping score views in that
            // order.
            ViewFindUtils.setText(shopLayout, R.id.goods_detail_shop_score_dsr, GoodsShopUtils.getShopScoreDesc(activity, shop, 1));
            ViewFindUtils.setText(shopLayout, R.id.goods_detail_shop_score_service, GoodsShopUtils.getShopScoreDesc(activity, shop, 2));
            ViewFindUtils.setText(shopLayout, R.id.goods_detail_shop_score_ship, GoodsShopUtils.getShopScoreDesc(activity, shop, 3));
        }
    }
}
