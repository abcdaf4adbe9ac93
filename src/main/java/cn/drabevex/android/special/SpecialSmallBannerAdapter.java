/*
 * Binds Special items into a looping small banner using the same easy_banner_item layout and
 * image, badge and tap rules as SpecialBannerAdapter, with SPECIAL_SMALL_BANNER_ITEM_CLICK as the
 * logged event. In addition, a tap on the delete view is forwarded to a listener supplied by the
 * owner. Both taps pass through the fast-click guard first.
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
 * 专题小Banner适配器
 */

public class SpecialSmallBannerAdapter extends CommonLoopAdapter<Special> {

    /**
     * May be null, in which case delete taps do nothing; it receives only the tapped view, not the
     * item or its position.
     */
    private View.OnClickListener delListener;

    public SpecialSmallBannerAdapter(EasyActivity activity, View.OnClickListener delListener){
        super(activity, R.layout.easy_banner_item);
        this.delListener = delListener;
    }

    @Override
    public void convert(ViewHolder holder, final Special item, int position) {
        if(item != null){
            // The badge and the delete view share one test: "_ad" must appear after the first
            // character of the view type, e.g. "small_ad" shows both, "_ad" shows neither.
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
                    // Items without both a type and an action do not respond to banner taps.
                    if(item != null && !TextUtils.isEmpty(item.getType()) && !TextUtils.isEmpty(item.getAction())) {
                        AppAgentUtils.onEvent(activity, "SPECIAL_SMALL_BANNER_ITEM_CLICK", ""+item.getSpecialName());
                        // Null fields are passed on as the text "null".
                        EasyTypeAction.startAction(activity, ""+item.getSpecialName(), ""+item.getType(),""+item.getAction(),""+item.getArgs(), ""+item.getAppid(), ""+item.getGhid());
                    }
                }
            });
            // The delete handler is attached to every item, including ones whose delete view is
            // hidden.
            holder.setOnClickListener(R.id.easy_banner_item_del, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same fast-click check as the banner tap before calling the owner's
                    // listener.
                    if(ClickUtils.isFastClick()){
                        return;
                    }
                    if(delListener != null){
                        delListener.onClick(view);
                    }
                }
            });
        }
    }
}
