/*
 * Renders the membership purchase screen: a header for the current user, a grid of plans fetched
 * from the server, a grid of privileges for the chosen plan, a buy button, and rows for earning
 * membership through reward ads, feedback or codes. onViewCreated reads the arguments, binds the
 * views and builds both adapters. onInitData then loads the plans and preselects the last one.
 * Binding the selected plan row is what fills the privilege grid and the buy label, and clicking a
 * row moves selectPosition and rebinds. Each onResume refreshes the login token and redraws the
 * header. The buy flow passes the agreement check, creates an order, and opens the pay screen with
 * request code 20081.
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
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.adplus.AdPlusHttpClient;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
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

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class UserVipInfoFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Argument, default "1"; onInitData passes true to loadRewardAd as its cache flag unless this
     * is exactly "0".
     */
    protected String cacheOnly;
    /**
     * Argument, defaulting to the "user_vip_exchange_enable" config value; "0" hides the ad and
     * feedback exchange rows and skips the ad preload in onInitData.
     */
    protected String canExchangeVip;
    protected String from;
    /**
     * Argument forwarded to the plan list request and appended as payGoodsType to the order list
     * and usage record URLs.
     */
    protected String goodsType;
    /**
     * Argument passed to every loadRewardAd call and to the reward unit lookup that can hide the
     * ad exchange row.
     */
    protected String template;
    /**
     * Argument, default "#E0E0E0", parsed with Color.parseColor when building each plan row
     * background, so it must be a colour string that method accepts.
     */
    protected String normalStrokeColor;

    /**
     * Index into mAdapter1's items for the highlighted plan; buyNow orders the plan at this index.
     */
    protected int selectPosition = 0;
    /**
     * Created in onInitData before its early returns, or lazily on the ad exchange click, so both
     * paths share one instance.
     */
    protected AdPlus adPlus;

    private TitleBar mTitleBar;
    private LinearLayout userMineUserInfoLayout;
    private ImageView userMineAvatarImageView;
    private TextView userMineNickNameTextView;
    private TextView userMineUserTypeTextView;
    private TextView userMineUserIdTextView;
    private TextView userMineExpireAtTextView;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView1;
    private CommonAdapter<JsonObject> mAdapter1;
    private RecyclerView mRecyclerView2;
    private CommonAdapter<JsonObject> mAdapter2;
    private ImageView mRadioImageView;
    private TextView vipGoodsTypeName;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; all wiring happens in onViewCreated once the view exists.
        return inflater.inflate(R.layout.user_vip_info_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read before any view is wired because the plan adapter and the visibility
        // rules below depend on them.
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

        // RefreshLayout
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        // Pull to refresh and onResume both end up in onRefresh, which renews the login token.
        mRefreshLayout.setOnRefreshListener(this);

        // 会员价格
        mAdapter1 = new CommonAdapter<JsonObject>(activity, R.layout.user_vip_recyclerview1_item) {
            @Override
            public void convert(ViewHolder holder, JsonObject object, int position) {
                holder.setTextColor(R.id.user_vip_recyclerview1_item_goods_name, Color.parseColor(viewTextColor));
                holder.setTextColor(R.id.user_vip_recyclerview1_item_original_price, Color.parseColor(viewTextSecondColor));

                holder.setTextFt(R.id.user_vip_recyclerview1_item_goods_name, GsonUtils.get(object, "goodsName", ""));
                holder.setTextFt(R.id.user_vip_recyclerview1_item_sale_price, "￥" + GoodsUtils.formatPrice(GsonUtils.get(object, "salePrice", 0.00)));
                // Selection is reapplied on every bind because rows are recycled; a stale selected
                // flag would otherwise highlight the wrong plan.
                holder.setSelected(R.id.user_vip_recyclerview1_item_layout, selectPosition == position);
                // Row background built from viewBackground fills, normalStrokeColor together with
                // buttonColor, and 2dp and 5dp sizes, so the selected state set just above gets a
                // visibly different look.
                holder.setBackground(R.id.user_vip_recyclerview1_item_layout, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(viewBackground), Color.parseColor(viewBackground), Color.parseColor(viewBackground), 0, DimenUtils.dp2px(activity, 2), Color.parseColor(normalStrokeColor), Color.parseColor(buttonColor), Color.parseColor(buttonColor), 0, DimenUtils.dp2px(activity, 5), DimenUtils.dp2px(activity, 5), DimenUtils.dp2px(activity, 5), DimenUtils.dp2px(activity, 5)));
                // A non-empty goodsRecommend replaces the struck-through original price. setFlags
                // replaces the whole flag set, so this branch also clears a strike-through left on
                // a recycled view by the else branch.
                if (!TextUtils.isEmpty(GsonUtils.get(object, "goodsRecommend", ""))) {
                    holder.setTextFt(R.id.user_vip_recyclerview1_item_original_price, GsonUtils.get(object, "goodsRecommend", ""));
                    TextView userVipRecyclerview1ItemOriginalPrice = holder.getView(R.id.user_vip_recyclerview1_item_original_price);
                    userVipRecyclerview1ItemOriginalPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                } else {
                    // Without a recommendation the label reads "原价￥" plus the formatted
                    // originalPrice, with 0.00 used when the field is absent.
                    holder.setTextFt(R.id.user_vip_recyclerview1_item_original_price, "原价￥" + GoodsUtils.formatPrice(GsonUtils.get(object, "originalPrice", 0.00)));
                    TextView userVipRecyclerview1ItemOriginalPrice = holder.getView(R.id.user_vip_recyclerview1_item_original_price);
                    userVipRecyclerview1ItemOriginalPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Only the selected row pushes data outward: its "content" array becomes the
                // privilege grid, and its name and salePrice fill the section title and buy
                // button. If the selected plan has no "content", the grid, title and button keep
                // what they showed before.
                if (selectPosition == position) {
                    if (GsonUtils.hasJsonArray(object, "content")) {
                        ArrayList<JsonObject> content = GsonUtils.fromJsonArray(GsonUtils.getJsonArray(object, "content"), JsonObject.class);
                        // mAdapter2 is assigned further down in this method; no items reach
                        // mAdapter1 here, since they arrive in onInitData's callback, so this line
                        // runs after that assignment.
                        mAdapter2.setItems(content);
                        vipGoodsTypeName.setText(new Spanny().append(GsonUtils.get(object, "goodsName", "")).append(" ").append(getString(R.string.user_vip_tequan)));
                        ViewFindUtils.setText(view, R.id.user_vip_buy_now, getString(R.string.user_vip_buy_now) + "(￥" + GoodsUtils.formatPrice(GsonUtils.get(object, "salePrice", 0.00)) + ")");
                    }
                }
                // Clicking a plan stores the position captured at bind time and rebinds every row;
                // the rebind runs the selected branch above for the new plan, which swaps the
                // privilege grid.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPosition = position;
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mRecyclerView1 = ViewFindUtils.findView(view, R.id.user_vip_recyclerview1);
        // Four plans per row; nested scrolling is switched off so the parent view handles the
        // scroll gestures.
        mRecyclerView1.setLayoutManager(new GridLayoutManager(activity, 4));
        mRecyclerView1.setNestedScrollingEnabled(false);
        mRecyclerView1.setAdapter(mAdapter1);

        // 会员特权
        mAdapter2 = new CommonAdapter<JsonObject>(activity, R.layout.user_vip_recyclerview2_item) {
            @Override
            public void convert(ViewHolder holder, JsonObject object, int position) {
                holder.setTextColor(R.id.user_vip_recyclerview2_item_title, Color.parseColor(viewTextColor));
                holder.setTextColor(R.id.user_vip_recyclerview2_item_desc, Color.parseColor(viewTextSecondColor));

                holder.setTextFt(R.id.user_vip_recyclerview2_item_title, GsonUtils.get(object, "title", ""));
                holder.setTextFt(R.id.user_vip_recyclerview2_item_desc, GsonUtils.get(object, "desc", ""));
                String color = GsonUtils.get(object, "color", "");
                // A per-item "color" overrides the description colour only when it starts with
                // "#"; anything else keeps viewTextSecondColor set above.
                if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
                    holder.setTextColor(R.id.user_vip_recyclerview2_item_desc, Color.parseColor(color));
                }
                // Loads the item's icon URL, falling back to icon_vip_tip.
                holder.setImageUrl(R.id.user_vip_recyclerview2_item_icon, activity, GsonUtils.get(object, "icon", ""), R.drawable.icon_vip_tip);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a privilege shows its full description as a toast.
                        ToastUtils.show(activity, GsonUtils.get(object, "desc", ""));
                    }
                });
            }
        };
        mRecyclerView2 = ViewFindUtils.findView(view, R.id.user_vip_recyclerview2);
        // Two privileges per row.
        mRecyclerView2.setLayoutManager(new GridLayoutManager(activity, 2));
        mRecyclerView2.setNestedScrollingEnabled(false);
        mRecyclerView2.setAdapter(mAdapter2);

        // 各种操作
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_user_info, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_code_exchange, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_order_list, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_combo_times_reduce_list, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_tips, this);

        // 立即开通
        mRadioImageView = (ImageView) ViewFindUtils.findView(view, R.id.user_vip_agreement_radio);
        // The agreement checkbox row is hidden when isChannelGoogle is true or the
        // "user_vip_agreement_layout_visible" config is "0". When it is hidden, the buy click
        // skips the agreement check.
        ViewFindUtils.setVisible(view, R.id.user_vip_agreement_layout, !ChannelUtils.isChannelGoogle(activity) && !TextUtils.equals(ConfigUtils.getConfig(activity, "user_vip_agreement_layout_visible"), "0"));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_agreement_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_agreement, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_buy_now_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_buy_now, this);
        // Buy button background: buttonColor normally, and buttonColor blended 5% toward black for
        // the other two states, with "#939393" and 25dp corners. For example, #FF5000 blends to
        // #F24C00: 255×0.95 truncates to 242 and 80×0.95 to 76.
        ViewFindUtils.setBackground(view, R.id.user_vip_buy_now, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(buttonColor), ColorUtils.blendARGB(Color.parseColor(buttonColor), Color.BLACK, 0.05f), ColorUtils.blendARGB(Color.parseColor(buttonColor), Color.BLACK, 0.05f), Color.parseColor("#939393"), 0, 0, 0, 0, 0, DimenUtils.dp2px(activity, 25), DimenUtils.dp2px(activity, 25), DimenUtils.dp2px(activity, 25), DimenUtils.dp2px(activity, 25)));

        // 广告兑换
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_adplus_exchange, this);
        // Ad exchange is shown unless canExchangeVip is "0".
        ViewFindUtils.setVisible(view, R.id.user_vip_adplus_exchange, !TextUtils.equals(canExchangeVip, "0"));
        // On devices for which isHuaweiDevice is true, the row is also hidden when the template
        // has no "huawei" "reward_id" unit id.
        if (DeviceUtils.isHuaweiDevice(activity) && TextUtils.isEmpty(AdPlusUtils.getUnitId(activity, template, "huawei", "reward_id"))) {
            ViewFindUtils.setVisible(view, R.id.user_vip_adplus_exchange, false);
        }
        // 意见反馈兑换
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_feedback_exchange, this);
        ViewFindUtils.setVisible(view, R.id.user_vip_feedback_exchange, !TextUtils.equals(canExchangeVip, "0"));
        // 兑换码使用
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_code_exchange, this);
        // The code exchange row is always visible, whatever canExchangeVip says.
        ViewFindUtils.setVisible(view, R.id.user_vip_code_exchange, true);

        // 上方联系方式
        ViewFindUtils.setVisible(view, R.id.user_vip_info_phone, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "phone_number")) && !ChannelUtils.isChannelGoogle(activity));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_info_phone, this);
        ViewFindUtils.setVisible(view, R.id.user_vip_info_weixin, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "weixin_name")));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_info_weixin, this);
        ViewFindUtils.setVisible(view, R.id.user_vip_info_weibo, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "weibo_name")));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_info_weibo, this);
        ViewFindUtils.setVisible(view, R.id.user_vip_info_qq_group, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "qq_group_number")));
        ViewFindUtils.setOnClickListener(view, R.id.user_vip_info_qq_group, this);

        // Applies the shared card background with 5dp radius to the listed sections, and the
        // primary and secondary text colours to the listed labels.
        setViewBackground(true, DimenUtils.dp2px(activity, 5), R.id.user_vip_user_info, R.id.user_vip_recyclerview1_layout, R.id.user_vip_recyclerview2_layout, R.id.user_vip_adplus_exchange, R.id.user_vip_feedback_exchange, R.id.user_vip_code_exchange, R.id.user_vip_order_list, R.id.user_vip_combo_times_reduce_list);
        setViewTextColor(R.id.user_vip_nick_name, R.id.user_vip_expireat, R.id.user_vip_goods_type_name, R.id.user_vip_adplus_exchange_title, R.id.user_vip_feedback_exchange_title, R.id.user_vip_code_exchange_title, R.id.user_vip_order_list, R.id.user_vip_combo_times_reduce_list);
        setViewTextSecondColor(R.id.user_vip_adplus_exchange_tips, R.id.user_vip_feedback_exchange_tips, R.id.user_vip_code_exchange_tips);

        // Draws the header from locally held user data right away; onResume later redraws it after
        // the token login returns.
        refreshUserInfo();
    }

    @Override
    public void onInitData() {
        // Without a network connection nothing loads and hasInit, which is not declared here, is
        // cleared so initialization is not recorded as done.
        if (NetworkUtils.isConnected(activity)) {
            // 会员商品
            UserVipHttpClient.vipUserGoodsList(activity, goodsType, new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject response) throws Throwable {
                    if (response != null) {
                        // Code 0 means success; a null response or any other code leaves the plan
                        // sections as they were.
                        if (GsonUtils.get(response, "code", -1) == 0) {
                            ArrayList<JsonObject> datas = GsonUtils.fromJsonArray(GsonUtils.getJsonArray(response, "data"), JsonObject.class);
                            // An empty or missing "data" array hides the plan grid, privilege grid
                            // and buy bar together.
                            if (datas != null && datas.size() > 0) {
                                ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview1_layout, true);
                                ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview2_layout, true);
                                ViewFindUtils.setVisible(view, R.id.user_vip_buy_now_layout, true);

                                // Defaults to the last plan before setItems triggers binding, so
                                // the first bind already highlights it; with three plans,
                                // selectPosition becomes 2.
                                selectPosition = datas.size() - 1;
                                mAdapter1.setItems(datas);
                            } else {
                                ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview1_layout, false);
                                ViewFindUtils.setVisible(view, R.id.user_vip_recyclerview2_layout, false);
                                ViewFindUtils.setVisible(view, R.id.user_vip_buy_now_layout, false);
                            }
                        }
                    }
                }
            });

            // 初始化广告
            adPlus = new AdPlus();
            // The reward ad is preloaded only for a logged-in user and only when exchange is
            // enabled.
            if (UserBaseUtils.getCurUser(activity) == null) {
                return;
            }

            if (TextUtils.equals(canExchangeVip, "0")) {
                return;
            }

            // Preload failures are only logged here; the click path shows them to the user
            // instead.
            adPlus.loadRewardAd(activity, "no_ad", 100, !TextUtils.equals(cacheOnly, "0"), template, new AdPlus.AdPlusListener() {
                @Override
                public void onAdFailed(String unitId, int errorCode, String message) {
                    LogUtils.e("onAdFailed " + unitId + " " + errorCode + " " + message);
                }

                @Override
                public void onAdLoaded(String unitId) {
                    LogUtils.e("onAdLoaded " + unitId);
                }

                @Override
                public void onReward(String unitId, String tradeId, float rewardAmount) {
                    // The reward is reported to the server, and any "message" in the reply is
                    // shown as a toast.
                    AdPlusHttpClient.reward(activity, unitId, tradeId, rewardAmount, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject response) throws Throwable {
                            if (response != null && response.has("message")) {
                                ToastUtils.show(activity, GsonUtils.get(response, "message", ""));
                            }
                        }
                    });
                }
            });
        } else {
            hasInit = false;
        }
    }

    @Override
    public void onResume() {
        // Every time the screen resumes, the spinner is shown and the token and header are
        // refreshed. The null check covers a resume before onViewCreated has bound the layout.
        super.onResume();
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner so it does not keep running while the screen is in the background.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Redraws the header in one of three states: a member user, a logged-in non-member, or no
     * user.
     */
    public void refreshUserInfo() {
        UserBase user = UserBaseUtils.getCurUser(activity, false);
        // Members get the full header, including the "ID: " line and an expiry line; isVip21
        // replaces the date with the "forever" string.
        if (user != null && UserBaseUtils.isVip(user)) {
            //头像
            ViewFindUtils.setImageUrl(userMineAvatarImageView, -1, activity, user.getAvatar(), R.drawable.avatar_default, true);
            //昵称
            userMineUserInfoLayout.setGravity(Gravity.NO_GRAVITY);
            ViewFindUtils.setText(userMineNickNameTextView, -1, user.getNickName());

            //用户类型
            userMineUserTypeTextView.setVisibility(View.VISIBLE);
            userMineUserTypeTextView.setBackgroundResource(UserBaseUtils.getUserTypeDrawableId(activity, user));
            ViewFindUtils.setText(userMineUserTypeTextView, -1, UserBaseUtils.getUserTypeStringId(activity, user));

            //用户ID
            ViewFindUtils.setText(userMineUserIdTextView, -1, "ID: " + user.getUserId());

            //到期时间
            ViewFindUtils.setText(userMineExpireAtTextView, -1, getString(R.string.user_vip_expireat) + "：" + (UserBaseUtils.isVip21(user) ? getString(R.string.user_vip_forever) : user.getVipExpireAt()));
            userMineExpireAtTextView.setVisibility(View.VISIBLE);
        } else if (user != null) {
            //头像
            ViewFindUtils.setImageUrl(userMineAvatarImageView, -1, activity, user.getAvatar(), R.drawable.avatar_default, true);
            //昵称
            userMineUserInfoLayout.setGravity(Gravity.NO_GRAVITY);
            ViewFindUtils.setText(userMineNickNameTextView, -1, user.getNickName());

            //用户类型
            userMineUserTypeTextView.setVisibility(View.VISIBLE);
            userMineUserTypeTextView.setBackgroundResource(UserBaseUtils.getUserTypeDrawableId(activity, user));
            ViewFindUtils.setText(userMineUserTypeTextView, -1, UserBaseUtils.getUserTypeStringId(activity, user));

            //用户ID
            ViewFindUtils.setText(userMineUserIdTextView, -1, "");

            //到期时间
            ViewFindUtils.setText(userMineExpireAtTextView, -1, "");
            userMineExpireAtTextView.setVisibility(View.VISIBLE);
        } else {
            //头像
            ViewFindUtils.setImageUrl(userMineAvatarImageView, -1, activity, "", R.drawable.avatar_default, true);
            //昵称
            userMineUserInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
            ViewFindUtils.setText(userMineNickNameTextView, -1, R.string.user_type_0);

            //用户类型
            userMineUserTypeTextView.setVisibility(View.GONE);
            userMineUserTypeTextView.setBackgroundResource(R.drawable.user_type_10);
            ViewFindUtils.setText(userMineUserTypeTextView, -1, "");

            //到期时间
            ViewFindUtils.setText(userMineExpireAtTextView, -1, "");
            userMineExpireAtTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh is skipped once the hosting activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        // Renews the session through tokenLogin, then stops the spinner and redraws the header
        // with the refreshed user.
        UserBaseHttpClient.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                mRefreshLayout.setRefreshing(false);
                refreshUserInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Repeated rapid clicks are dropped before any branch runs.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // 用户信息
        if (v.getId() == R.id.user_vip_user_info) {
            if (UserBaseUtils.getCurUser(activity) == null) return;
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_MINE_USER_INFO");
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserBaseInfoActivity");
        }

        // 广告兑换
        if (v.getId() == R.id.user_vip_adplus_exchange) {
            if (UserBaseUtils.getCurUser(activity) == null) return;
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_ADPLUS_EXCHANGE");
            if (adPlus == null) {
                adPlus = new AdPlus();
            }
            // Unlike the preload, this call passes false as the cache flag and shows failures as a
            // toast; a granted reward is reported to the server in the same way.
            adPlus.loadRewardAd(activity, "no_ad", 100, false, template, new AdPlus.AdPlusListener() {
                @Override
                public void onAdFailed(String unitId, int errorCode, String message) {
                    ToastUtils.show(activity, message);
                }

                @Override
                public void onAdLoaded(String unitId) {
                    LogUtils.e("onAdLoaded " + unitId);
                }

                @Override
                public void onReward(String unitId, String tradeId, float rewardAmount) {
                    AdPlusHttpClient.reward(activity, unitId, tradeId, rewardAmount, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject response) throws Throwable {
                            if (response != null && response.has("message")) {
                                ToastUtils.show(activity, GsonUtils.get(response, "message", ""));
                            }
                        }
                    });
                }
            });
        }

        // 意见反馈兑换
        if (v.getId() == R.id.user_vip_feedback_exchange) {
            if (UserBaseUtils.getCurUser(activity) == null) return;
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_FEEDBACK_EXCHANGE");
            // Opens the feedback screen with a custom source tag and with tag and title strings
            // taken from resources.
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_vip_activity&tag=" + getString(R.string.user_type_20) + "&title=" + getString(R.string.user_vip_feedback_exchange));
        }

        // 兑换码兑换
        if (v.getId() == R.id.user_vip_code_exchange) {
            if (UserBaseUtils.getCurUser(activity) == null) return;
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_CODE_EXCHANGE");
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserVipCodeUseActivity", "");
        }

        // 会员订单列表
        if (v.getId() == R.id.user_vip_order_list) {
            if (UserBaseUtils.getCurUser(activity) == null) return;
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_ORDER_LIST");
            // The order list and the usage record below are server pages opened with the current
            // goodsType as payGoodsType.
            EasyTypeAction.startAction(activity, "", "url", EasyPreferences.getServerUrl(activity) + "/user/vipUserOrderList?payGoodsType=" + goodsType);
        }

        // 套餐次数扣减记录
        if (v.getId() == R.id.user_vip_combo_times_reduce_list) {
            if (UserBaseUtils.getCurUser(activity) == null) return;
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_COMBO_TIMES_REDUCE_LIST");
            EasyTypeAction.startAction(activity, "", "url", EasyPreferences.getServerUrl(activity) + "/user/userComboTimesReduceList?payGoodsType=" + goodsType);
        }

        // Tips
        if (v.getId() == R.id.user_vip_tips) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_TIPS");
            EasyTypeAction.startAction(activity, "", "url", EasyPreferences.getServerUrl(activity) + "/help?id=1005", "");
        }

        // 电话
        if (v.getId() == R.id.user_vip_info_phone) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_INFO_PHONE");
            // Dials the configured phone_number through a "tel:" action.
            EasyTypeAction.startAction(activity, "", "action", "tel:" + ConfigUtils.getConfig(activity, "phone_number"));
        }
        // 微信
        if (v.getId() == R.id.user_vip_info_weixin) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_INFO_WEIXIN");
            String weixin = ConfigUtils.getConfig(activity, "weixin_name");
            // Copies the configured weixin_name to the clipboard. Only when the callback reports
            // type 1 with non-empty text does it try to open the app, then toasts either the
            // copied tip or the not-installed message.
            ClipboardUtils.copyToClipboard(activity, weixin, new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int type, CharSequence param) {
                    if (type == 1 && !TextUtils.isEmpty(param)) {
                        if (ShareUtils.openWeixin(activity, weixin)) {
                            ToastUtils.show(activity, R.string.tips_weixin_copyed);
                        } else {
                            ToastUtils.show(activity, R.string.social_weixin_not_install);
                        }
                    }
                }
            });
        }
        // 微博
        if (v.getId() == R.id.user_vip_info_weibo) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_INFO_WEIBO");
            if (!ShareUtils.openWeiboProfileInfo(activity, null)) {
                ToastUtils.show(activity, R.string.social_weibo_not_install);
            }
        }
        // qq
        if (v.getId() == R.id.user_vip_info_qq_group) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_INFO_QQ_GROUP");
            if (!ShareUtils.openQQGroupCard(activity, null)) {
                ToastUtils.show(activity, R.string.social_qq_not_install);
            }
        }

        // 服务协议
        if (v.getId() == R.id.user_vip_agreement_layout) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_AGREEMENT_RADIO_CLICK");
            // Toggles the agreement checkbox; its selected state is what the buy branch checks.
            mRadioImageView.setSelected(!mRadioImageView.isSelected());
        }
        if (v.getId() == R.id.user_vip_agreement) {
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_AGREEMENT");
            // Opens the agreement URL from the "url_agreement_vip" config, built through
            // EasyHttp.url, with the package name passed along.
            EasyTypeAction.startAction(activity, getString(R.string.user_vip_agreement), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_agreement_vip")).toString(), "pkgname=" + activity.getPackageName());
        }

        // 立即开通
        if (v.getId() == R.id.user_vip_buy_now) {
            if (UserBaseUtils.getCurUser(activity) == null) return;
            // Buying is blocked with a notice only when the agreement row exists, is visible, and
            // is unchecked; a hidden agreement row does not stop the purchase.
            if (!mRadioImageView.isSelected() && ViewFindUtils.getView(view, R.id.user_vip_agreement_layout) != null && ViewFindUtils.getVisibility(view, R.id.user_vip_agreement_layout) == View.VISIBLE) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_vip_agreement_tips_error).positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {

                    }
                }).show(activity);
                return;
            }
            AppAgentUtils.onEvent(activity, "USER_VIP_INFO_ITEM", "USER_VIP_BUY_NOW");
            this.buyNow();
        }
    }

    /**
     * Places an order for the plan at selectPosition and hands the returned order fields to the
     * pay screen.
     */
    public void buyNow() {
        // getItem returning null makes the method do nothing.
        JsonObject selectVipGoods = mAdapter1.getItem(selectPosition);
        if (selectVipGoods != null) {
            int vipType = Integer.parseInt(GsonUtils.get(selectVipGoods, "vipType", ""));
            // For plan types of 20 or more, a user for whom isVip21 holds gets an early return
            // with no message.
            if (vipType >= 20 && UserBaseUtils.isVip21(activity)) {
                return;
            }
            // The comparison is strict, so a user whose type equals the plan's vipType can still
            // buy it; only a higher current type shows the no-need dialog.
            if (vipType >= 20 && UserBaseUtils.getCurUser(activity).getVipType() > vipType) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_vip_buy_now_not_need).positiveButton(R.string.dialog_ok, null).show(activity);
                return;
            }
            String goodsId = GsonUtils.get(selectVipGoods, "goodsId", "");
            // The loading dialog stays up until the order reply arrives and is dismissed first,
            // whatever the reply holds.
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
            UserVipHttpClient.vipUserOrderAdd(activity, goodsId, "1", "", "", new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject response) {
                    LoadingDialogFragment.dismissCurrent(activity);
                    // Any reply carrying "code" shows its message; only code 0 goes on to payment.
                    if (response != null && response.has("code")) {
                        ToastUtils.show(activity, GsonUtils.get(response, "message", ""));
                        if (GsonUtils.get(response, "code", -1) == 0) {
                            JsonObject data = GsonUtils.getJsonObject(response, "data");
                            String orderPrefix = GsonUtils.get(data, "orderPrefix", "");
                            String orderId = GsonUtils.get(data, "orderId", "");
                            String subject = GsonUtils.get(data, "subject", "");
                            String body = GsonUtils.get(data, "body", "");
                            String payPrice = GsonUtils.get(data, "payPrice", "");
                            // Builds a query string such as
                            // "orderPrefix=A&orderId=123&subject=S&body=B&payPrice=9.90", with
                            // each value inserted as received.
                            String payParams = new Spanny().append("orderPrefix=").append(orderPrefix).append("&orderId=").append(orderId).append("&subject=").append(subject).append("&body=").append(body).append("&payPrice=").append(payPrice).toString();
                            // Request code 20081 ties the pay screen's result to onActivityResult
                            // below.
                            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.pay.PayActivity", payParams, "", "", 20081);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment is only logged here; the header updates through the onResume
        // refresh that runs when this screen comes back.
        if (requestCode == 20081 && resultCode == Activity.RESULT_OK) {
            LogUtils.e("Pay RESULT_OK");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only logs; no resources are released here.
        LogUtils.e("onDestroy");
    }
}
