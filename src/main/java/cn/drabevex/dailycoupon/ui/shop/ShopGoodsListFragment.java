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
import cn.drabevex.dailycoupon.ui.goods.ShopLabels;

import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.helper.activity.ActivityUtils;
import com.dalviria.easyandroid.helper.image.ImageLoader;
import com.dalviria.easyandroid.helper.json.JsonHelper;
import com.dalviria.easyandroid.helper.text.TextHelper;
import com.dalviria.easyandroid.http.model.EasyList;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Goods list for a single shop, with a shop header placed above the list rows.
 */
public class ShopGoodsListFragment extends GoodsListFragment {
    protected String shopId;
    protected Shop shop;
    protected Goods goods;

    protected LinearLayout shopLayout;
    protected ImageView shopIcon;
    protected TextView shopNameView;
    protected TextView shopTypeView;

    /**
     * Default arguments; shop and goods are still null here, so they are serialized from null and
     * read back only when the JSON is non-empty.
     */
    public ShopGoodsListFragment() {
        putArgument("shopId", "");
        putArgument("shop", JsonHelper.toJson(shop));
        putArgument("goods", JsonHelper.toJson(goods));
    }

    @Override
    public void loadMore() {
        if (ActivityUtils.isUnavailable(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The next page is adapter.getPage() + 1; an earlier request is disposed so only one fetch
        // is in flight.
        disposable = GoodsRequest.fetchShopGoods(activity, "coupon", keyword, shopId, adapter.getPageSize(), adapter.getPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyList<Goods>>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull EasyList<Goods> data) throws Throwable {
                        onDataLoaded(data, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull Throwable e) throws Throwable {
                        // Errors come back as an EasyList with code -1 and the error message, so
                        // the base class handles failures on the same path as success.
                        onDataLoaded(new EasyList<>(-1, e.getMessage(), null, null), adapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void onDataLoaded(EasyList<Goods> data, int pageNumber) {
        super.onDataLoaded(data, pageNumber);
        // goods is appended after every load, even when it is null.
        adapter.add(goods);
        // A result shorter than one page is treated as the last page: load-more stops and goods is
        // appended a second time.
        if(adapter.getItems().size() < adapter.getPageSize()) {
            refreshLayout.finishLoadMore();
            adapter.add(goods);
        }
        // The header refreshes after each load, because shop is only read from arguments when the
        // view is created.
        updateShopHeader();
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isUnavailable(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = GoodsRequest.fetchShopGoods(activity, "coupon", keyword, shopId, adapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyList<Goods>>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull EasyList<Goods> data) throws Throwable {
                        onDataLoaded(data, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull Throwable e) throws Throwable {
                        onDataLoaded(new EasyList<>(-1, e.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read after super.onViewCreated, so anything the base class does during
        // that call still sees null shop fields.
        shopId = getArguments().getString("shopId");
        String shopString = getArguments().getString("shop");
        if (!TextUtils.isEmpty(shopString)) {
            shop = JsonHelper.fromJson(shopString, Shop.class);
        }
        String goodsString = getArguments().getString("goods");
        if (!TextUtils.isEmpty(goodsString)) {
            goods = JsonHelper.fromJson(goodsString, Goods.class);
        }
        titleBar.setTitle(R.string.shop_goods_list_title);

        View headerLayout = LayoutInflater.from(activity).inflate(R.layout.goods_detail_shop_layout, recyclerView, false);
        shopLayout = (LinearLayout) ViewBinder.findView(headerLayout, R.id.goods_detail_shop_layout);
        shopIcon = (ImageView) ViewBinder.findView(headerLayout, R.id.goods_detail_shop_icon);
        shopNameView = (TextView) ViewBinder.findView(headerLayout, R.id.goods_detail_shop_name);
        shopTypeView = (TextView) ViewBinder.findView(headerLayout, R.id.goods_detail_shop_type);

        // Headers are added in order: divider, shop header, divider.
        adapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, recyclerView, false));
        adapter.addHeaderView(headerLayout);
        adapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, recyclerView, false));
    }

    public void updateShopHeader() {
        // With no shop, the header is left in its layout default state.
        if(shop != null) {
            ViewBinder.setVisibility(shopLayout, R.id.goods_detail_shop_open_btn, View.GONE);
            shopLayout.setVisibility(View.VISIBLE);
            TextHelper.setText(shopNameView, shop.getShopName());
            shopTypeView.setText(ShopLabels.getShopTypeLabel(activity, shop).append(" "));
            ImageLoader.with(activity)
                    .load(shop.getShopLogo())
                    .placeholder(R.drawable.image_default)
                    .into(shopIcon);

            // Score kinds 1, 2 and 3 fill the dsr, service and ship rows in that order.
            ViewBinder.setSpannableText(shopLayout, R.id.goods_detail_shop_score_dsr, ShopScores.getScoreText(activity, shop, 1));
            ViewBinder.setSpannableText(shopLayout, R.id.goods_detail_shop_score_service, ShopScores.getScoreText(activity, shop, 2));
            ViewBinder.setSpannableText(shopLayout, R.id.goods_detail_shop_score_ship, ShopScores.getScoreText(activity, shop, 3));
        }
    }
}
