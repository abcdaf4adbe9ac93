/*
 * Shows the membership screen: the current user's profile and status, a grid of purchasable goods,
 * and a second grid listing the perks of the selected goods. Each resume shows the refresh spinner
 * and runs onRefresh, which does a token login and then refreshUserInfo redraws the header.
 * onInitData loads the goods list into the two adapters and preloads an ad without showing it.
 * Clicks start the ad-reward exchange, feedback, web pages or buyNow. buyNow creates an order and
 * opens the payment screen for result code 20081, and onActivityResult refreshes again when that
 * screen returns RESULT_OK.
 */
package cn.drabevex.adplus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseInfoActivity;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.android.user.UserVipHttpClient;
import cn.drabevex.android.util.PriceUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFinder;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.helper.ClickHelper;
import com.dalviria.easyandroid.helper.LogHelper;
import com.dalviria.easyandroid.helper.MetaDataHelper;
import com.dalviria.easyandroid.helper.NetworkHelper;
import com.dalviria.easyandroid.helper.PreferencesHelper;
import com.dalviria.easyandroid.helper.ToastHelper;
import com.dalviria.easyandroid.helper.image.ImageHelper;
import com.dalviria.easyandroid.helper.json.JsonHelper;
import com.dalviria.easyandroid.helper.state.ActivityStateHelper;
import com.dalviria.easyandroid.helper.text.TextBuilder;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class AdPlusActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Goods category from the intent, empty by default; sent with the goods-list and order
     * requests and appended to the two record-page addresses.
     */
    private String goodsType;
    /**
     * Intent flag, "1" by default; the ad preload in onInitData passes true for its cache argument
     * unless this is exactly "0".
     */
    private String cacheOnly;
    private String from;
    /**
     * "0" hides the exchange, feedback and good-review entries; when the intent lacks it, the
     * manifest meta-data value user_vip_exchange_enable is used.
     */
    private String canExchangeVip;
    private String template;
    /**
     * Ad loader created in onInitData and reused by the exchange click, which creates one itself
     * only if onInitData never did.
     */
    private AdLoader dialog;

    private TitleBar titleBar;
    private LinearLayout userInfoLayout;
    private ImageView avatar;
    private TextView nickName;
    private TextView userTypeView;
    private TextView expireAtView;
    private RefreshLayout refreshLayout;
    /**
     * Position of the selected goods card in adapter1; buyNow reads the goods to order from this
     * index.
     */
    private int selectedIndex;
    private RecyclerView recyclerView1;
    private CommonAdapter<JsonObject> adapter1;
    private RecyclerView recyclerView2;
    private CommonAdapter<JsonObject> adapter2;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Each extra falls back to a default only when the key is absent; an extra that is present
        // but null stays null.
        cacheOnly = getIntent().hasExtra("cacheOnly") ? getIntent().getStringExtra("cacheOnly") : "1";
        from = getIntent().hasExtra("from") ? getIntent().getStringExtra("from") : "";
        canExchangeVip = getIntent().hasExtra("canExchangeVip") ? getIntent().getStringExtra("canExchangeVip") : MetaDataHelper.getString(this, "user_vip_exchange_enable");
        goodsType = getIntent().hasExtra("goodsType") ? getIntent().getStringExtra("goodsType") : "";
        template = getIntent().hasExtra("template") ? getIntent().getStringExtra("template") : "";
        setContentView(R.layout.ad_plus_activity);

        titleBar = (TitleBar) ViewFinder.find(this, R.id.titlebar);
        titleBar.setLeftAction(new TitleBar.BackAction(this));
        titleBar.setTitle(R.string.user_vip_title);

        userInfoLayout = (LinearLayout) ViewFinder.find(this, R.id.ad_plus_user_info);
        avatar = (ImageView) ViewFinder.find(this, R.id.ad_plus_avatar);
        nickName = (TextView) ViewFinder.find(this, R.id.ad_plus_nick_name);
        userTypeView = (TextView) ViewFinder.find(this, R.id.ad_plus_user_type);
        expireAtView = (TextView) ViewFinder.find(this, R.id.ad_plus_expireat);

        refreshLayout = (RefreshLayout) ViewFinder.find(this, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // Goods cards: the card at selectedIndex is drawn selected, and binding it copies its
        // "content" array into adapter2. The perk grid therefore follows whichever card was
        // selected most recently.
        adapter1 = new CommonAdapter<JsonObject>(this, R.layout.user_vip_recyclerview1_item) {

            @Override
            public void convert(ViewHolder holder, JsonObject t, int position) {
                holder.setText(R.id.user_vip_recyclerview1_item_goods_name, JsonHelper.getString(t, "goodsName", ""));
                holder.setText(R.id.user_vip_recyclerview1_item_sale_price, "￥" + PriceUtils.formatPrice(JsonHelper.getDouble(t, "salePrice", 0D)));
                // The original price is struck through by setting the paint flags on each bind,
                // including for reused views.
                holder.setText(R.id.user_vip_recyclerview1_item_original_price, "原价￥" + PriceUtils.formatPrice(JsonHelper.getDouble(t, "originalPrice", 0D)));
                ((TextView) holder.getView(R.id.user_vip_recyclerview1_item_original_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                holder.setSelected(R.id.user_vip_recyclerview1_item_layout, selectedIndex == position);
                // adapter2 is assigned further down in onCreate; this works because rows bind
                // during a later layout pass, so adapter2 must keep being assigned before any
                // goods row can bind.
                if (selectedIndex == position && JsonHelper.hasJsonArray(t, "content")) {
                    JsonArray jsonArray = JsonHelper.getJsonArray(t, "content");
                    adapter2.setItems(JsonHelper.toList(jsonArray, JsonObject.class));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap only moves selectedIndex and redraws every card; the redraw
                        // repopulates adapter2 through the branch above.
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                });
            }
        };
        recyclerView1 = (RecyclerView) ViewFinder.find(this, R.id.ad_plus_recyclerview1);
        // Four goods cards per row; recyclerView2 below uses two perks per row. Nested scrolling
        // is disabled on both.
        recyclerView1.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView1.setAdapter(adapter1);

        // Perk cards show title and description. A tap shows the description again in a toast.
        adapter2 = new CommonAdapter<JsonObject>(this, R.layout.user_vip_recyclerview2_item) {

            @Override
            public void convert(ViewHolder holder, JsonObject t, int position) {
                holder.setText(R.id.user_vip_recyclerview2_item_title, JsonHelper.getString(t, "title", ""));
                holder.setText(R.id.user_vip_recyclerview2_item_desc, JsonHelper.getString(t, "desc", ""));

                String color = JsonHelper.getString(t, "color", "");
                // Color.parseColor is only tried on values starting with "#", so a missing or
                // plain named color leaves the layout's default title color.
                if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
                    holder.setTextColor(R.id.user_vip_recyclerview2_item_title, Color.parseColor(color));
                }

                String icon = JsonHelper.getString(t, "icon", "");
                // Only http or https icon addresses are loaded; any other value leaves whatever
                // image the recycled view already held.
                if (!TextUtils.isEmpty(icon) && URLUtil.isNetworkUrl(icon)) {
                    ImageHelper.with(context).load(icon).into((ImageView) holder.getView(R.id.user_vip_recyclerview2_item_icon));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.show(AdPlusActivity.this, JsonHelper.getString(t, "desc", ""));
                    }
                });
            }
        };
        recyclerView2 = (RecyclerView) ViewFinder.find(this, R.id.ad_plus_recyclerview2);
        recyclerView2.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView2.setNestedScrollingEnabled(false);
        recyclerView2.setAdapter(adapter2);

        ViewFinder.setOnClickListener(this, R.id.ad_plus_user_info, this);
        ViewFinder.setOnClickListener(this, R.id.ad_plus_adplus_exchange, this);
        ViewFinder.setOnClickListener(this, R.id.ad_plus_app_feedback, this);
        ViewFinder.setOnClickListener(this, R.id.ad_plus_haoping_exchange, this);
        ViewFinder.setOnClickListener(this, R.id.ad_plus_code_exchange, this);
        ViewFinder.setOnClickListener(this, R.id.ad_plus_order_list, this);
        ViewFinder.setOnClickListener(this, R.id.ad_plus_combo_times_reduce_list, this);
        ViewFinder.setOnClickListener(this, R.id.ad_plus_tips, this);
        ViewFinder.setOnClickListener(this, R.id.ad_plus_buy_now, this);

        // All three entries share one rule: hidden only when canExchangeVip is exactly "0", so a
        // null or any other value shows them.
        ViewFinder.setVisible(this, R.id.ad_plus_adplus_exchange, !TextUtils.equals(canExchangeVip, "0"));
        ViewFinder.setVisible(this, R.id.ad_plus_app_feedback, !TextUtils.equals(canExchangeVip, "0"));
        ViewFinder.setVisible(this, R.id.ad_plus_haoping_exchange, !TextUtils.equals(canExchangeVip, "0"));

        // The buy button is shown only for a non-VIP user while the stored preference
        // user_vip_order_pay_enable is "1", which is also its default.
        ViewFinder.setVisible(this, R.id.ad_plus_buy_now_layout, !UserBaseUtils.isVip(this) && TextUtils.equals(PreferencesHelper.getString(this, "user_vip_order_pay_enable", "1"), "1") ? true : false);

        refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshLayout != null) {
            // Shows the spinner by hand because onRefresh is called directly here, not through a
            // swipe; refreshDone hides it again.
            refreshLayout.setRefreshing(true); //触发刷新
            this.onRefresh();
        }
    }

    @Override
    public void onInitData() {
        // When offline, neither the goods request nor the ad preload runs, and dataInitialized is
        // set to false.
        if (NetworkHelper.isConnected(this)) {
            UserVipHttpClient.vipUserGoodsList(this, goodsType, new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    //查询会员价格
                    if (jsonObject != null && JsonHelper.getInt(jsonObject, "code", -1) == 0) {
                        JsonArray array = JsonHelper.getJsonArray(jsonObject, "data");
                        ArrayList<JsonObject> list = JsonHelper.toList(array, JsonObject.class);
                        // Which array fills which grid depends on the pay preference and VIP
                        // status; an empty or missing list hides both grid sections.
                        if (list != null && list.size() > 0) {
                            if (TextUtils.equals(PreferencesHelper.getString(AdPlusActivity.this, "user_vip_order_pay_enable", "1"), "1")) {
                                if (!UserBaseUtils.isVip(AdPlusActivity.this)) {
                                    // A non-VIP buyer gets the last goods preselected, e.g. three
                                    // goods give selectedIndex 2. Its perks reach adapter2 when
                                    // that card binds.
                                    selectedIndex = list.size() - 1;
                                    adapter1.setItems(list);
                                } else {
                                    // A VIP user with payment enabled gets no goods cards, only
                                    // the perks of the last goods.
                                    JsonObject obj = list.get(list.size() - 1);
                                    ArrayList<JsonObject> tips = JsonHelper.toList(JsonHelper.getJsonArray(obj, "content"), JsonObject.class);
                                    // Here selectedIndex is set from the perk count, not from a
                                    // goods position.
                                    selectedIndex = tips.size() - 1;
                                    adapter2.setItems(tips);
                                }
                            } else {
                                // With payment disabled the perks of the first goods are listed
                                // instead.
                                JsonObject obj = list.get(0);
                                ArrayList<JsonObject> tips = JsonHelper.toList(JsonHelper.getJsonArray(obj, "content"), JsonObject.class);
                                selectedIndex = tips.size() - 1;
                                adapter2.setItems(tips);
                            }
                        } else {
                            ViewFinder.setVisible(AdPlusActivity.this, R.id.ad_plus_recyclerview1_layout, false);
                            ViewFinder.setVisible(AdPlusActivity.this, R.id.ad_plus_recyclerview2_layout, false);
                        }
                    }
                }
            });

            //触发广告
            dialog = new AdLoader();
            // Preload with setShowAd(false): the "no_ad" slot and template are used, and no
            // listener callback does anything here.
            dialog.setShowAd(false).load(this, !TextUtils.equals(cacheOnly, "0"), "no_ad", 100, template, new AdLoader.AdLoaderListener() {
                @Override
                public void onAdShow(String type) {

                }

                @Override
                public void onAdReward(String type, String adExtCode, float adExtNumber) {

                }

                @Override
                public void onAdClick(String type) {

                }

                @Override
                public void onAdClose(String type) {

                }

                @Override
                public void onAdLoaded(String type, View view) {

                }

                @Override
                public void onAdComplete(String type) {

                }

                @Override
                public void onAdSkip(String type) {

                }

                @Override
                public void onAdError(String type, int errorCode, String errorMessage) {

                }
            });
        } else {
            dataInitialized = false;
        }
    }

    @SuppressLint("SetTextI18n")
    public void refreshUserInfo() {
        // Picks one of three header layouts: VIP member, signed-in non-member, or no user at all.
        UserBase userBase = UserBaseUtils.getCurUser(this, false);
        if (userBase != null && UserBaseUtils.isVip(userBase)) {
            ImageHelper.with(this)
                    .load(userBase.getAvatar())
                    .placeholder(R.drawable.avatar_default)
                    .circleCrop()
                    .into(avatar);
            userInfoLayout.setGravity(Gravity.NO_GRAVITY);
            nickName.setText(userBase.getNickName());
            userTypeView.setVisibility(View.VISIBLE);
            userTypeView.setBackgroundResource(UserBaseUtils.getUserTypeDrawableId(this, userBase));
            userTypeView.setText(UserBaseUtils.getUserTypeStringId(this, userBase));
            // A user for whom isVip21 is true sees the "forever" string instead of an expiry date,
            // and the goods section is hidden for that user only.
            expireAtView.setText(getString(R.string.user_vip_expireat) + "：" + (UserBaseUtils.isVip21(userBase) ? getString(R.string.user_vip_forever) : userBase.getVipExpireAt()));
            expireAtView.setVisibility(View.VISIBLE);
            ViewFinder.setVisible(this, R.id.ad_plus_recyclerview1_layout, !UserBaseUtils.isVip21(userBase));
        } else if (userBase != null) {
            ImageHelper.with(this)
                    .load(userBase.getAvatar())
                    .placeholder(R.drawable.avatar_default)
                    .circleCrop()
                    .into(avatar);
            userInfoLayout.setGravity(Gravity.NO_GRAVITY);
            nickName.setText(userBase.getNickName());
            userTypeView.setVisibility(View.VISIBLE);
            userTypeView.setBackgroundResource(UserBaseUtils.getUserTypeDrawableId(this, userBase));
            userTypeView.setText(UserBaseUtils.getUserTypeStringId(this, userBase));
            expireAtView.setText("");
            expireAtView.setVisibility(View.VISIBLE);
            // A signed-in non-member sees an empty expiry line, and the goods section follows the
            // pay preference.
            ViewFinder.setVisible(this, R.id.ad_plus_recyclerview1_layout, TextUtils.equals(PreferencesHelper.getString(this, "user_vip_order_pay_enable", "1"), "1"));
        } else {
            ImageHelper.with(this)
                    .load("")
                    .placeholder(R.drawable.avatar_default)
                    .circleCrop()
                    .into(avatar);
            // With no user, a default avatar and the user_type_0 name are centered vertically, and
            // the type badge and expiry line are removed from the layout.
            userInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
            nickName.setText(R.string.user_type_0);
            userTypeView.setVisibility(View.GONE);
            userTypeView.setBackgroundResource(R.drawable.user_type_10);
            userTypeView.setText("");
            expireAtView.setText("");
            expireAtView.setVisibility(View.GONE);
            ViewFinder.setVisible(this, R.id.ad_plus_recyclerview1_layout, TextUtils.equals(PreferencesHelper.getString(this, "user_vip_order_pay_enable", "1"), "1"));
        }
    }

    /**
     * Called from the token-login callback, so the header is redrawn with whatever user state that
     * login left behind.
     */
    public void refreshDone() {
        refreshLayout.setRefreshing(false);
        refreshUserInfo();
    }

    @Override
    public void onRefresh() {
        // Skipped when the activity is no longer usable, which keeps the async callback from
        // touching views of a dying screen.
        if (ActivityStateHelper.isUnavailable(this)) return;

        // Only the success path of the subscription calls refreshDone; no error consumer is given,
        // so a failed login does not reach refreshDone.
        UserBaseHttpClient.tokenLogin(this).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                refreshDone();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20081 is the request code buyNow gives to the payment screen; a successful return
        // refreshes the user so new membership status shows.
        if (requestCode == 20081 && resultCode == RESULT_OK) {
            this.onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are dropped.
        if (ClickHelper.isFastClick()) return;
        // With no current user, every entry on the page does nothing.
        if (UserBaseUtils.getCurUser(this) == null) {
            return;
        }

        //用户资料
        if (v.getId() == R.id.ad_plus_user_info) {
            UmengHelper.onEvent(this, "USER_CENTER_ITEM", "USER_MINE_USER_INFO");
            startActivity(new Intent(this, UserBaseInfoActivity.class));
        }

        //权益兑换
        if (v.getId() == R.id.ad_plus_adplus_exchange) {
            UmengHelper.onEvent(this, "USER_CENTER_ITEM", "USER_VIP_ADPLUS_EXCHANGE");
            // Here the ad is shown and the cache is bypassed. The dialog object is the one created
            // in onInitData, or a new one when none was created there.
            if (dialog == null) {
                dialog = new AdLoader();
            }
            // The cache argument is false here regardless of cacheOnly. Only the error and reward
            // callbacks do anything.
            dialog.setShowAd(true).load(this, false, "no_ad", 100, template, new AdLoader.AdLoaderListener() {
                @Override
                public void onAdShow(String type) {

                }

                @Override
                public void onAdLoaded(String type, View view) {

                }

                @Override
                public void onAdClick(String type) {

                }

                @Override
                public void onAdClose(String type) {

                }

                @Override
                public void onAdError(String type, int errorCode, String errorMessage) {
                    ToastHelper.show(AdPlusActivity.this, errorMessage);
                }

                @Override
                public void onAdReward(String type, String adExtCode, float adExtNumber) {
                    // The user is checked again at reward time, since it may have changed while
                    // the ad was playing.
                    if (UserBaseUtils.getCurUser(AdPlusActivity.this, false) == null) {
                        ToastHelper.showResource(AdPlusActivity.this, R.string.tips_login_first);
                        return;
                    }
                    // The server reward request gets the ad type and the extra code and number
                    // from the ad; any "message" in its reply is shown as a toast.
                    AdPlusHttpClient.reward(AdPlusActivity.this, type, adExtCode, adExtNumber, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject data) throws Throwable {
                            LogHelper.log(JsonHelper.toJson(data));
                            if (data != null && data.has("message")) {
                                ToastHelper.show(AdPlusActivity.this, JsonHelper.getString(data, "message", ""));
                            }
                        }
                    });
                }

                @Override
                public void onAdComplete(String type) {

                }

                @Override
                public void onAdSkip(String type) {

                }
            });

        }

        //软件反馈
        if (v.getId() == R.id.ad_plus_app_feedback) {
            // This entry and the good-review entry below log the same event and open the same
            // feedback screen with the same arguments.
            UmengHelper.onEvent(this, "USER_CENTER_ITEM", "USER_VIP_HAOPING_EXCHANGE");

            // The arguments string carries a from marker and the user_type_20 string as the
            // feedback tag.
            EasyTypeAction.startActionWithArgs(this, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_vip_activity&tag=" + getString(R.string.user_type_20));
        }

        //好评兑换
        if (v.getId() == R.id.ad_plus_haoping_exchange) {
            UmengHelper.onEvent(this, "USER_CENTER_ITEM", "USER_VIP_HAOPING_EXCHANGE");

            EasyTypeAction.startActionWithArgs(this, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_vip_activity&tag=" + getString(R.string.user_type_20));
        }

        //兑换码兑换
        if (v.getId() == R.id.ad_plus_code_exchange) {
            // The exchange-code entry only records the analytics event.
            UmengHelper.onEvent(this, "USER_CENTER_ITEM", "USER_VIP_CODE_EXCHANGE");
        }

        //购买记录
        if (v.getId() == R.id.ad_plus_order_list) {
            UmengHelper.onEvent(this, "USER_CENTER_ITEM", "USER_VIP_ORDER_LIST");
            // Opens the service's order-record web page, filtered by goodsType.
            EasyTypeAction.startAction(this, "订单记录", "url", "https://service.example/user/vipUserOrderList?payGoodsType=" + goodsType);
        }

        //套餐消费记录
        if (v.getId() == R.id.ad_plus_combo_times_reduce_list) {
            UmengHelper.onEvent(this, "USER_CENTER_ITEM", "USER_VIP_ORDER_LIST");
            // Opens the service's package-usage web page with the same goodsType filter.
            EasyTypeAction.startAction(this, "套餐消费记录", "url", "https://service.example/user/userComboTimesReduceList?payGoodsType=" + goodsType);
        }

        //更多说明
        if (v.getId() == R.id.ad_plus_tips) {
            UmengHelper.onEvent(this, "USER_CENTER_ITEM", "USER_VIP_TIPS");
            EasyTypeAction.startAction(this, "去广告说明", "url", "https://service.example/help?id=1005");
        }

        //立即购买
        if (v.getId() == R.id.ad_plus_buy_now) {
            buyNow();
        }
    }

    /**
     * Orders the goods at selectedIndex; if the adapter returns null for that index, nothing
     * happens and no loading dialog is shown.
     */
    public void buyNow() {
        UmengHelper.onEvent(this, "USER_CENTER_ITEM", "USER_VIP_BUY_NOW");
        //点击支付
        JsonObject item = adapter1.getItem(selectedIndex);
        if (item != null) {
            String goodsId = JsonHelper.getString(item, "goodsId", "");
            // The loading dialog stays up until the order response arrives; if no response comes,
            // nothing here dismisses it.
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(this);
            UserVipHttpClient.vipUserOrderAdd(AdPlusActivity.this, goodsId, "1", "", "", new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    LoadingDialogFragment.dismiss(AdPlusActivity.this);
                    if (jsonObject != null && jsonObject.has("code")) {
                        // Any response with a code shows its message, whether the order succeeded
                        // or failed.
                        ToastHelper.show(AdPlusActivity.this, JsonHelper.getString(jsonObject, "message", ""));
                        int c = JsonHelper.getInt(jsonObject, "code", -1);
                        if (c == 0) {
                            JsonObject data = JsonHelper.getJsonObject(jsonObject, "data");
                            String orderPrefix = JsonHelper.getString(data, "orderPrefix", "");
                            String orderId = JsonHelper.getString(data, "orderId", "");
                            String subject = JsonHelper.getString(data, "subject", "");
                            String body = JsonHelper.getString(data, "body", "");
                            String payPrice = JsonHelper.getString(data, "payPrice", "");

                            // The order fields are joined in a fixed order, e.g. prefix "V" and id
                            // "12" start the string as orderPrefix=V&orderId=12, then subject,
                            // body and payPrice follow.
                            String customStr = new TextBuilder().append("orderPrefix=").append(orderPrefix)
                                    .append("&orderId=").append(orderId).append("&subject=")
                                    .append(subject).append("&body=").append(body).append("&payPrice=")
                                    .append(payPrice).toString();
                            // The result comes back to onActivityResult under request code 20081.
                            EasyTypeAction.startActionForResult(AdPlusActivity.this, "", "class", "cn.drabevex.android.pay.PayActivity", customStr, 20081);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the spinner when the screen leaves; onResume shows it again for the next refresh.
        refreshLayout.setRefreshing(false);
    }
}
