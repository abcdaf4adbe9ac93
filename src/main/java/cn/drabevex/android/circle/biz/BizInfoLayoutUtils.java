/*
 * Inflates one card for each goods-type BizInfo and appends it to the given LinearLayout, showing
 * the image, the title and a price line built from the item's JSON extras. Other types are
 * skipped, and a null parent or list adds nothing. Each card stores its BizInfo as a view tag. A
 * tap logs an analytics event and starts the item's action through EasyTypeAction, but rapid
 * repeat taps and items without an action are ignored.
 */
package cn.drabevex.android.circle.biz;

import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;

import java.util.List;

public class BizInfoLayoutUtils {

    public static void addBizInfoGoodsLayout(LinearLayout parent, List<BizInfo> list) {
        if (parent == null) {
            return;
        }

        for (int i = 0; list != null && i < list.size(); i++) {
            BizInfo bizInfo = list.get(i);
            // Only goods entries get a card; entries of any other type leave the parent unchanged.
            if (TextUtils.equals(bizInfo.getBizType(), BizInfo.BIZ_TYPE_GOODS)) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_post_biz_goods_layout, parent, false);
                ViewFindUtils.setImageUrl(view, R.id.circle_post_biz_img, parent.getContext(), bizInfo.getBizImg(), R.drawable.image_default);
                // Appending "" makes a null title show as the text "null" instead of passing null
                // to the view.
                ViewFindUtils.setText(view, R.id.circle_post_biz_title, bizInfo.getBizTitle() + "");

                Spanny priceText = new Spanny();
                // The price part is built only when both keys are present; otherwise the card
                // shows just the "view now" label.
                if (GsonUtils.has(bizInfo.getBizExtra(), "salePrice") && GsonUtils.has(bizInfo.getBizExtra(), "couponValue")) {
                    // The price after the coupon is salePrice minus couponValue; for example, 59.9
                    // and 10 give 49.9. If the difference is not positive (salePrice 59.9 with
                    // couponValue 60), the plain salePrice is shown instead.
                    double couponPrice = GsonUtils.get(bizInfo.getBizExtra(), "salePrice", -1D) - GsonUtils.get(bizInfo.getBizExtra(), "couponValue", -1D);
                    priceText.append("￥", new ForegroundColorSpan(ContextCompat.getColor(parent.getContext(), R.color.goods_list_item_coupon_background)))
                            .append(GoodsUtils.formatPrice(couponPrice > 0 ? couponPrice : GsonUtils.get(bizInfo.getBizExtra(), "salePrice", -1D)),
                                    new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(parent.getContext(), R.color.goods_list_item_coupon_background)))
                            .append(parent.getContext().getString(R.string.goods_detail_couponed_price))
                            .append("        ");
                }
                // Appended in every case, after the price when there is one.
                priceText.append("立即查看>>");
                ViewFindUtils.setText(view, R.id.circle_post_biz_desc, priceText);

                // The record is kept as a tag keyed by a resource id, so the click handler reads
                // it from the tapped view instead of capturing the loop variable.
                view.setTag(R.string.app_name, bizInfo);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }

                        BizInfo bizInfo = (BizInfo) v.getTag(R.string.app_name);
                        // Entries with an empty action neither log the event nor start anything.
                        if (bizInfo != null && !TextUtils.isEmpty(bizInfo.getAction())) {
                            AppAgentUtils.onEvent(parent.getContext(), "CIRCLE_POST_DETAIL_BIZ_CLICK", "CIRCLE_POST_DETAIL_BIZ_CLICK");
                            EasyTypeAction.startAction(parent.getContext(), bizInfo.getTitle(), bizInfo.getType(), bizInfo.getAction(), bizInfo.getArgs(), bizInfo.getAppid(), bizInfo.getGhid());
                        }
                    }
                });

                parent.addView(view);
            }
        }
    }
}
