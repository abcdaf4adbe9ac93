/*
 * Binds Special items as buttons from the goods_list_button_item layout, each showing the item's
 * name and logo. Tapping a button logs SPECIAL_BUTTON_ITEM_CLICK with the name and starts the
 * item's action through EasyTypeAction.
 */
package cn.drabevex.android.special;

import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * 专题按钮适配器
 */

public class SpecialButtonAdapter extends CommonAdapter<Special> {

    public SpecialButtonAdapter(EasyActivity activity){
        super(activity, R.layout.goods_list_button_item);
    }

    @Override
    public void convert(ViewHolder holder, final Special item, int position) {
        if(item != null) {
            holder.setTextFt(R.id.goods_list_button_item_text, item.getSpecialName());
            // image_default is the drawable given to the loader for this logo.
            holder.setImageUrl(R.id.goods_list_button_item_logo, activity, item.getLogo(),R.drawable.image_default);
            // The whole item view is clickable, with no fast-click guard and no check for an empty
            // type or action.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppAgentUtils.onEvent(activity, "SPECIAL_BUTTON_ITEM_CLICK", ""+item.getSpecialName());
                    // Null fields are passed on as the text "null".
                    EasyTypeAction.startAction(activity, ""+item.getSpecialName(), ""+item.getType(),""+item.getAction(),""+item.getArgs(), ""+item.getAppid(), ""+item.getGhid());
                }
            });
        }
    }
}
