/*
 * Binds Goods entries into list rows or grid cells for an adapter that supports header and footer
 * views. It also decides what tapping a row opens. The constructor chooses the item layout. Two
 * setters store switches that convert consults on each bind, for the coupon-link behaviour and the
 * ranking badge. convert builds the title and descriptions from GoodsUtils spans and picks the
 * commission wording from a stored preference. Each optional view is explicitly shown or cleared,
 * because RecyclerView reuses holders across items.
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
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

public class GoodsListAdapter extends CommonHeaderFooterAdapter<Goods> {
    /**
     * Only the value 1 lets taps use the coupon click URL; it defaults to 0.
     */
    protected int openClickUrl;
    /**
     * How many top positions get a rank badge; 0, the default, disables it.
     */
    protected int rankingNum;

    public GoodsListAdapter(EasyActivity activity, String mode) {
        // Any mode other than "1", null included, uses the plain list layout.
        this(activity, TextUtils.equals(mode, "1") ? R.layout.goods_list_item_grid :  R.layout.goods_list_item);
    }

    public GoodsListAdapter(EasyActivity activity, int layoutItemId) {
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
            // Binds the first image only when the list is non-null and non-empty.
            if(item.getImg() != null && item.getImg().size() > 0){
                holder.setImageUrl(R.id.goods_list_item_logo, activity, item.getImg().get(0), R.drawable.image_default);
            }
            // The state tip label is visible only when GoodsUtils returns non-empty text for it.
            holder.setVisible(R.id.goods_list_item_logo_tips, !TextUtils.isEmpty(GoodsUtils.getGoodsStateTipsString(activity, item)));
            holder.setText(R.id.goods_list_item_logo_tips, GoodsUtils.getGoodsStateTipsString(activity, item));
            holder.setText(R.id.goods_list_item_goodsname, GoodsUtils.getItemMarketTypeSpanny(activity, item));
            holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getPreSaleSpanny(activity, item));
            holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getActivitySpanny(activity, item));
            holder.appendFt(R.id.goods_list_item_goodsname, item.getGoodsName());

            // Visible when both pre-sale amounts are positive, or when there is an activity with a
            // type above zero and some description text.
            holder.setVisible(R.id.goods_list_item_activity_desc, (item.getPresale_deposit() > 0 && item.getPresale_discount_fee() > 0) || (item.getActivityType() > 0 && !TextUtils.isEmpty(item.getActivityDesc())));
            holder.setText(R.id.goods_list_item_activity_desc, GoodsUtils.getPreSaleDescSpanny(activity, item));
            holder.append(R.id.goods_list_item_activity_desc, GoodsUtils.getActivityDescSpanny(activity, item));
            holder.setTextFt(R.id.goods_list_item_shopname, TextUtils.isEmpty(item.getShopName()) ? "" : item.getShopName());
            // A missing shop name keeps its space (INVISIBLE), and the name is dimmed to 0.6
            // alpha.
            holder.setVisibility(R.id.goods_list_item_shopname, TextUtils.isEmpty(item.getShopName()) ? View.INVISIBLE : View.VISIBLE);
            holder.setAlpha(R.id.goods_list_item_shopname, 0.6f);
            // The sales count is formatted by GoodsUtils.formatQty and inserted into the
            // sale-quantity template.
            holder.setText(R.id.goods_list_item_saleqty_info, String.format(activity.getString(R.string.goods_list_item_tips_sale_qty_info), "" + GoodsUtils.formatQty(activity, item.getSaleQty())));
            holder.setVisibility(R.id.goods_list_item_video_play, URLUtil.isNetworkUrl(item.getVideoUrl()) ? View.VISIBLE : View.GONE);
            // Partner commission display: the preference must be exactly "1". A positive partner
            // commission rate wins and shows the share text. Failing that, a positive item
            // commission shows the update wording. Otherwise the label is blanked and hidden, with
            // its space kept.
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
            // Both branches reset the coupon label, the couponed price and the original price, so
            // no value from a reused holder survives.
            if(item.getCouponValue() > 0){
                holder.setVisibility(R.id.goods_list_item_coupon_info, View.VISIBLE);
                holder.setText(R.id.goods_list_item_coupon_info, String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponValue(item)));
                // The couponed price is rendered as a colored currency sign plus an amount
                // enlarged 1.5 times.
                holder.setText(R.id.goods_list_item_couponed_price, (new Spanny("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))).append(GoodsUtils.getCouponedPrice(item), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                TextView sale_price = holder.getView(R.id.goods_list_item_sale_price);
                // Replaces all paint flags with strike-through plus anti-aliasing, marking the
                // original price as crossed out.
                sale_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                sale_price.setText("￥" + GoodsUtils.getSalePrice(item));
            }else{
                holder.setVisibility(R.id.goods_list_item_coupon_info, View.GONE);
                holder.setText(R.id.goods_list_item_coupon_info, "");
                holder.setText(R.id.goods_list_item_couponed_price, (new Spanny("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))).append(GoodsUtils.getCouponedPrice(item), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                TextView sale_price = holder.getView(R.id.goods_list_item_sale_price);
                sale_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                sale_price.setText("");
            }
            // Shows a badge only where position + 1 is no greater than rankingNum: with 5,
            // positions 0 to 4 display 1 to 5.
            if(position + 1 <= rankingNum && rankingNum > 0){
                holder.setVisibility(R.id.goods_list_item_ranking_num, View.VISIBLE);
                holder.setText(R.id.goods_list_item_ranking_num, "" + (position + 1));
            } else {
                holder.setVisibility(R.id.goods_list_item_ranking_num, View.GONE);
            }
            // Set again on each bind; the final item is captured so the listener matches the row's
            // current goods.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns early on a tap ClickUtils reports as a fast repeat.
                    if(ClickUtils.isFastClick()) return;

                    // The coupon URL route needs openClickUrl equal to 1 and a non-empty http or
                    // https link; otherwise the item's detail page opens.
                    if(openClickUrl == 1 && !TextUtils.isEmpty(item.getCoupon_click_url()) && URLUtil.isNetworkUrl(item.getCoupon_click_url())){
                        AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "OPEN_COUPON_CLICK_URL");
                        AliMamaUtils.openUrl(activity, item);
                    } else {
                        AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity", "itemId=" + item.getItemId());
                    }
                }
            });

        }

    }
}
