/*
 * Binds Special items into a looping banner built from the easy_banner_item layout. Each item
 * shows its banner image, plus an ad badge and a delete view when its view type marks it as an ad.
 * A tap on the image, ignored when it comes too fast or the item lacks a type or action, logs
 * SPECIAL_BANNER_ITEM_CLICK and starts the item's action through EasyTypeAction.
 */
package cn.drabevex.android.special;

import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

/**
 * 专题Banner适配器
 */

public class SpecialBannerAdapter extends CommonLoopAdapter<Special> {

    public SpecialBannerAdapter(EasyActivity activity){
        super(activity, R.layout.easy_banner_item);
    }

    @Override
    public void convert(ViewHolder holder, final Special item, int position) {
        if(item != null){
            // The check is greater than zero, so "_ad" must come after the first character:
            // "banner_ad" gives 6 and shows the badge, while "_ad" gives 0 and hides it.
            holder.setVisible(R.id.easy_banner_item_ad, !TextUtils.isEmpty(item.getViewType()) && item.getViewType().indexOf("_ad")>0);
            holder.setVisible(R.id.easy_banner_item_del, !TextUtils.isEmpty(item.getViewType()) && item.getViewType().indexOf("_ad")>0);
            holder.setImageUrl(R.id.easy_banner_item_banner, activity, item.getBanner(),R.drawable.banner_default);
            holder.setOnClickListener(R.id.easy_banner_item_banner, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops repeated taps that ClickUtils judges too quick.
                    if(ClickUtils.isFastClick()){
                        return;
                    }
                    // Items without both a type and an action do not respond to taps.
                    if(item != null && !TextUtils.isEmpty(item.getType()) && !TextUtils.isEmpty(item.getAction())) {
                        AppAgentUtils.onEvent(activity, "SPECIAL_BANNER_ITEM_CLICK", ""+item.getSpecialName());
                        // Concatenating with "" turns any null field into the text "null" instead
                        // of passing null.
                        EasyTypeAction.startAction(activity, ""+item.getSpecialName(), ""+item.getType(),""+item.getAction(),""+item.getArgs(), ""+item.getAppid(), ""+item.getGhid());
                    }
                }
            });

        }
    }
}
