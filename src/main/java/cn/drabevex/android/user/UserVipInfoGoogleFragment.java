/*
 * Shows a membership purchase screen built on the Play Billing library. onViewCreated reads the
 * arguments, binds the views and builds two lists. onInitData loads in-app product details and
 * preloads a reward ad, and onRefresh logs the user in again and rechecks owned purchases. Product
 * cards in mAdapter1 share selectPosition with the fragment, so picking a card rebinds the grid
 * and rewrites the benefits list, the heading and the buy button text. All billing results arrive
 * through one GBillingListener on the GBillingManager singleton, and purchased items are
 * acknowledged or consumed, reported to the server, then followed by onRefresh.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.adplus.AdPlusHttpClient;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.R;
import cn.drabevex.android.pay.gbilling.GBillingHttpClient;
import cn.drabevex.android.pay.gbilling.GBillingListener;
import cn.drabevex.android.pay.gbilling.GBillingManager;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.share.ShareUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.DeviceUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * google支付会员信息
 *
 */
public class UserVipInfoGoogleFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Set once a product details failure has started a second query; nothing in this class clears
     * it, so failures retry at most once per instance.
     */
    protected boolean retryFlag;

    private TitleBar mTitleBar;
    private RefreshLayout mRefreshLayout;

    private LinearLayout userMineUserInfoLayout;
    private ImageView userMineAvatarImageView;
    private TextView userMineNickNameTextView;
    private TextView userMineUserTypeTextView;
    private TextView userMineUserIdTextView;
    private TextView userMineExpireAtTextView;

    private TextView vipGoodsTypeName;
    private RecyclerView mRecyclerView1;
    /**
     * Product cards; binding the selected card also fills mAdapter2, vipGoodsTypeName and the buy
     * button.
     */
    private CommonAdapter<ProductDetails> mAdapter1;
    private RecyclerView mRecyclerView2;
    /**
     * Benefit rows as JsonObjects with title, desc, icon and color keys, rebuilt from the selected
     * product's description.
     */
    private CommonAdapter<JsonObject> mAdapter2;
    /**
     * Agreement toggle; its selected state is the accepted flag that the buy click checks.
     */
    private ImageView mRadioImageView;

    /**
     * Argument string; any value other than "0" makes the preload in onInitData pass true as
     * loadRewardAd's cache flag. It defaults to "1".
     */
    protected String cacheOnly;
    /**
     * Exchange switch; "0" hides the ad and feedback exchange entries and skips the reward ad
     * preload.
     */
    protected String canExchangeVip;
    protected String from;
    /**
     * Sent as payGoodsType to the order list and usage list URLs; it is empty by default.
     */
    protected String goodsType;
    /**
     * Index into mAdapter1 of the highlighted product; set to the last product after loading and
     * by card taps, and read by buyNow.
     */
    protected int selectPosition;

    /**
     * Created in onInitData, and again on the exchange tap if it is still null there.
     */
    protected AdPlus adPlus;
    protected String template;
    /**
     * Hex stroke color for product cards, parsed with Color.parseColor on every bind, so it must
     * be a valid color string such as the default #E0E0E0.
     */
    protected String normalStrokeColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_vip_info_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each argument falls back to a default when it is absent; canExchangeVip falls back to
        // the user_vip_exchange_enable config value.
        cacheOnly = BundleUtils.getExtra(getArguments(), "cacheOnly", "1");
        canExchangeVip = BundleUtils.getExtra(getArguments(), "canExchangeVip", ConfigUtils.getConfig(activity, "user_vip_exchange_enable"));
        from = BundleUtils.getExtra(getArguments(), "from", "");
        goodsType = BundleUtils.getExtra(getArguments(), "goodsType", "");
        template = BundleUtils.getExtra(getArguments(), "template", "");
        normalStrokeColor = BundleUtils.getExtra(getArguments(), "normalStrokeColor", "#E0E0E0");

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mTitleBar.setTitle(R.string.user_vip_title);

        userMineUserInfoLayout = ViewFindUtils.findView(view, R.id.user_vip_user_info);
        userMineAvatarImageView = ViewFindUtils.findView(view, R.id.user_vip_avatar);
        userMineNickNameTextView = ViewFindUtils.findView(view, R.id.user_vip_nick_name);
        userMineUserTypeTextView = ViewFindUtils.findView(view, R.id.user_vip_user_type);
        userMineUserIdTextView = ViewFindUtils.findView(view, R.id.user_vip_user_id);
        userMineExpireAtTextView = ViewFindUtils.findView(view, R.id.user_vip_expireat);

        vipGoodsTypeName = ViewFindUtils.findView(view, R.id.user_vip_goods_type_name);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);

        // Binds one product card and, for the selected card, the shared views outside the grid.
        mAdapter1 = new CommonAdapter<ProductDetails>(activity, R.layout.user_vip_recyclerview1_item) {
            @Override
            public void convert(ViewHolder holder, ProductDetails item, int position) {
                // Colors are parsed from the theme strings on every bind, so each one must be a
                // valid color string.
                holder.setTextColor(R.id.user_vip_recyclerview1_item_goods_name, Color.parseColor(viewTextColor));
                holder.setTextColor(R.id.user_vip_recyclerview1_item_original_price, Color.parseColor(viewTextSecondColor));
                // show the title without the parenthesized suffix
                String titleName = item.getTitle();
                // Example: for "Monthly (App)" the index is 8, so titleName becomes "Monthly "
                // with its trailing space; a title without "(" stays whole.
                if (item.getTitle().contains("(")) {
                    int index = item.getTitle().indexOf("(");
                    titleName = item.getTitle().substring(0, index);
                }
                holder.setTextFt(R.id.user_vip_recyclerview1_item_goods_name, titleName);
                // The sale price is empty when getOneTimePurchaseOfferDetails returns null.
                holder.setTextFt(R.id.user_vip_recyclerview1_item_sale_price, item.getOneTimePurchaseOfferDetails() == null ? "" : item.getOneTimePurchaseOfferDetails().getFormattedPrice());
                // The original price is always cleared, so the strike-through paint set next
                // styles an empty view.
                holder.setTextFt(R.id.user_vip_recyclerview1_item_original_price, "");
                TextView originalPriceTextView = holder.getView(R.id.user_vip_recyclerview1_item_original_price);
                originalPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // Only the card at selectPosition is marked selected, so the state-aware
                // background below can draw it differently from the others.
                holder.setSelected(R.id.user_vip_recyclerview1_item_layout, selectPosition == position);
                holder.setBackground(R.id.user_vip_recyclerview1_item_layout, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(viewBackground), Color.parseColor(viewBackground), Color.parseColor(viewBackground), 0, DimenUtils.dp2px(activity, 2), Color.parseColor(normalStrokeColor), Color.parseColor(buttonColor), Color.parseColor(buttonColor), 0, DimenUtils.dp2px(activity, 5), DimenUtils.dp2px(activity, 5), DimenUtils.dp2px(activity, 5), DimenUtils.dp2px(activity, 5)));
                // Only the selected card feeds the shared views, and only when it has a
                // description; otherwise mAdapter2, the heading and the button keep what they
                // showed before.
                if (selectPosition == position) {
                    if (!TextUtils.isEmpty(item.getDescription())) {
                        String plainDescription = item.getDescription();
                        // The whole description becomes one benefit row with an empty desc, icon
                        // and color, so mAdapter2 shows a single line of plain text.
                        List<JsonObject> descriptionDatas = new ArrayList<>();
                        JsonObject jsonObject1 = new JsonObject();
                        jsonObject1.addProperty("title", plainDescription);
                        jsonObject1.addProperty("desc", "");
                        jsonObject1.addProperty("icon", "");
                        jsonObject1.addProperty("color", "");
                        descriptionDatas.add(jsonObject1);
                        mAdapter2.setItems(descriptionDatas);
                        // The heading is the trimmed title, a space and the privileges string.
                        vipGoodsTypeName.setText(new Spanny().append(titleName).append(" ").append(getString(R.string.user_vip_tequan)));

                        // The button label is the buy string followed by the formatted price in
                        // parentheses; for a price of "US$4.99" it ends in "(US$4.99)".
                        ViewFindUtils.setText(view, R.id.user_vip_buy_now, getString(R.string.user_vip_buy_now) + "(" + item.getOneTimePurchaseOfferDetails().getFormattedPrice() + ")");
                    }
                }
                // A tap moves selectPosition and rebinds every card, which runs the block above
                // for the new selection and refreshes the benefits, the heading and the button.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectPosition = position;
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mRecyclerView1 = ViewFindUtils.findView(view, R.id.user_vip_recyclerview1);
        // Three cards per row; nested scrolling is turned off so the grid scrolls with the outer
        // layout.
        mRecyclerView1.setLayoutManager(new GridLayoutManager(activity, 3));
        mRecyclerView1.setNestedScrollingEnabled(false);
        mRecyclerView1.setAdapter(mAdapter1);

        // Binds one benefit row from its JsonObject keys.
        mAdapter2 = new CommonAdapter<JsonObject>(activity, R.layout.user_vip_recyclerview2_item) {
            @Override
            public void convert(ViewHolder holder, JsonObject item, int position) {
                holder.setTextColor(R.id.user_vip_recyclerview2_item_title, Color.parseColor(viewTextColor));
                holder.setTextColor(R.id.user_vip_recyclerview2_item_desc, Color.parseColor(viewTextSecondColor));
                holder.setTextFt(R.id.user_vip_recyclerview2_item_title, GsonUtils.get(item, "title", ""));
                holder.setTextFt(R.id.user_vip_recyclerview2_item_desc, GsonUtils.get(item, "desc", ""));
                String color = GsonUtils.get(item, "color", "");
                // A color overrides the title color only when it starts with "#"; an empty value
                // keeps viewTextColor and is never parsed.
                if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
                    holder.setTextColor(R.id.user_vip_recyclerview2_item_title, Color.parseColor(color));
                }
                // An empty icon URL is passed along with icon_vip_tip as the default drawable.
                holder.setImageUrl(R.id.user_vip_recyclerview2_item_icon, activity, GsonUtils.get(item, "icon", ""), R.drawable.icon_vip_tip);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap shows the desc text; rows built from a product description have an
                        // empty desc.
                        ToastUtils.show(activity, GsonUtils.get(item, "desc", ""));
                    }
                });
            }
        };
        mRecyclerView2 = ViewFindUtils.findView(view, R.id.user_vip_recyclerview2);
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView2.setNestedScrollingEnabled(false);
        mRecyclerView2.setAdapter(mAdapter2);

        ViewFindUtils.setOnClickListener(view, R.id.user_vip_user_info, this);

        ViewFindUtils.setOnClickListener(view, R.id.user_vip_code_exchange, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_order_list, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_combo_times_reduce_list, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_tips, this);
        mRadioImageView = ViewFindUtils.findView(view, R.id.user_vip_agreement_radio);
        // The agreement row starts hidden, and the buy click demands the toggle only while this
        // row is visible.
        ViewFindUtils.setVisible(view, R.id.user_vip_agreement_layout, false);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_agreement_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_agreement, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_buy_now_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_buy_now, this);
        // Pill-shaped buy button with 25dp corners; two of its state colors are buttonColor
        // blended 5% toward black, which gives a slightly darker shade.
        ViewFindUtils.setBackground(view, R.id.user_vip_buy_now, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(buttonColor), ColorUtils.blendARGB(Color.parseColor(buttonColor), Color.BLACK, 0.05f), ColorUtils.blendARGB(Color.parseColor(buttonColor), Color.BLACK, 0.05f), Color.parseColor("#939393"), 0, 0, 0, 0, 0, DimenUtils.dp2px(activity, 25), DimenUtils.dp2px(activity, 25), DimenUtils.dp2px(activity, 25), DimenUtils.dp2px(activity, 25)));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_adplus_exchange, this);
        // The exchange entries show unless canExchangeVip equals "0" exactly, so a null or empty
        // value keeps them visible.
        ViewFindUtils.setVisible(view, R.id.user_vip_adplus_exchange, !TextUtils.equals(canExchangeVip, "0"));
        // On devices where isHuaweiDevice is true, the ad exchange entry is also hidden when no
        // reward unit id is configured for this template.
        if (DeviceUtils.isHuaweiDevice(activity)) {
            if (TextUtils.isEmpty(AdPlusUtils.getUnitId(activity, template, "huawei", "reward_id"))) {
                ViewFindUtils.setVisible(view, R.id.user_vip_adplus_exchange, false);
            }
        }
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_feedback_exchange, this);
        ViewFindUtils.setVisible(view, R.id.user_vip_feedback_exchange, !TextUtils.equals(canExchangeVip, "0"));
        // The code exchange entry is always visible, whatever canExchangeVip holds.
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_code_exchange, this);
        ViewFindUtils.setVisible(view, R.id.user_vip_code_exchange, true);
        // Each contact entry shows only when its config value is non-empty; the phone entry is
        // also hidden on the channel that ChannelUtils.isChannelGoogle reports.
        ViewFindUtils.setVisible(view, R.id.user_vip_info_phone, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "phone_number")) && !ChannelUtils.isChannelGoogle(activity));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_info_phone, this);
        ViewFindUtils.setVisible(view, R.id.user_vip_info_weixin, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "weixin_name")));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_info_weixin, this);
        ViewFindUtils.setVisible(view, R.id.user_vip_info_weibo, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "weibo_name")));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_info_weibo, this);
        ViewFindUtils.setVisible(view, R.id.user_vip_info_qq_group, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "qq_group_number")));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_info_qq_group, this);

        // Theme backgrounds with a 5dp radius and theme text colors go on the static sections;
        // product and benefit rows style themselves in their adapters.
        setViewBackground(true, DimenUtils.dp2px(activity, 5), R.id.user_vip_user_info, R.id.user_vip_recyclerview1_layout, R.id.user_vip_recyclerview2_layout, R.id.user_vip_adplus_exchange, R.id.user_vip_feedback_exchange, R.id.user_vip_code_exchange, R.id.user_vip_order_list, R.id.user_vip_combo_times_reduce_list);
        setViewTextColor(R.id.user_vip_nick_name, R.id.user_vip_expireat, R.id.user_vip_goods_type_name, R.id.user_vip_adplus_exchange_title, R.id.user_vip_feedback_exchange_title, R.id.user_vip_code_exchange_title, R.id.user_vip_order_list, R.id.user_vip_combo_times_reduce_list);
        setViewTextSecondColor(R.id.user_vip_adplus_exchange_tips, R.id.user_vip_feedback_exchange_tips, R.id.user_vip_code_exchange_tips);

        // Fills the header from the cached user before any network call.
        refreshUserInfo();
    }

    @Override
    public void onInitData() {
        // When offline, hasInit is left false and setup stops before any billing client or ad is
        // created.
        if (!NetworkUtils.isConnected(activity)) {
            hasInit = false;
            return;
        }

        // Product ids come from config as one semicolon-separated string, so "a;b;c" queries three
        // ids; an empty value hides the product, benefit and buy sections instead.
        String productids = ConfigUtils.getConfig(activity, "pay_gbilling_productids");
        if (!TextUtils.isEmpty(productids)) {
            // The listener is set before createClient and the first query because every result
            // handled below arrives through it.
            GBillingManager.getInstance().setGBillingListener(new GBillingListener() {

                @Override
                public void onProductDetailsSuccess(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                    // Each callback first stops the refresh spinner, whatever the outcome.
                    mRefreshLayout.setRefreshing(false);

                    if (productDetailsList != null && productDetailsList.size() > 0) {
                        // The view changes run on the Android main thread through observeOn;
                        // subscribeOn(Schedulers.io()) only moves the emission of the dummy item.
                        Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Throwable {
                                ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview1_layout, true);
                                ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview2_layout, true);
                                ViewFindUtils.setVisible(view, R.id.user_vip_buy_now_layout, true);
                                // The last product starts selected, so three products give
                                // selectPosition 2; it is set before setItems so the first bind
                                // already highlights that card.
                                selectPosition = productDetailsList.size() - 1;
                                mAdapter1.setItems(productDetailsList);
                            }
                        });

                        // Once products are shown, owned in-app purchases are queried so
                        // unfinished ones get completed.
                        GBillingManager.getInstance().queryPurchasesAsync(BillingClient.ProductType.INAPP);
                    } else {
                        Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Throwable {
                                // An empty product list hides the same sections as a failure does.
                                ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview1_layout, false);
                                ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview2_layout, false);
                                ViewFindUtils.setVisible(view, R.id.user_vip_buy_now_layout, false);
                            }
                        });
                    }
                }

                @Override
                public void onProductDetailsFailed(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                    mRefreshLayout.setRefreshing(false);
                    // On failure the product, benefit and buy sections are hidden on the main
                    // thread.
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview1_layout, false);
                            ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview2_layout, false);
                            ViewFindUtils.setVisible(view, R.id.user_vip_buy_now_layout, false);
                        }
                    });
                    // The same ids are queried one more time; a second failure only hides the
                    // sections.
                    if (!retryFlag) {
                        retryFlag = true;
                        GBillingManager.getInstance().queryProductDetailsAsync(BillingClient.ProductType.INAPP, productids.split(";"));
                    }
                }

                @Override
                public void onQueryPurchasesSuccess(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
                    mRefreshLayout.setRefreshing(false);
                    // Each purchased item is finished by its first product id: an id containing
                    // "acknowledge", such as "vip_acknowledge", is acknowledged, and any other id
                    // is consumed so it can be bought again. Purchases in any other state show the
                    // pending notice.
                    for (Purchase p : purchasesList) {
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (p.getProducts().get(0).contains("acknowledge")) {
                                GBillingManager.getInstance().purchaseAcknowledgeAsync(p);
                            } else {
                                GBillingManager.getInstance().purchaseConsumeAsync(p);
                            }
                            // With several purchases, the pending notice ends in whichever state
                            // the last update to run sets; an empty list leaves it unchanged.
                            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    ViewFindUtils.setVisible(view, R.id.user_vip_order_pending, false);
                                }
                            });
                        } else {
                            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    ViewFindUtils.setVisible(view, R.id.user_vip_order_pending, true);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onQueryPurchaseHistoryRecordsSuccess(@NonNull BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordsList) {
                    // History results only stop the spinner.
                    mRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onPurchasesSuccess(@NonNull BillingResult billingResult, List<Purchase> purchasesList) {
                    mRefreshLayout.setRefreshing(false);
                    for (Purchase p : purchasesList) {
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (p.getProducts().get(0).contains("acknowledge")) {
                                GBillingManager.getInstance().purchaseAcknowledgeAsync(p);
                            } else {
                                GBillingManager.getInstance().purchaseConsumeAsync(p);
                            }
                            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    ViewFindUtils.setVisible(view, R.id.user_vip_order_pending, false);
                                }
                            });
                        } else {
                            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    ViewFindUtils.setVisible(view, R.id.user_vip_order_pending, true);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onPurchaseAcknowledgeSuccess(@NonNull BillingResult billingResult, Purchase purchase) {
                    mRefreshLayout.setRefreshing(false);
                    GBillingHttpClient.gBillingReward(activity, purchase.getProducts().get(0), purchase, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject object) throws Throwable {
                            onRefresh();
                        }
                    });
                }

                @Override
                public void onPurchaseConsumeSuccess(@NonNull BillingResult billingResult, Purchase purchase) {
                    mRefreshLayout.setRefreshing(false);
                    GBillingHttpClient.gBillingReward(activity, purchase.getProducts().get(0), purchase, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject object) throws Throwable {
                            onRefresh();
                        }
                    });
                }

                @Override
                public void onFailed(String errorMessage) {
                    mRefreshLayout.setRefreshing(false);
                    ToastUtils.show(activity, errorMessage);
                }
            }).createClient(activity).queryProductDetailsAsync(BillingClient.ProductType.INAPP, productids.split(";"));
        } else {
            ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview1_layout, false);
            ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview2_layout, false);
            ViewFindUtils.setVisible(view, R.id.user_vip_buy_now_layout, false);
        }

        // adPlus is created even when the preload below is skipped, so the exchange tap can reuse
        // it.
        adPlus = new AdPlus();
        UserBase userBase = UserBaseUtils.getCurUser(activity);
        // There is no preload without a current user or when exchange is switched off.
        if (userBase == null) {
            return;
        }
        if (TextUtils.equals(canExchangeVip, "0")) {
            return;
        }
        // Preloads a reward ad. Load failures are only logged, and a granted reward is reported
        // through AdPlusHttpClient, which shows any message the server returns.
        adPlus.loadRewardAd(activity, "no_ad", 100, !TextUtils.equals(cacheOnly, "0"), template, new AdPlus.AdPlusListener() {
            @Override
            public void onAdFailed(String style, int errorCode, String errorMessage) {
                LogUtils.e("onAdFailed " + style + " " + errorCode + " " + errorMessage);
            }

            @Override
            public void onAdLoaded(String style) {
                LogUtils.e("onAdLoaded " + style);
            }

            @Override
            public void onReward(String style, String rewardId, float rewardCount) {
                AdPlusHttpClient.reward(activity, style, rewardId, rewardCount, new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        if (jsonObject != null && jsonObject.has("message")) {
                            ToastUtils.show(activity, GsonUtils.get(jsonObject, "message", ""));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard skips the refresh when the view has not been built. Showing the spinner first
        // makes the one-second purchase check in onRefresh wait for tokenLogin to answer.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the spinner when the screen leaves the foreground.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Fills the header in one of three layouts. A VIP gets an id and an expiry, a signed-in
     * non-VIP gets the id and expiry cleared, and with no user the default name is centered while
     * the type badge and expiry are hidden.
     */
    public void refreshUserInfo() {
        UserBase userBase = UserBaseUtils.getCurUser(activity, false);
        if (userBase != null && UserBaseUtils.isVip(userBase)) {
            ViewFindUtils.setImageUrl(userMineAvatarImageView, -1, activity, userBase.getAvatar(), R.drawable.avatar_default, true);

            userMineUserInfoLayout.setGravity(Gravity.NO_GRAVITY);

            ViewFindUtils.setText(userMineNickNameTextView, -1, userBase.getNickName());

            userMineUserTypeTextView.setVisibility(View.VISIBLE);
            userMineUserTypeTextView.setBackgroundResource(UserBaseUtils.getUserTypeDrawableId(activity, userBase));
            ViewFindUtils.setText(userMineUserTypeTextView, -1, UserBaseUtils.getUserTypeStringId(activity, userBase));

            ViewFindUtils.setText(userMineUserIdTextView, -1, "ID: " + userBase.getUserId());

            // Users for whom isVip21 is true see the forever string in place of the expiry value.
            String vipExpireAtString = UserBaseUtils.isVip21(userBase) ? getString(R.string.user_vip_forever) : userBase.getVipExpireAt();
            ViewFindUtils.setText(userMineExpireAtTextView, -1, getString(R.string.user_vip_expireat) + "：" + vipExpireAtString);

            userMineExpireAtTextView.setVisibility(View.VISIBLE);
        } else if (userBase != null) {
            ViewFindUtils.setImageUrl(userMineAvatarImageView, -1, activity, userBase.getAvatar(), R.drawable.avatar_default, true);

            userMineUserInfoLayout.setGravity(Gravity.NO_GRAVITY);

            ViewFindUtils.setText(userMineNickNameTextView, -1, userBase.getNickName());

            userMineUserTypeTextView.setVisibility(View.VISIBLE);
            userMineUserTypeTextView.setBackgroundResource(UserBaseUtils.getUserTypeDrawableId(activity, userBase));
            ViewFindUtils.setText(userMineUserTypeTextView, -1, UserBaseUtils.getUserTypeStringId(activity, userBase));

            ViewFindUtils.setText(userMineUserIdTextView, -1, "");

            ViewFindUtils.setText(userMineExpireAtTextView, -1, "");

            userMineExpireAtTextView.setVisibility(View.VISIBLE);
        } else {
            // With no user the avatar gets an empty URL and the default drawable.
            ViewFindUtils.setImageUrl(userMineAvatarImageView, -1, activity, "", R.drawable.avatar_default, true);

            userMineUserInfoLayout.setGravity(Gravity.CENTER_VERTICAL);

            ViewFindUtils.setText(userMineNickNameTextView, -1, R.string.user_type_0);

            userMineUserTypeTextView.setVisibility(View.GONE);
            userMineUserTypeTextView.setBackgroundResource(R.drawable.user_type_10);
            ViewFindUtils.setText(userMineUserTypeTextView, -1, "");

            ViewFindUtils.setText(userMineExpireAtTextView, -1, "");

            userMineExpireAtTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on pull-to-refresh, on resume, after a reward response and after a matching activity
     * result.
     */
    @Override
    public void onRefresh() {
        // Returns early once the activity is destroyed, since every step below touches its views.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // tokenLogin reloads the user; its response stops the spinner and redraws the header.
        UserBaseHttpClient.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                mRefreshLayout.setRefreshing(false);
                refreshUserInfo();
            }
        });

        // One second later, owned purchases are queried only if the spinner is off, meaning
        // tokenLogin has already answered or the spinner was never shown; otherwise this pass
        // skips the query.
        Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long time) throws Throwable {
                if (!mRefreshLayout.isRefreshing()) {
                    GBillingManager.getInstance().queryPurchasesAsync(BillingClient.ProductType.INAPP);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Quick repeat taps are dropped before any branch runs.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // The branches are separate ifs on distinct ids, so only one runs for a given view;
        // entries that need an account return silently when there is no current user.
        if (v.getId() == R.id.user_vip_user_info) {
            if (UserBaseUtils.getCurUser(activity) == null) {
                return;
            }
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_MINE_USER_INFO");
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserBaseInfoActivity");
        }

        if (v.getId() == R.id.user_vip_adplus_exchange) {
            if (UserBaseUtils.getCurUser(activity) == null) {
                return;
            }
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_ADPLUS_EXCHANGE");
            if (adPlus == null) {
                adPlus = new AdPlus();
            }
            // Unlike the preload, this passes false as the cache flag and shows load failures as a
            // toast.
            adPlus.loadRewardAd(activity, "no_ad", 100, false, template, new AdPlus.AdPlusListener() {
                @Override
                public void onAdFailed(String style, int errorCode, String errorMessage) {
                    ToastUtils.show(activity, errorMessage);
                }

                @Override
                public void onAdLoaded(String style) {
                    LogUtils.e("onAdLoaded " + style);
                }

                @Override
                public void onReward(String style, String rewardId, float rewardCount) {
                    AdPlusHttpClient.reward(activity, style, rewardId, rewardCount, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Throwable {
                            if (jsonObject != null && jsonObject.has("message")) {
                                ToastUtils.show(activity, GsonUtils.get(jsonObject, "message", ""));
                            }
                        }
                    });
                }
            });
        }

        if (v.getId() == R.id.user_vip_feedback_exchange) {
            if (UserBaseUtils.getCurUser(activity) == null) {
                return;
            }
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_FEEDBACK_EXCHANGE");
            // The feedback screen gets a query-style argument string with its source, tag and
            // title.
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_vip_activity&tag=" + getString(R.string.user_type_20) + "&title=" + getString(R.string.user_vip_feedback_exchange));
        }

        if (v.getId() == R.id.user_vip_code_exchange) {
            if (UserBaseUtils.getCurUser(activity) == null) {
                return;
            }
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_CODE_EXCHANGE");
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserVipCodeUseActivity", "");
        }

        if (v.getId() == R.id.user_vip_order_list) {
            if (UserBaseUtils.getCurUser(activity) == null) {
                return;
            }
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_ORDER_LIST");
            // When goodsType is empty, payGoodsType is sent with an empty value.
            EasyTypeAction.startAction(activity, "", "url", EasyPreferences.getServerUrl(activity) + "/user/vipUserOrderList?channel=google&payGoodsType=" + goodsType);
        }

        if (v.getId() == R.id.user_vip_combo_times_reduce_list) {
            if (UserBaseUtils.getCurUser(activity) == null) {
                return;
            }
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_COMBO_TIMES_REDUCE_LIST");
            EasyTypeAction.startAction(activity, "", "url", EasyPreferences.getServerUrl(activity) + "/user/userComboTimesReduceList?payGoodsType=" + goodsType);
        }

        if (v.getId() == R.id.user_vip_tips) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_TIPS");
            EasyTypeAction.startAction(activity, "", "url", EasyPreferences.getServerUrl(activity) + "/help?id=1005", "");
        }

        if (v.getId() == R.id.user_vip_info_phone) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_INFO_PHONE");
            EasyTypeAction.startAction(activity, "", "action", "tel:" + ConfigUtils.getConfig(activity, "phone_number"));
        }

        if (v.getId() == R.id.user_vip_info_weixin) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_INFO_WEIXIN");
            String weixin = ConfigUtils.getConfig(activity, "weixin_name");
            // The configured name is copied first. The app is opened only when the copy reports
            // status 1 with non-empty text, and the toast depends on whether opening it worked.
            ClipboardUtils.copyToClipboard(activity, weixin, new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int status, CharSequence text) {
                    if (status == 1 && !TextUtils.isEmpty(text)) {
                        if (ShareUtils.openWeixin(activity, weixin)) {
                            ToastUtils.show(activity, R.string.tips_weixin_copyed);
                        } else {
                            ToastUtils.show(activity, R.string.social_weixin_not_install);
                        }
                    }
                }
            });
        }
        if (v.getId() == R.id.user_vip_info_weibo) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_INFO_WEIBO");
            // A false result shows the not-installed toast.
            if (!ShareUtils.openWeiboProfileInfo(activity, null)) {
                ToastUtils.show(activity, R.string.social_weibo_not_install);
            }
        }
        if (v.getId() == R.id.user_vip_info_qq_group) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_INFO_QQ_GROUP");
            if (!ShareUtils.openQQGroupCard(activity, null)) {
                ToastUtils.show(activity, R.string.social_qq_not_install);
            }
        }
        if (v.getId() == R.id.user_vip_agreement_layout) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_AGREEMENT_RADIO_CLICK");
            // Toggles the accepted state that the buy click checks.
            mRadioImageView.setSelected(!mRadioImageView.isSelected());
        }
        if (v.getId() == R.id.user_vip_agreement) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_AGREEMENT");
            // Opens the configured agreement URL built by EasyHttp.url, titled with the agreement
            // string and passing the package name.
            EasyTypeAction.startAction(activity, getString(R.string.user_vip_agreement),
                    "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_agreement_vip")).toString(), "pkgname=" + activity.getPackageName());
        }

        if (v.getId() == R.id.user_vip_buy_now) {
            if (UserBaseUtils.getCurUser(activity) == null) {
                return;
            }
            // The toggle blocks buying only when the agreement row exists and is visible;
            // onViewCreated hides that row, so the check passes as this class leaves it.
            if (!mRadioImageView.isSelected() && ViewFindUtils.getView(view, R.id.user_vip_agreement_layout) != null && ViewFindUtils.getVisibility(view, R.id.user_vip_agreement_layout) == View.VISIBLE) {
                // The dialog's button only dismisses it, and the purchase is not started.
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.dialog_notice)
                        .content(R.string.user_vip_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        })
                        .show(activity);
                return;
            }
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_BUY_NOW");
            buyNow();
        }
    }

    /**
     * Starts the billing flow for the product at selectPosition. It relies on mAdapter1 holding
     * products, and the buy section is shown only after products load.
     */
    public void buyNow() {
        GBillingManager.getInstance().launchBillingFlow(activity, mAdapter1.getItem(selectPosition));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 20081 with RESULT_OK triggers a refresh; every other result is
        // ignored.
        if (requestCode == 20081 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the singleton's billing connection; onInitData creates a client again on the next
        // init.
        GBillingManager.getInstance().endConnection();
    }
}
