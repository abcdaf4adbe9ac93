/*
 * Binds Special items into a looping headline ticker from the easy_banner_toutiao_item layout,
 * showing only each item's name. Tapping anywhere on a row logs SPECIAL_TOUTIAO_ITEM_CLICK with
 * the name and starts the item's action through EasyTypeAction.
 */
package cn.drabevex.android.special;

import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

/**
 * 专题Banner头条适配器
 */

public class SpecialBannerToutiaoAdapter extends CommonLoopAdapter<Special> {

    public SpecialBannerToutiaoAdapter(EasyActivity activity){
        super(activity, R.layout.easy_banner_toutiao_item);
    }

    @Override
    public void convert(ViewHolder holder, final Special item, int position) {
        if(item != null){
            holder.setTextFt(R.id.easy_banner_toutiao_item_text, item.getSpecialName());
            // Unlike the banner adapters, this handler has no fast-click guard and no check for an
            // empty type or action, so each tap launches.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppAgentUtils.onEvent(activity, "SPECIAL_TOUTIAO_ITEM_CLICK", ""+item.getSpecialName());
                    // Each field is concatenated with "", so a null value arrives as the text
                    // "null".
                    EasyTypeAction.startAction(activity, ""+item.getSpecialName(), ""+item.getType(),""+item.getAction(),""+item.getArgs(), ""+item.getAppid(), ""+item.getGhid());
                }
            });
        }
    }
}
