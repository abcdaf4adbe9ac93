/*
 * Shows one product's detail screen as a single RecyclerView. Its header views hold the product
 * card, an optional description, an optional invite block, the shop card, recommended products and
 * a title for the picture list, and the list rows are the product's description images. onCreate
 * reads the required itemId extra and builds every header; onInitData checks the network and calls
 * onRefresh, which either replays the cached mGoods or fetches it, and hands the result to
 * onEventMainThread. A successful result fills the product card, then updateGoodsExtraInfo fetches
 * more fields, merges them into the same mGoods, redraws, and loads the shop card and image rows.
 * The buy, copy and share handlers ignore taps until mGoods is set.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.dailycoupon.partner.DaogouPartnerUtils;
import cn.drabevex.dailycoupon.ui.shop.Shop;
import cn.drabevex.dailycoupon.ui.shop.GoodsShopUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ErrorTipsUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.HtmlUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.video.VideoPlayView;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.comment.CommentInviteLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;
import cn.drabevex.easyandroid.view.squareview.SquareImageView;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * onRefresh serves the refresh layout's listener slot even though pull-to-refresh is switched off.
 * onClick serves every header and bottom-bar button, and onLongClick serves the product name and
 * the description text.
 */
public class GoodsDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnLongClickListener {
    protected LoadingLayout mLoadingLayout;
    protected RefreshLayout mRefreshLayout;
    protected ImageView mBackView;
    protected RecyclerView mRecyclerView;
    /**
     * Rows are JSON objects read for "width", "height" and "img". Everything above them is a
     * header view, added in onCreate in the order of its addHeaderView calls.
     */
    protected CommonHeaderFooterAdapter<JsonObject> mAdapter;
    /**
     * Taken from the intent and required. After a successful load it is overwritten with the id
     * the server returns, and the later fetches read mGoods's id rather than this field.
     */
    protected String itemId;
    protected VideoPlayView videoPlayView;
    /**
     * Null until the first successful load. After that, onRefresh replays this object instead of
     * fetching again, and updateGoodsExtraInfo edits it in place before redrawing.
     */
    protected Goods mGoods;
    protected EasyBannerLayout goodsImageBanner;
    protected View goodsDetailGoodsView;
    protected LinearLayout goodsDetailCouponInfoLayout;
    protected TextView goodsDetailCouponInfo;
    protected TextView goodsDetailCouponTips;
    protected View goodsDetailCommissionLayout;
    protected TextView goodsDetailCommissionInfo;
    protected TextView goodsDetailCommissionTips;
    protected TextView goodsDetailCouponedPrice;
    protected TextView goodsDetailSalePrice;
    protected TextView goodsDetailSaleQtyInfo;
    protected TextView goodsDetailBottomBuy;
    protected TextView goodsDetailBottomShare;
    protected View goodsDetailBottomBack;
    protected View goodsDetailBottomcopyTaoToken;
    /**
     * Made visible only by the branch of updateGoodsDetailCouponInfo that handles a state other
     * than 1.
     */
    protected TextView goodsDetailBottomTips;

    protected CommentInviteLayout commentInviteLayout;
    /**
     * Starts GONE and becomes visible only when the description-image fetch reports code 0.
     */
    protected View goodsDetailPicMarkTitleView;

    //店铺信息
    protected LinearLayout goodsDetailShopParentView;
    /**
     * Kept detached from goodsDetailShopParentView until updateGoodsShopInfo receives a shop.
     */
    protected View goodsDetailShopView;
    protected ImageView goodsDetailShopIcon;
    protected TextView goodsDetailShopName;
    protected TextView goodsDetailShopType;
    /**
     * The last shop drawn into the shop card. The shop-open button does nothing while this is
     * null.
     */
    protected Shop goodsShop;
    // True while a fetched shop is being shown, so that showing it starts no fetch of its own.
    protected boolean goodsShopFetchShowing;

    //商品描述信息
    protected LinearLayout goodsDetailGoodsDescriptionParentView;
    /**
     * Kept detached from goodsDetailGoodsDescriptionParentView until the product has a non-empty
     * description.
     */
    protected View goodsDetailGoodsDescriptionView;
    protected TextView goodsDetailGoodsDescription;

    //推荐商品列表
    protected View goodsRecommendView;
    /**
     * Two-column grid with nested scrolling off, so the outer list does all the scrolling.
     */
    protected RecyclerView goodsRecommendRecyclerView;
    /**
     * Filled at most once, from the first event whose extra carries a recommendGoodsList array.
     */
    protected GoodsListAdapter goodsRecommendListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the layout is built. onClick later passes this value to the shop list screen
        // as its themeColor parameter.
        themeColor = "#00000000";

        setContentView(R.layout.goods_detail_activity);

