/*
 * Shows a paged feed of posts from "/api/daogouCommon/selectedItem". Each post has copy text, up
 * to three images and a goods card. onRefresh asks for page 1 and onLoad for the adapter's next
 * page. Both cancel any request still in flight through the shared disposable and send success and
 * error alike into handleResult. handleResult reads the "openClickUrl" flag from the response
 * extra and hands the parsed HaoDanKuGoods to the adapter's setPageItems. The inner
 * SelectedItemAdapter binds each post and uses that flag to decide whether tapping the card opens
 * the coupon link or the goods detail screen.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dailycoupon.partner.DaogouPartnerUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.google.gson.JsonObject;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HaoDanKuSelectedItemListFragment extends GoodsListFragment {

    protected SelectedItemAdapter itemAdapter;

    public HaoDanKuSelectedItemListFragment() {
        super();
        put("rightAction", "");
    }

    @Override
    public void onLoad() {
        // Disposing the earlier subscription stops its late response from being handled on top of
        // this one.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // Asks for the page after the adapter's current one; for example, after page 2 it requests
        // page 3. The callbacks compute getPage()+1 again when the response arrives.
        disposable = createRequest(activity, itemAdapter.getPage()+1)
                .observeToEasyList(JsonObject.class)
                .subscribe(new Consumer<EasyListEvent<JsonObject>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<JsonObject> result) throws Throwable {
                        handleResult(result, itemAdapter.getPage()+1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable t) throws Throwable {
                        // An error becomes an event with code -1, the throwable's message and no
                        // list or extra, so failures reach the adapter by the same path as server
                        // replies.
                        handleResult(new EasyListEvent<JsonObject>(-1, t.getMessage(), null, null), itemAdapter.getPage()+1);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // While offline, refresh returns without a request and the current list stays as it is.
        if(!NetworkUtils.isConnected(activity)) return;
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        disposable = createRequest(activity, 1)
                .observeToEasyList(JsonObject.class)
                .subscribe(new Consumer<EasyListEvent<JsonObject>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<JsonObject> result) throws Throwable {
                        handleResult(result, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable t) throws Throwable {
                        handleResult(new EasyListEvent<JsonObject>(-1, t.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(itemAdapter != null){
            // Rebinding on resume makes convert read its preference and user values again, such as
            // the avatar and the login state used for commission text.
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemAdapter = new SelectedItemAdapter(activity);
        // A one-column staggered grid lays the posts out as a vertical list whose items can differ
        // in height.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setBackgroundResource(R.color.easy_activity_background);
        mRecyclerView.setAdapter(itemAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading through GlideUtils is paused while the list moves and resumed once
                // it settles idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtils.resumeRequests(activity);
                }
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtils.pauseRequests(activity);
                }
            }
        });
        // Registers this fragment for pull-to-refresh, which calls onRefresh, and for load-more on
        // mRecyclerView, which calls onLoad.
        mRefreshLayout.setPreloadEnable(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    public void handleResult(EasyListEvent<JsonObject> result, int page) {
        // Drops results that arrive after the fragment is detached.
        if(!isAdded()) return;
        JsonObject jsonObject = null;
        // The flag is taken only when the extra is a JsonObject that holds "openClickUrl".
        // Otherwise the adapter keeps its previous value, which starts at 0 and means card taps
        // open the detail screen.
        if(result != null && result.extra instanceof JsonObject){
            jsonObject = (JsonObject) result.extra;
            if(GsonUtils.has(jsonObject, "openClickUrl")){
                itemAdapter.setOpenClickUrlType(jsonObject.get("openClickUrl").getAsInt());
            }
        }
        // The adapter gets the code, message, parsed goods and page number. Its retry listener
        // reruns onInitData.
        itemAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView
                , result.code, result.message, HaoDanKuGoods.toGoodsList(activity, result.list)
                , page, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HaoDanKuSelectedItemListFragment.this.onInitData();
                    }
                });
    }

    public EasyHttpPost createRequest(Context context, int page){
        // Starts from the parameters ArgsParseUtils builds for the context, then adds count and
        // page. A page below 1 is sent as "1"; for example, 0 becomes "1" and 3 stays "3".
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("count", "" + itemAdapter.getPageSize());
        params.put("page", page < 1? "1" : "" + page);
        return ((EasyHttpPost) EasyHttp.post(context)
                .url("/api/daogouCommon/selectedItem"))
                .params(params);
    }

    /**
     * Binds each HaoDanKuGoods to the post layout. currentGoods is the post whose share button was
     * last pressed, and openClickUrlType is the flag from the latest response.
     */
    class SelectedItemAdapter extends CommonHeaderFooterAdapter<HaoDanKuGoods> {

        protected HaoDanKuGoods currentGoods;
        protected int openClickUrlType;

        public SelectedItemAdapter(EasyActivity activity) {
            super(activity, R.layout.haodanku_selected_item_list_item);
        }

        @Override
        public void convert(ViewHolder holder, HaoDanKuGoods goods, int position) {
            if(goods == null) return;
            // The header name is the fragment's "title" argument, or "优惠券精选" when it is null or
            // empty.
            String title = TextUtils.isEmpty(getArguments().getString("title"))? "优惠券精选" : getArguments().getString("title");
            String user_avatar = PreferencesUtils.get(activity, "haodanku_user_avatar", "");
            // When the avatar preference is empty, the launcher icon is shown instead. The Object
            // cast lets the conditional mix an int resource id with a String URL.
            GlideUtils
                    .with(activity).load((TextUtils.isEmpty(user_avatar)? (Object) R.mipmap.ic_launcher:user_avatar))
                    .circleCrop()
                    .into((ImageView) holder.getView(R.id.haodanku_selected_item_list_item_image));
            holder.setText(R.id.haodanku_selected_item_list_item_name, title);
            holder.setText(R.id.haodanku_selected_item_list_item_time, goods.getCreateAt());
            // Fixed ordering instructions are appended after the copy text. Tapping this view
            // copies the whole displayed text, instructions included.
            holder.setText(R.id.haodanku_selected_item_list_item_content, goods.getCopyContent()
                    + "\n\n【下单方法】识别图中二维码，\n複制里面信息，进入【Tao宝】即可抢购");
            holder.setOnClickListener(R.id.haodanku_selected_item_list_item_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentGoods = goods;
                    // Shares the plain copy text along with the list built by buildShareList.
                    AliMamaUtils.shareGoodsList(activity, goods.getCopyContent().toString(), "", buildShareList(goods));
                }
            });
            holder.setOnClickListener(R.id.haodanku_selected_item_list_item_content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(activity, R.string.social_copy_success);
                    ClipboardUtils.copyToClipboard(activity, ((TextView)holder.getView(R.id.haodanku_selected_item_list_item_content)).getText().toString(), null);
                }
            });
            //优惠券类商品
            GlideUtils
                    .with(activity).load(goods.getImg() != null && goods.getImg().size() > 0 ? goods.getImg().get(0) : null).centerCrop()
                    .into(((ImageView) holder.getView(R.id.goods_list_item_logo)));
            // setText resets the name before the spans are appended, so a recycled holder does not
            // stack old text. The order is market type, pre-sale, activity and then the goods
            // name.
            holder.setText(R.id.goods_list_item_goodsname, GoodsUtils.getItemMarketTypeSpanny(activity, goods));
            holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getPreSaleSpanny(activity, goods));
            holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getActivitySpanny(activity, goods));
            holder.appendFt(R.id.goods_list_item_goodsname, goods.getGoodsName());
            // There are three cases. A non-empty share commission is shown; otherwise, for a
            // logged-in user, a commission is computed from the couponed price and
            // getFanLiPercent; otherwise the view is blanked and made INVISIBLE, which keeps its
            // space.
            String getTaokouling = DaogouPartnerUtils.getShareCommission(activity, goods);
            if (!TextUtils.isEmpty(getTaokouling)) {
                holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission), getTaokouling));
                holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
            }else if(UserBaseUtils.getCurUser(activity, false) != null){
                // getCouponedPrice must return a numeric string here, because Double.parseDouble
                // throws NumberFormatException on anything else.
                holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission_update), DaogouPartnerUtils.calcCommission(activity, Double.parseDouble(GoodsUtils.getCouponedPrice(goods)), goods.getFanLiPercent())));
                holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
            }else{
                holder.setText(R.id.goods_list_item_commission_info, "");
                holder.setVisibility(R.id.goods_list_item_commission_info, View.INVISIBLE);
            }
            // With a coupon, the coupon label and a struck-through sale price are shown; without
            // one, the label is GONE and the sale price is cleared. Both branches show the
            // couponed price at 1.5x size.
            if(goods.getCouponValue() > 0){
                holder.setVisibility(R.id.goods_list_item_coupon_info, View.VISIBLE);
                holder.setText(R.id.goods_list_item_coupon_info, String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponValue(goods)));
                holder.setText(R.id.goods_list_item_couponed_price, new Spanny("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
                        .append(GoodsUtils.getCouponedPrice(goods), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                TextView sale_price = (TextView) holder.getView(R.id.goods_list_item_sale_price);
                // setFlags replaces every paint flag with just strike-through and anti-alias.
                sale_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                sale_price.setText("￥" + GoodsUtils.getSalePrice(goods));
            }else{
                holder.setVisibility(R.id.goods_list_item_coupon_info, View.GONE);
                holder.setText(R.id.goods_list_item_coupon_info, "");
                holder.setText(R.id.goods_list_item_couponed_price, new Spanny("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
                        .append(GoodsUtils.getCouponedPrice(goods), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                TextView sale_price = (TextView) holder.getView(R.id.goods_list_item_sale_price);
                sale_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                sale_price.setText("");
            }
            holder.setOnClickListener(R.id.goods_list_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFastClick drops rapid repeat taps so one touch does not open two screens.
                    if(ClickUtils.isFastClick()) return;
                    // The coupon link opens only when the flag is 1 and the coupon URL is a
                    // non-empty http or https URL. Every other case opens the detail activity by
                    // class name with the item id. Both paths log a click event first.
                    if(openClickUrlType == 1 && !TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())){
                        AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "OPEN_COUPON_CLICK_URL");
                        AliMamaUtils.openUrl(activity, goods);
                    }else{
                        AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity", "itemId=" + goods.getItemId());
                    }
                }
            });
            // Fills the image slots image_0 to image_2, which are looked up by name. Images past
            // the third are not placed here. A slot with no matching image is cleared so a
            // recycled view does not show a stale picture. Posts with no images skip this block.
            if(goods.getImg() != null && goods.getImg().size() > 0){
                for (int index = 0; index < 3; index++){
                    int imageViewId = ResourceUtils.getId(activity, "haodanku_selected_item_list_item_image_" + index);
                    if(index < goods.getImg().size()){
                        GlideUtils
                                .with(activity).load(goods.getImg().get(index)).fitCenter()
                                .into((ImageView) holder.getView(imageViewId));
                        // The listener needs an effectively final copy of the loop index.
                        int finalIndex = index;
                        holder.setOnClickListener(imageViewId, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(ClickUtils.isFastClick()) return;
                                // The viewer receives the tapped index and the post's full image
                                // list as JSON.
                                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.easyandroid.imageselector.ImageDetailListActivity", "index=" + finalIndex + "&list=" + GsonUtils.toJson(goods.getImg()));
                            }
                        });
                    }else{
                        holder.setImageDrawable(imageViewId, null);
                    }
                }
            }
        }

        /**
         * Returns the last shared post, or null until a share button has been pressed.
         */
        public HaoDanKuGoods getCurrentGoods(){
            return currentGoods;
        }

        /**
         * The first entry is a new HaoDanKuGoods with no fields set. After it comes one entry per
         * image from index 1 on, each holding a single image. For example, a post with 3 images
         * yields 3 entries: the blank one, then image 1, then image 2.
         */
        public List<Goods> buildShareList(HaoDanKuGoods goods){
            List<Goods> shareList = new ArrayList<>();
            HaoDanKuGoods itemGoods = new HaoDanKuGoods();
            shareList.add(itemGoods);
            if(goods.getImg() != null && goods.getImg().size() > 0){
                for (int index = 1; index < goods.getImg().size(); index++) {
                    itemGoods = new HaoDanKuGoods();
                    List<String> images = new ArrayList<>();
                    images.add(goods.getImg().get(index));
                    itemGoods.setImg(images);
                    shareList.add(itemGoods);
                }
            }
            return shareList;
        }

        public void setOpenClickUrlType(int openClickUrlType){
            this.openClickUrlType = openClickUrlType;
        }

    }

}
