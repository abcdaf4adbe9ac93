/*
 * Binds each Special as a single row with a large banner image and its name, for the list in
 * SpecialListActivity. A tap, ignored when it comes too fast, logs SPECIAL_LIST_ITEM_CLICK with
 * the name and starts the item's action through EasyTypeAction.
 */
package cn.drabevex.android.special;

import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

/**
 * 专题列表适配器（单张大图，单行单列）
 */

public class SpecialListAdapter extends CommonHeaderFooterAdapter<Special> {

    public SpecialListAdapter(EasyActivity activity){
        super(activity, R.layout.goods_special_list_item);
    }

    @Override
    public void convert(ViewHolder holder, final Special item, int position) {
        if(item != null){
            holder.setImageUrl(R.id.goods_special_list_item_logo, activity, item.getBanner(),R.drawable.banner_default);
            // Appending "" shows a null name as the text "null".
            holder.setTextFt(R.id.goods_special_list_item_name, item.getSpecialName()+"");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops repeated taps that ClickUtils judges too quick.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    AppAgentUtils.onEvent(activity, "SPECIAL_LIST_ITEM_CLICK", ""+item.getSpecialName());
                    // There is no check for an empty type or action here, so every accepted tap
                    // launches with whatever values the item holds.
                    EasyTypeAction.startAction(activity, ""+item.getSpecialName(), ""+item.getType(),""+item.getAction(),""+item.getArgs(), ""+item.getAppid(), ""+item.getGhid());
                }
            });
        }
    }
}