        // Without an item id nothing can be loaded, so the screen closes and the return skips
        // building any header.
        itemId = BundleUtils.getExtra(getIntent(), "itemId", "");
        if (TextUtils.isEmpty(itemId)) {
            finish();
            return;
        }
        // The uid is stored only when present, so opening the screen without one keeps any value
        // already stored.
        if (!TextUtils.isEmpty(BundleUtils.getExtra(getIntent(), "uid", ""))) {
            PreferencesUtils.set(activity, "USER_TMP_MASTER_ID", BundleUtils.getExtra(getIntent(), "uid", ""));
        }

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mBackView = ViewFindUtils.findView(view, R.id.back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);
        ((RefreshLayout) mRefreshLayout).setRefreshEnabled(false);
        // Null rows are skipped. Missing width or height default to -1, and the same pair drives
        // both the image's aspect weight and Glide's override size.
        mAdapter = new CommonHeaderFooterAdapter<JsonObject>(activity, R.layout.goods_detail_desc_image_item) {
            @Override
            public void convert(ViewHolder holder, JsonObject goods, int position) {
                if (goods != null) {
                    int width = GsonUtils.get(goods, "width", -1);
                    int height = GsonUtils.get(goods, "height", -1);
                    SquareImageView imageView = holder.getView(R.id.goods_detail_desc_image_item_image);
                    imageView.setSquareWeight(width, height);
                    GlideUtils.with(activity).load(GsonUtils.get(goods, "img", ""))
                            .override(width, height)
                            .into(imageView);
                }
            }
        };
        // Keeps up to five off-screen rows bound, so scrolling back over recent images does not
        // rebind and reload them at once.
        mRecyclerView.setItemViewCacheSize(5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        goodsDetailBottomTips = ViewFindUtils.findView(view, R.id.goods_detail_bottom_tips);
        goodsDetailBottomBack = ViewFindUtils.findView(view, R.id.goods_detail_bottom_back);
        goodsDetailBottomcopyTaoToken = ViewFindUtils.findView(view, R.id.goods_detail_bottom_copy_taokoken);
        goodsDetailBottomShare = ViewFindUtils.findView(view, R.id.goods_detail_bottom_share);
        goodsDetailBottomBuy = ViewFindUtils.findView(view, R.id.goods_detail_bottom_buy);
        ViewFindUtils.setOnClickListener(view, R.id.goods_detail_bottom_back, this);
        ViewFindUtils.setOnClickListener(view, R.id.goods_detail_bottom_copy_taokoken, this);
        ViewFindUtils.setOnClickListener(view, R.id.goods_detail_bottom_buy, this);
        ViewFindUtils.setOnClickListener(view, R.id.goods_detail_bottom_share, this);

        // Inflated with the list as parent only for layout params, not attached. It must exist
        // before initVideoPlayView, which searches inside it.
        goodsDetailGoodsView = LayoutInflater.from(activity).inflate(R.layout.goods_detail_goods_layout, mRecyclerView, false);
        videoPlayView = initVideoPlayView();
        goodsDetailCouponInfoLayout = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_coupon_info_layout);
        goodsDetailCouponTips = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_coupon_info_tips);
        goodsDetailCouponInfo = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_coupon_info);
        goodsDetailCommissionLayout = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_commission_layout);
        goodsDetailCommissionInfo = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_commission_info);
        goodsDetailCommissionTips = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_commission_tips);
        goodsDetailCouponedPrice = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_couponed_price);
        goodsDetailSalePrice = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_sale_price);
        goodsDetailSaleQtyInfo = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_saleqty_info);
        goodsImageBanner = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_img_layout);
        // Tapping a banner image opens the image detail screen with the tapped realPosition and
        // the whole image list as JSON; tapping the third image, for example, sends index=2.
        goodsImageBanner.setEasyBannerAdapter(new CommonLoopAdapter<String>(activity, R.layout.goods_detail_image_item_layout) {
            @Override
            public void convert(ViewHolder holder, String data, int realPosition) {
                holder.setImageUrl(R.id.goods_detail_image_item_img, activity, data, R.drawable.image_default);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.easyandroid.imageselector.ImageDetailListActivity", "index=" + (realPosition) + "&list=" + GsonUtils.toJson(getList()));
                    }
                });
            }
        });
        // These header buttons and the bottom-bar buttons above all land in onClick, and a long
        // press on the name lands in onLongClick.
        ViewFindUtils.setOnClickListener(goodsDetailGoodsView, R.id.goods_detail_commission_tips, this);
        ViewFindUtils.setOnClickListener(goodsDetailGoodsView, R.id.goods_detail_coupon_info_get_coupon, this);
        ViewFindUtils.setOnClickListener(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_layout, this);
        ViewFindUtils.setOnClickListener(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_video, this);
        ViewFindUtils.setOnClickListener(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_image, this);
        ViewFindUtils.setOnLongClickListener(goodsDetailGoodsView, R.id.goods_detail_goods_name, this);
        mAdapter.addHeaderView(goodsDetailGoodsView);

        // The parent is inflated from the shop parent layout and added as an empty header now,
        // which fixes its place among the headers. The description view is put inside it only when
        // a description arrives.
        goodsDetailGoodsDescriptionParentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.goods_detail_shop_parent_layout, mRecyclerView, false);
        goodsDetailGoodsDescriptionView = LayoutInflater.from(activity).inflate(R.layout.goods_detail_description_layout, mRecyclerView, false);
        goodsDetailGoodsDescription = ViewFindUtils.findView(goodsDetailGoodsDescriptionView, R.id.goods_detail_description);
        mAdapter.addHeaderView(goodsDetailGoodsDescriptionParentView);

        commentInviteLayout = (CommentInviteLayout) LayoutInflater.from(activity).inflate(R.layout.goods_detail_invite_layout, mRecyclerView, false);
        // The invite header is attached only when showByTimes returns 1; otherwise this screen
        // never shows it.
        if (commentInviteLayout.showByTimes() == 1) {
            mAdapter.addHeaderView(commentInviteLayout);
        }

        // Runs between the invite header and the shop header, so any header it adds sits between
        // them. Its body here is empty.
        addHeaderPriceTrendView();

        // Same empty-parent pattern as the description: the shop card is added into this parent
        // later by updateGoodsShopInfo.
        goodsDetailShopParentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.goods_detail_shop_parent_layout, mRecyclerView, false);
        goodsDetailShopView = LayoutInflater.from(activity).inflate(R.layout.goods_detail_shop_layout, mRecyclerView, false);
        goodsDetailShopIcon = ViewFindUtils.findView(goodsDetailShopView, R.id.goods_detail_shop_icon);
        goodsDetailShopName = ViewFindUtils.findView(goodsDetailShopView, R.id.goods_detail_shop_name);
        goodsDetailShopType = ViewFindUtils.findView(goodsDetailShopView, R.id.goods_detail_shop_type);
        ViewFindUtils.setOnClickListener(goodsDetailShopView, R.id.goods_detail_shop_open_btn, this);
        mAdapter.addHeaderView(goodsDetailShopParentView);

        goodsRecommendView = LayoutInflater.from(activity).inflate(R.layout.goods_detail_recommend_layout, mRecyclerView, false);
        goodsRecommendRecyclerView = ViewFindUtils.findView(goodsRecommendView, R.id.goods_detail_recommend_recyclerview);
        goodsRecommendListAdapter = new GoodsListAdapter(activity, "1");
        goodsRecommendRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        goodsRecommendRecyclerView.setNestedScrollingEnabled(false);
        goodsRecommendRecyclerView.setAdapter(goodsRecommendListAdapter);
        ViewFindUtils.setText(goodsRecommendView, R.id.goods_list_mark_title_title, getString(R.string.goods_detail_recommend));
        mAdapter.addHeaderView(goodsRecommendView);

        goodsDetailPicMarkTitleView = LayoutInflater.from(activity).inflate(R.layout.goods_list_mark_title_layout, mRecyclerView, false);
        goodsDetailPicMarkTitleView.setPadding(0, 0, 0, DimenUtils.dp2px(activity, 4));
        // Hidden until updateGoodsDetailImageList gets a successful result. The bottom padding
        // separates it from the first image row.
        goodsDetailPicMarkTitleView.setVisibility(View.GONE);
        ViewFindUtils.setText(goodsDetailPicMarkTitleView, R.id.goods_list_mark_title_title, getString(R.string.goods_detail_pic));
        mAdapter.addHeaderView(goodsDetailPicMarkTitleView);


        // INVISIBLE keeps the commission block's space. No later code in this class changes its
        // visibility, only its layout params and texts.
        if (!TextUtils.equals(PreferencesUtils.get(activity, "showDaogouPartner", ""), "1")) {
            goodsDetailCommissionLayout.setVisibility(View.INVISIBLE);
        }

        activity.setStatusBar(0, ViewFindUtils.findView(view, R.id.back_layout));
    }

    @Override
    public void onInitData() {
        // When offline, the list is hidden and the message's retry tap calls this method again, so
        // the network check repeats before any fetch.
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mRecyclerView.setVisibility(View.INVISIBLE);
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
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
        // The banner auto-scrolls every 4000 ms while the screen is in front, and onPause stops
        // it.
        if (goodsImageBanner != null) {
            goodsImageBanner.startLoopWhenMultiple(4000L);
        }
        // The video player follows the activity lifecycle only after the base class has set
        // initialized. A null player exists when the player class is absent.
        if (initialized) {
            if (videoPlayView != null) {
                videoPlayView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any refresh indicator left running when the screen leaves the front.
        mRefreshLayout.setRefreshing(false);
        if (goodsImageBanner != null) {
            goodsImageBanner.stopLoop();
        }
        if (initialized) {
            if (videoPlayView != null) {
                videoPlayView.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the social sharing state tied to this activity before the player is destroyed.
        SocialUtils.release(activity);
        if (initialized) {
            if (videoPlayView != null) {
                videoPlayView.onDestroy();
            }
        }
    }

    public VideoPlayView initVideoPlayView() {
        // Returns null when androidx.media3's PlayerView is not on the classpath. Every later use
        // of videoPlayView checks for null before calling it.
        if (ClassUtils.hasClass("androidx.media3.ui.PlayerView")) {
            FrameLayout videoPlayLayout = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_video_play_layout);
            LayoutInflater.from(activity).inflate(R.layout.goods_detail_goods_video_play_layout, videoPlayLayout);
            return ViewFindUtils.findView(videoPlayLayout, R.id.goods_detail_goods_video_play_view);
        }
        return null;
    }

    @Override
    public void onRefresh() {
        // Skips work when the activity is already destroyed, so a late call does not touch dead
        // views.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // The cached goods are replayed as a code-0 event whose extra is an empty string. That
        // extra is not a JsonObject, so the recommend list is left alone, but updateGoodsExtraInfo
        // still fetches again.
        if (mGoods != null) {
            onEventMainThread(new EasyObjectEvent<Goods>(0, "", mGoods, ""));
        } else {
            // Errors are turned into a code -1 event carrying the throwable's message, so success
            // and failure both end in onEventMainThread.
            GoodsHttpClient.goodsDetailV3(activity, itemId).observeToEasyObject(Goods.class).subscribe(new Consumer<EasyObjectEvent<Goods>>() {
                @Override
                public void accept(EasyObjectEvent<Goods> goodsEasyObjectEvent) throws Throwable {
                    onEventMainThread(goodsEasyObjectEvent);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    onEventMainThread(new EasyObjectEvent<Goods>(-1, throwable.getMessage(), null, null));
                }
            });
        }
    }

    public void onEventMainThread(EasyObjectEvent<Goods> eventObject) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Loading and refresh indicators are cleared before the branch, whatever the outcome.
        mLoadingLayout.hide();
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setLoading(false);

        // Success needs both code 0 and non-null data; anything else takes the error branch.
        if (eventObject.code == 0 && eventObject.data != null) {
            mGoods = eventObject.data;
            // From here the server's item id replaces the intent's.
            itemId = mGoods.getItemId();
            mRecyclerView.setVisibility(View.VISIBLE);
            ViewFindUtils.setVisibility(view, R.id.back_layout, View.VISIBLE);

            ViewFindUtils.setText(goodsDetailGoodsView, R.id.goods_detail_goods_img_layout_tips, GoodsUtils.getGoodsStateTipsString(activity, mGoods));
            // The state tip over the images shows for any state other than 1.
            ViewFindUtils.setVisible(goodsDetailGoodsView, R.id.goods_detail_goods_img_layout_tips, mGoods.getState() != 1);

            // setText first replaces the old title, so repeated loads do not stack text. Then the
            // market-type, pre-sale and activity spans are appended, with the plain name last.
            ViewFindUtils.setText(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getItemMarketTypeSpanny(activity, mGoods));
            ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getPreSaleSpanny(activity, eventObject.data));
            ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getActivitySpanny(activity, eventObject.data));
            ViewFindUtils.appendFt(goodsDetailGoodsView, R.id.goods_detail_goods_name, mGoods.getGoodsName());
            // The activity line shows when deposit and discount fee are both positive, or when
            // activity type is positive and its description non-empty. For example, deposit 10
            // with discount fee 0 and activity type 0 keeps it hidden.
            ViewFindUtils.setVisible(goodsDetailGoodsView, R.id.goods_detail_activity_desc, (mGoods.getPresale_deposit() > 0 && mGoods.getPresale_discount_fee() > 0) || (mGoods.getActivityType() > 0 && !TextUtils.isEmpty(mGoods.getActivityDesc())));
            ViewFindUtils.setText(goodsDetailGoodsView, R.id.goods_detail_activity_desc, GoodsUtils.getPreSaleDescSpanny(activity, eventObject.data));
            ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_activity_desc, GoodsUtils.getActivityDescSpanny(activity, eventObject.data));

            goodsImageBanner.setItems(mGoods.getImg());
            goodsImageBanner.startLoopWhenMultiple(4000L);
            // Recorded in browsing history here, and again after the extra-info merge redraws.
            GoodsBrowsingHistoryUtils.historyAdd(activity, mGoods);

            // These draw from the first response. updateGoodsExtraInfo then fetches more fields
            // and calls the same three update methods again on the merged data.
            updateGoodsDescriptionInfo();
            updateGoodsDetailCouponInfo();
            updateGoodsRecommendInfo(eventObject);
            updateGoodsExtraInfo();
        } else {
            // On failure the list and back bar are hidden. The message comes from ErrorTipsUtils,
            // with a generic loading-error text as fallback, and tapping it reruns onInitData.
            mRecyclerView.setVisibility(View.INVISIBLE);
            ViewFindUtils.setVisibility(view, R.id.back_layout, View.INVISIBLE);
            mLoadingLayout.showText(ErrorTipsUtils.getTipString(activity, eventObject.message, getString(R.string.tips_loading_error)), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    /**
     * Acts only on a non-empty description; an empty one leaves the section as it was.
     */
    public void updateGoodsDescriptionInfo() {
        if (mGoods == null) {
            return;
        }
        if (!TextUtils.isEmpty(mGoods.getDescription())) {
            // The child-count check adds the description view only once. Adding a view that
            // already has a parent would throw.
            if(goodsDetailGoodsDescriptionParentView.getChildCount()<=0) {
                goodsDetailGoodsDescriptionParentView.addView(goodsDetailGoodsDescriptionView);
            }
            goodsDetailGoodsDescriptionView.setVisibility(View.VISIBLE);
            // Renders the description as HTML. The long-click listener lets the raw description be
            // copied.
            ViewFindUtils.setTextFt(goodsDetailGoodsDescription, -1, HtmlUtils.fromHtml(mGoods.getDescription()));
            goodsDetailGoodsDescription.setOnLongClickListener(this);
        }
    }

    public void updateGoodsDetailCouponInfo() {
        if (mGoods == null) {
            return;
        }
        // State 1 shows prices and the buy bar. Any other state hides the purchase controls and
        // clears the price texts.
        if (mGoods.getState() == 1) {
            // Texts are chosen by partnerState: 21 or more gives the commission texts, exactly 20
            // gives the auth texts, and every other value gives the update texts.
            int partnerState = DaogouPartnerUtils.partnerState(activity);
            if (partnerState >= 21) {
                goodsDetailCommissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ViewFindUtils.setText(goodsDetailCommissionInfo, -1, String.format(getString(R.string.goods_detail_share_commission), mGoods.getCommissionMoney()));
                ViewFindUtils.setText(goodsDetailCommissionTips, -1, R.string.goods_detail_share_commission_tips);
            } else if (partnerState == 20) {
                goodsDetailCommissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ViewFindUtils.setText(goodsDetailCommissionInfo, -1, String.format(getString(R.string.goods_detail_share_commission_auth), mGoods.getCommissionMoney()));
                ViewFindUtils.setText(goodsDetailCommissionTips, -1, R.string.goods_detail_share_commission_auth_now);
            } else if (partnerState > 0) {
                goodsDetailCommissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ViewFindUtils.setText(goodsDetailCommissionInfo, -1, String.format(getString(R.string.goods_detail_share_commission_update), mGoods.getCommissionMoney()));
                ViewFindUtils.setText(goodsDetailCommissionTips, -1, R.string.goods_detail_share_commission_update_now);
            } else {
                goodsDetailCommissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ViewFindUtils.setText(goodsDetailCommissionInfo, -1, String.format(getString(R.string.goods_detail_share_commission_update), mGoods.getCommissionMoney()));
                ViewFindUtils.setText(goodsDetailCommissionTips, -1, R.string.goods_detail_share_commission_update_now);
            }

            // In state 1 the back and copy-token buttons always show, coupon or not.
            goodsDetailBottomBack.setVisibility(View.VISIBLE);
            goodsDetailBottomcopyTaoToken.setVisibility(View.VISIBLE);
            // A positive coupon value shows the coupon block and the coupon buy label. Otherwise
            // the plain buy-now label is used and the coupon block is removed.
            if (mGoods.getCouponValue() > 0) {
                goodsDetailCouponInfoLayout.setVisibility(View.VISIBLE);
                goodsDetailBottomShare.setVisibility(View.VISIBLE);
                goodsDetailBottomBuy.setVisibility(View.VISIBLE);
                ViewFindUtils.setText(goodsDetailBottomBuy, -1, getString(R.string.goods_detail_coupon_now));

                // The price line is the price tip, then a coloured ￥, then the couponed price at
                // 1.67 times the text size in the same colour.
                ViewFindUtils.setText(goodsDetailCouponedPrice, -1, new Spanny(GoodsUtils.getPriceTips(activity, mGoods)).append("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPrice(mGoods), new RelativeSizeSpan(1.67f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                ViewFindUtils.setText(goodsDetailSalePrice, -1, "￥" + GoodsUtils.getSalePrice(mGoods));
                // setFlags replaces all paint flags with strike-through plus anti-alias, so the
                // sale price is always drawn struck out.
                goodsDetailSalePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                ViewFindUtils.setText(goodsDetailSaleQtyInfo, -1, String.format(getString(R.string.goods_detail_sale_qty), GoodsUtils.formatQty(activity, mGoods.getSaleQty()) + ""));
                ViewFindUtils.setText(goodsDetailCouponInfo, -1, "￥" + String.format(getString(R.string.goods_list_item_tips_coupon_info, GoodsUtils.getCouponValue(mGoods))));

                // The coupon end time must match yyyy-MM-dd HH:mm:ss or parse throws. Only the
                // date part is shown in the tip.
                ViewFindUtils.setText(goodsDetailCouponTips, -1, new Spanny(String.format(getString(R.string.goods_detail_coupon_endtime), LocalDateTime.parse(mGoods.getCouponEndTime(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd")))));
                // The condition text is added only when the coupon exceeds the sale price; a
                // coupon of 50 on a price of 30, for example, appends the coupon condition.
                if (mGoods.getCouponValue() > mGoods.getSalePrice()) {
                    goodsDetailCouponTips.append("，");
                    goodsDetailCouponTips.append(String.format(getString(R.string.goods_detail_coupon_condition), GoodsUtils.formatPrice(mGoods.getCouponCondition())));
                }
            } else {
                // Without a coupon the same price line is drawn, while the sale price, coupon info
                // and coupon tips are emptied.
                goodsDetailCouponInfoLayout.setVisibility(View.GONE);
                goodsDetailBottomShare.setVisibility(View.VISIBLE);
                goodsDetailBottomBuy.setVisibility(View.VISIBLE);
                ViewFindUtils.setText(goodsDetailBottomBuy, -1, getString(R.string.goods_detail_buy_now));

                ViewFindUtils.setText(goodsDetailCouponedPrice, -1, new Spanny(GoodsUtils.getPriceTips(activity, mGoods)).append("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPrice(mGoods), new RelativeSizeSpan(1.67f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                ViewFindUtils.setText(goodsDetailSalePrice, -1, "");
                goodsDetailSalePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                ViewFindUtils.setText(goodsDetailSaleQtyInfo, -1, String.format(getString(R.string.goods_detail_sale_qty), GoodsUtils.formatQty(activity, mGoods.getSaleQty()) + ""));
                ViewFindUtils.setText(goodsDetailCouponInfo, -1, "");
                ViewFindUtils.setText(goodsDetailCouponTips, -1, "");
            }
        } else {
            // The bottom tips replace the purchase bar, and every price text is cleared.
            goodsDetailBottomShare.setVisibility(View.GONE);
            goodsDetailBottomBuy.setVisibility(View.GONE);
            goodsDetailCouponInfo.setVisibility(View.GONE);
            goodsDetailCouponTips.setVisibility(View.GONE);
            goodsDetailBottomBack.setVisibility(View.GONE);
            goodsDetailBottomcopyTaoToken.setVisibility(View.GONE);

            goodsDetailBottomTips.setVisibility(View.VISIBLE);

            ViewFindUtils.setText(goodsDetailBottomBuy, -1, "");
            ViewFindUtils.setText(goodsDetailCouponedPrice, -1, "");
            ViewFindUtils.setText(goodsDetailSalePrice, -1, "");
            goodsDetailSalePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            ViewFindUtils.setText(goodsDetailSaleQtyInfo, -1, "");
            ViewFindUtils.setText(goodsDetailCouponInfo, -1, "");
            ViewFindUtils.setText(goodsDetailCouponTips, -1, "");
        }
    }

    public void updateGoodsRecommendInfo(EasyObjectEvent<Goods> eventObject) {
        // Runs only while the recommend list is empty, so later events never replace a filled
        // list.
        if (goodsRecommendListAdapter.getList().size() <= 0) {
            // The extra must be a JsonObject holding a recommendGoodsList array; any other extra
            // leaves the section alone.
            if (eventObject != null && eventObject.extra instanceof JsonObject) {
                JsonObject extra = (JsonObject) eventObject.extra;
                if (GsonUtils.hasJsonArray(extra, "recommendGoodsList")) {
                    try {
                        ArrayList<Goods> recommendGoodsList = GsonUtils.fromJsonArray(extra.get("recommendGoodsList"), Goods.class);
                        // The 4 is passed through to GoodsListAdapter.setItems as given.
                        goodsRecommendListAdapter.setItems(recommendGoodsList, 4);
                        // The section stays visible only if at least one product made it into the
                        // adapter.
                        goodsRecommendView.setVisibility(goodsRecommendListAdapter.getList().size() > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Reads mGoods without a null check. It is called only from the success branch of
     * onEventMainThread, after mGoods is set.
     */
    public void updateGoodsExtraInfo() {
        GoodsHttpClient.goodsExtraInfo(activity, mGoods.getItemId(), new Consumer<EasyObjectEvent<Goods>>() {
            @Override
            public void accept(EasyObjectEvent<Goods> eventObject) throws Throwable {
                if (eventObject.code == 0 && eventObject.data!=null) {
                    // Activity fields are copied only when the type differs and the new type is
                    // above 1. A new type of 1 or 0 keeps the current activity data.
                    if (mGoods.getActivityType() != eventObject.data.getActivityType()) {
                        if (eventObject.data.getActivityType() > 1) {
                            mGoods.setActivityDesc(eventObject.data.getActivityDesc());
                            mGoods.setActivityEndTime(eventObject.data.getActivityEndTime());
                            mGoods.setActivityStartTime(eventObject.data.getActivityStartTime());
                            mGoods.setActivityType(eventObject.data.getActivityType());
                        }
                    }

                    // A differing description is taken only when non-empty, so an empty reply
                    // never wipes the current text.
                    if (!TextUtils.equals(mGoods.getDescription(), eventObject.data.getDescription())) {
                        if (!TextUtils.isEmpty(eventObject.data.getDescription())) {
                            mGoods.setDescription(eventObject.data.getDescription());
                        }
                    }

                    // A video is taken only when none is set yet. The image tab is selected, and
                    // the video/image toggle shows only when a player exists.
                    if (TextUtils.isEmpty(mGoods.getVideoUrl())) {
                        if (!TextUtils.isEmpty(eventObject.data.getVideoUrl())) {
                            mGoods.setVideoUrl(eventObject.data.getVideoUrl());
                            setPlayLayoutVisible(false);
                            if (videoPlayView != null) {
                                ViewFindUtils.setVisibility(view, R.id.goods_detail_goods_video_type_layout, View.VISIBLE);
                                videoPlayView.initPlayer(0);
                                videoPlayView.prepare(mGoods.getVideoUrl());
                            }
                        }
                    }

                    // A new coupon is adopted when there is none yet or it is larger, it has a
                    // positive value and an activity id, and the current click URL is a network
                    // URL. For example, current 5 and new 10 adopts it, while current 10 and new 5
                    // keeps 10.
                    if ((mGoods.getCouponValue() <= 0)
                            || (mGoods.getCouponValue() > 0
                            && mGoods.getCouponValue() < eventObject.data.getCouponValue())) {
                        if (eventObject.data.getCouponValue() > 0
                                && !TextUtils.isEmpty(eventObject.data.getCouponActivityId())) {
                            if (!TextUtils.isEmpty(mGoods.getCoupon_click_url())
                                    && URLUtil.isNetworkUrl(mGoods.getCoupon_click_url())
                            ) {
                                mGoods.setCouponValue(eventObject.data.getCouponValue());
                                mGoods.setCouponCondition(eventObject.data.getCouponCondition());
                                mGoods.setCouponStartTime(eventObject.data.getCouponStartTime());
                                mGoods.setCouponEndTime(eventObject.data.getCouponEndTime());
                                mGoods.setCouponActivityId(eventObject.data.getCouponActivityId());
                                mGoods.setCouponRemainedQty(eventObject.data.getCouponRemainedQty());
                                mGoods.setCouponReceiveQty(eventObject.data.getCouponReceiveQty());
                                mGoods.setCouponUrl(eventObject.data.getCouponUrl());
                                // The click URL is rebuilt with the new activityId as a query
                                // parameter.
                                mGoods.setCoupon_click_url(EasyHttp.url(activity, mGoods.getCoupon_click_url()).param("activityId", eventObject.data.getCouponActivityId()).toString());
                            }
                        }
                    }

                    // Same redraw as onEventMainThread, now reading the merged mGoods.
                    ViewFindUtils.setText(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getItemMarketTypeSpanny(activity, mGoods));
                    ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getPreSaleSpanny(activity, mGoods));
                    ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getActivitySpanny(activity, mGoods));
                    ViewFindUtils.appendFt(goodsDetailGoodsView, R.id.goods_detail_goods_name, mGoods.getGoodsName());
                    ViewFindUtils.setVisible(goodsDetailGoodsView, R.id.goods_detail_activity_desc, (mGoods.getPresale_deposit() > 0 && mGoods.getPresale_discount_fee() > 0) || (mGoods.getActivityType() > 0 && !TextUtils.isEmpty(mGoods.getActivityDesc())));
                    ViewFindUtils.setText(goodsDetailGoodsView, R.id.goods_detail_activity_desc, GoodsUtils.getPreSaleDescSpanny(activity, mGoods));
                    ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_activity_desc, GoodsUtils.getActivityDescSpanny(activity, mGoods));

                    goodsImageBanner.setItems(mGoods.getImg());
                    goodsImageBanner.startLoopWhenMultiple(4000L);
                    GoodsBrowsingHistoryUtils.historyAdd(activity, mGoods);

                    updateGoodsDescriptionInfo();
                    updateGoodsDetailCouponInfo();
                    updateGoodsRecommendInfo(eventObject);

                    // Only this path loads the shop card and the description images, so both wait
                    // for the extra-info reply.
                    updateGoodsShopInfo(eventObject.extra);
                    updateGoodsDetailImageList();
                }
            }
        });
    }

    /**
     * Called once from onCreate, between the invite and shop headers; its body here is empty.
     */
    public void addHeaderPriceTrendView() {

    }

    /**
     * Only a Shop instance is used; any other extra, or null, counts as no shop.
     */
    public void updateGoodsShopInfo(Object extra) {
        Shop updateShop = null;
        if (extra != null && extra instanceof Shop) {
            updateShop = (Shop) extra;
        }
        if (updateShop != null) {
            // Remembered for the shop-open button in onClick.
            goodsShop = updateShop;
            // The child-count check adds the card only once, like the description section.
            if (goodsDetailShopParentView.getChildCount() <= 0) {
                goodsDetailShopParentView.addView(goodsDetailShopView);
            }
            goodsDetailShopView.setVisibility(View.VISIBLE);
            ViewFindUtils.setTextFt(goodsDetailShopName, -1, updateShop.getShopName());
            // A trailing space is appended after the shop-type span.
            ViewFindUtils.setText(goodsDetailShopType, -1, GoodsUtils.getShopTypeSpanny(activity, updateShop).append(" "));
            ViewFindUtils.setImageUrl(goodsDetailShopView, R.id.goods_detail_shop_icon, activity, updateShop.getShopLogo(), R.drawable.image_default);
            // The arguments 1, 2 and 3 pick the scores shown in the dsr, service and ship views.
            ViewFindUtils.setText(goodsDetailShopView, R.id.goods_detail_shop_score_dsr, GoodsShopUtils.getShopScoreDesc(activity, updateShop, 1));
            ViewFindUtils.setText(goodsDetailShopView, R.id.goods_detail_shop_score_service, GoodsShopUtils.getShopScoreDesc(activity, updateShop, 2));
            ViewFindUtils.setText(goodsDetailShopView, R.id.goods_detail_shop_score_ship, GoodsShopUtils.getShopScoreDesc(activity, updateShop, 3));
        }
        // A missing shop, or one without a logo, triggers a fetch whose result re-enters this
        // method; that result is shown but fetched no further, even if it still has no logo.
        if (!goodsShopFetchShowing && (updateShop == null || TextUtils.isEmpty(updateShop.getShopLogo()))) {
            GoodsHttpClient.goodsShopInfo(activity, mGoods.getItemId(), new Consumer<EasyObjectEvent<Shop>>() {
                @Override
                public void accept(EasyObjectEvent<Shop> eventObject) throws Throwable {
                    // On success the data may be null, which simply leaves the shop section
                    // unchanged.
                    if (eventObject.code == 0) {
                        goodsShopFetchShowing = true;
                        updateGoodsShopInfo(eventObject.data);
                        goodsShopFetchShowing = false;
                    }
                }
            });
        }
    }

    /**
     * The image rows are fetched only while the adapter has none, so later extra-info replies do
     * not refetch them.
     */
    public void updateGoodsDetailImageList() {
        if (mGoods != null) {
            if (mAdapter.getList().size() <= 0) {
                GoodsHttpClient.goodsDetailImageList(activity, mGoods.getItemId(), new Consumer<EasyListEvent<JsonObject>>() {
                    @Override
                    public void accept(EasyListEvent<JsonObject> eventList) throws Throwable {
                        // Code 0 shows the title and sets the rows; any other code hides the title
                        // and leaves the rows as they were.
                        if (eventList.code == 0) {
                            goodsDetailPicMarkTitleView.setVisibility(View.VISIBLE);
                            mAdapter.setItems(eventList.list);
                        } else {
                            goodsDetailPicMarkTitleView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 20011, 20012 and 20013 with RESULT_OK retry copy token, open URL and
        // share. Any other pair, including these codes with a different result, goes to
        // SocialUtils.
        if (requestCode == 20011 && resultCode == RESULT_OK) {
            AliMamaUtils.copyTaoToken(activity, mGoods);
        } else if (requestCode == 20012 && resultCode == RESULT_OK) {
            AliMamaUtils.openUrl(activity, mGoods);
        } else if (requestCode == 20013 && resultCode == RESULT_OK) {
            AliMamaUtils.shareGoods(activity, mGoods);
        } else {
            SocialUtils.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Ignored until the goods are loaded. The event is logged before the token is copied.
     */
    public void oncopyTaoTokenClick(View view) {
        if (mGoods != null) {
            AppAgentUtils.onEvent(activity, "GOODS_DETAIIL", "GOODS_DETAIL_COPY_TAOTOKEN");
            AliMamaUtils.copyTaoToken(activity, mGoods);
        }
    }

    /**
     * Shared by the bottom buy button and the coupon's get-coupon button.
     */
    public void onBuyNowClick(View view) {
        if (mGoods != null) {
            AppAgentUtils.onEvent(activity, "GOODS_DETAIIL", "GOODS_DETAIL_BUY_NOW");
            AliMamaUtils.openUrl(activity, mGoods);
        }
    }

    /**
     * Ignored until the goods are loaded. The event is logged before the product is shared.
     */
    public void onShareCommissionClick(View view) {
        if (mGoods != null) {
            AppAgentUtils.onEvent(activity, "GOODS_DETAIIL", "GOODS_DETAIL_SHARE_COMMISSION");
            AliMamaUtils.shareGoods(activity, mGoods);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The ids are distinct, so at most one of these checks matches a view. The video tab shows
        // the player and resumes it.
        if (v.getId() == R.id.goods_detail_goods_video_type_video) {
            AppAgentUtils.onEvent(activity, "GOODS_DETAIIL", "GOODS_DETAIL_VIDEO");
            setPlayLayoutVisible(true);
            if (videoPlayView != null) {
                videoPlayView.onResume();
            }
        }
        // The image tab hides the player and pauses playback, so the video does not keep playing
        // behind the banner.
        if (v.getId() == R.id.goods_detail_goods_video_type_image) {
            AppAgentUtils.onEvent(activity, "GOODS_DETAIIL", "GOODS_DETAIL_IMAGE");
            setPlayLayoutVisible(false);
            if (videoPlayView != null) {
                videoPlayView.onPause();
            }
        }
        // Opens the shop's product list, passing title, shop id, and the shop and goods as JSON in
        // one query string.
        if (v.getId() == R.id.goods_detail_shop_open_btn && goodsShop != null) {
            AppAgentUtils.onEvent(activity, "GOODS_DETAIIL", "GOODS_DETAIL_SHOP_OPEN");
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "themeColor=" + themeColor + "&title=" + goodsShop.getShopName() + "&shopId=" + goodsShop.getShopId() + "&shop=" + GsonUtils.toJson(goodsShop) + "&goods=" + GsonUtils.toJson(mGoods));
        }
        if (v.getId() == R.id.goods_detail_commission_tips) {
            AppAgentUtils.onEvent(activity, "GOODS_DETAIIL", "GOODS_DETAIL_COMMISSION_TIPS");
            // Partner state 21 or more opens the help page with id 1001; any lower state opens the
            // partner apply page on the server URL.
            int partnerState = DaogouPartnerUtils.partnerState(activity);
            if (partnerState >= 21) {
                EasyTypeAction.startAction(activity, "", "url", EasyHttp.url(activity, "/help").param("id", "1001").toString(), "");
            } else {
                EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_apply), "url", EasyPreferences.getServerUrl(activity) + "/daogou/partnerApply");
            }
        }
        if (v.getId() == R.id.goods_detail_bottom_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.goods_detail_coupon_info_get_coupon) {
            onBuyNowClick(v);
        }
        if (v.getId() == R.id.goods_detail_bottom_copy_taokoken) {
            oncopyTaoTokenClick(v);
        }
        if (v.getId() == R.id.goods_detail_bottom_buy) {
            onBuyNowClick(v);
        }
        if (v.getId() == R.id.goods_detail_bottom_share) {
            onShareCommissionClick(v);
        }
    }

    /**
     * Shows or hides the player layout and selects exactly one of the video and image tabs to
     * match.
     */
    public void setPlayLayoutVisible(boolean play) {
        if (play) {
            ViewFindUtils.setVisibility(goodsDetailGoodsView, R.id.goods_detail_goods_video_play_layout, View.VISIBLE);
            ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_video).setSelected(true);
            ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_image).setSelected(false);
        } else {
            ViewFindUtils.setVisibility(goodsDetailGoodsView, R.id.goods_detail_goods_video_play_layout, View.GONE);
            ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_video).setSelected(false);
            ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_image).setSelected(true);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Copies the product name. The toast shows only when the callback reports count 1 and
        // non-empty content.
        if (v.getId() == R.id.goods_detail_goods_name && mGoods != null) {
            AppAgentUtils.onEvent(activity, "GOODS_DETAIIL", "GOODS_DETAIL_COPY_GOODS_NAME");
            ClipboardUtils.copyToClipboard(activity, mGoods.getGoodsName(), new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int count, CharSequence content) {
                    if (count == 1 && !TextUtils.isEmpty(content)) {
                        ToastUtils.show(activity, R.string.goods_detail_copy_name_success);
                    }
                }
            });
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
        // Copies the description as stored in mGoods, not the HTML-rendered text.
        if (v.getId() == R.id.goods_detail_description && mGoods != null) {
            AppAgentUtils.onEvent(activity, "GOODS_DETAIIL", "GOODS_DETAIL_DESCRIPTION_CLICK");
            ClipboardUtils.copyToClipboard(activity, mGoods.getDescription(), new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int count, CharSequence content) {
                    if (count == 1 && !TextUtils.isEmpty(content)) {
                        ToastUtils.show(activity, R.string.goods_detail_copy_description_success);
                    }
                }
            });
            return true;
        }
        // Any other view returns false, so its normal long-click handling continues.
        return false;
    }
}
