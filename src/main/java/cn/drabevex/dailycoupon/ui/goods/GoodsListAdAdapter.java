/*
 * Fills one product row or grid cell per Goods in a native-ad list adapter and sets what a tap
 * does. The layout is fixed at construction. openClickUrl and rankingNum are read on every bind,
 * so set them before rows are drawn. convert builds the display text from GoodsUtils and the
 * partner preference. Every conditional view is reset in each branch because holders are reused. A
 * tap either opens the coupon link or starts the detail screen, and logs an analytics event first.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.graphics.Paint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.AdPlusNativeAdapter;
import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.dailycoupon.partner.DaogouPartnerUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

public class GoodsListAdAdapter extends AdPlusNativeAdapter<Goods> {
    /**
     * When 1, a tap opens the coupon click URL if it is valid; the default 0 or any other value
     * sends taps to the detail screen.
     */
    protected int openClickUrl;
    /**
     * Number of leading positions that show a 1-based rank badge; the default 0 shows none.
     */
    protected int rankingNum;

    public GoodsListAdAdapter(EasyActivity activity, String mode) {
        // Mode "1" picks the grid layout; any other value falls back to the list layout, including
        // null, which TextUtils.equals accepts.
        this(activity, TextUtils.equals(mode, "1") ? R.layout.goods_list_item_grid :  R.layout.goods_list_item);
    }

    public GoodsListAdAdapter(EasyActivity activity, int layoutItemId) {
        super(activity, layoutItemId);
    }

    public void setOpenClickUrl(int openClickUrl) {
        this.openClickUrl = openClickUrl;
    }

    public void setRankingNum(int rankingNum) {
        this.rankingNum = rankingNum;
    }

    @Override
    public void convert(ViewHolder holder, final Goods item, int position) {
        if(item != null){
            if(item.getImg() != null && item.getImg().size() > 0){
                // Only the first image is shown, with image_default as the placeholder.
                holder.setImageUrl(R.id.goods_list_item_logo, activity, item.getImg().get(0), R.drawable.image_default);
            }
            holder.setVisible(R.id.goods_list_item_logo_tips, !TextUtils.isEmpty(GoodsUtils.getGoodsStateTipsString(activity, item)));
            holder.setText(R.id.goods_list_item_logo_tips, GoodsUtils.getGoodsStateTipsString(activity, item));
            // The title is built in order: market-type tag, pre-sale tag, activity tag, then the
            // name, each appended to the text before it.
            holder.setText(R.id.goods_list_item_goodsname, GoodsUtils.getItemMarketTypeSpanny(activity, item));
            holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getPreSaleSpanny(activity, item));
            holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getActivitySpanny(activity, item));
            holder.appendFt(R.id.goods_list_item_goodsname, item.getGoodsName());

            // Shown for a pre-sale whose deposit and discount fee are both above zero, or for an
            // activity with a positive type and a non-empty description; for example, a deposit of
            // 10 with a discount fee of 0 and no activity hides it.
            holder.setVisible(R.id.goods_list_item_activity_desc, (item.getPresale_deposit() > 0 && item.getPresale_discount_fee() > 0) || (item.getActivityType() > 0 && !TextUtils.isEmpty(item.getActivityDesc())));
            holder.setText(R.id.goods_list_item_activity_desc, GoodsUtils.getPreSaleDescSpanny(activity, item));
            holder.append(R.id.goods_list_item_activity_desc, GoodsUtils.getActivityDescSpanny(activity, item));
            holder.setTextFt(R.id.goods_list_item_shopname, TextUtils.isEmpty(item.getShopName()) ? "" : item.getShopName());
            // INVISIBLE keeps the slot's space, so rows without a shop keep the same alignment.
            holder.setVisibility(R.id.goods_list_item_shopname, TextUtils.isEmpty(item.getShopName()) ? View.INVISIBLE : View.VISIBLE);
            holder.setAlpha(R.id.goods_list_item_shopname, 0.6f);
            holder.setText(R.id.goods_list_item_saleqty_info, String.format(activity.getString(R.string.goods_list_item_tips_sale_qty_info), "" + GoodsUtils.formatQty(activity, item.getSaleQty())));
            // The play icon shows only for an http or https video URL.
            holder.setVisibility(R.id.goods_list_item_video_play, URLUtil.isNetworkUrl(item.getVideoUrl()) ? View.VISIBLE : View.GONE);
            // The commission text is hidden unless the "showDaogouPartner" preference is exactly
            // "1". Then a positive partner rate shows the share text, else a positive item
            // commission shows the update text, else it is hidden. Each branch sets both text and
            // visibility, so a reused holder never keeps an old amount.
            if(!TextUtils.equals(PreferencesUtils.get(activity, "showDaogouPartner", ""), "1")){
                holder.setText(R.id.goods_list_item_commission_info, "");
                holder.setVisibility(R.id.goods_list_item_commission_info, View.INVISIBLE);
            } else if(DaogouPartnerUtils.getCommissionRate(activity) > 0){
                holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission), "" + item.getCommissionMoney()));
                holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
            } else if(item.getCommissionMoney() > 0){
                holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission_update), "" + item.getCommissionMoney()));
                holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
            } else {
                holder.setText(R.id.goods_list_item_commission_info, "");
                holder.setVisibility(R.id.goods_list_item_commission_info, View.INVISIBLE);
            }
            if(item.getCouponValue() > 0){
                holder.setVisibility(R.id.goods_list_item_coupon_info, View.VISIBLE);
                holder.setText(R.id.goods_list_item_coupon_info, String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponValue(item)));
                // A colored "￥" is followed by the couponed amount at 1.5 times size in the same
                // color.
                holder.setText(R.id.goods_list_item_couponed_price, (new Spanny("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))).append(GoodsUtils.getCouponedPrice(item), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                TextView sale_price = holder.getView(R.id.goods_list_item_sale_price);
                // Skipped when the layout has no sale-price view.
                if(sale_price != null) {
                    // setFlags replaces the whole flag set, leaving only strike-through and
                    // anti-aliasing.
                    sale_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    sale_price.setText("￥" + GoodsUtils.getSalePrice(item));
                }
            }else{
                holder.setVisibility(R.id.goods_list_item_coupon_info, View.GONE);
                holder.setText(R.id.goods_list_item_coupon_info, "");
                holder.setText(R.id.goods_list_item_couponed_price, (new Spanny("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))).append(GoodsUtils.getCouponedPrice(item), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                TextView sale_price = holder.getView(R.id.goods_list_item_sale_price);
                if(sale_price != null) {
                    sale_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    sale_price.setText("");
                }
            }
            // With rankingNum 3, positions 0, 1 and 2 show 1, 2 and 3, and position 3 onward hides
            // the badge.
            if(position + 1 <= rankingNum && rankingNum > 0){
                holder.setVisibility(R.id.goods_list_item_ranking_num, View.VISIBLE);
                holder.setText(R.id.goods_list_item_ranking_num, "" + (position + 1));
            } else {
                holder.setVisibility(R.id.goods_list_item_ranking_num, View.GONE);
            }
            // Rebound on every bind so a recycled row acts on the item it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores a tap that ClickUtils judges too soon after the previous one.
                    if(ClickUtils.isFastClick()) return;

                    // Any failed check here (openClickUrl not 1, an empty URL, or one that is not
                    // http or https) falls through to the detail screen.
                    if(openClickUrl == 1 && !TextUtils.isEmpty(item.getCoupon_click_url()) && URLUtil.isNetworkUrl(item.getCoupon_click_url())){
                        AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "OPEN_COUPON_CLICK_URL");
                        AliMamaUtils.openUrl(activity, item);
                    } else {

                        AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
                        // Starts the detail activity by class name and passes the id as an
                        // "itemId=" parameter.
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity", "itemId=" + item.getItemId());
                    }
                }
            });

        }

    }
}
