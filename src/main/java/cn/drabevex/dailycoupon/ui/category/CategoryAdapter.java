/*
 * Binds each Category to a grid cell showing its name and logo. Tapping a cell logs an analytics
 * event and opens the goods list screen for that category, passing the theme colour, the name as
 * title, the id and a category type of 2.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

public class CategoryAdapter extends CommonHeaderFooterAdapter<Category> {
    private String themeColor;
    /**
     * Uses the default goods_category_item layout. The three-argument constructor lets a caller
     * supply another layout.
     */
    public CategoryAdapter(EasyActivity activity, String themeColor) {
        this(activity, themeColor, R.layout.goods_category_item);
    }
    
    public CategoryAdapter(EasyActivity activity, String themeColor, int layoutResId) {
        super(activity, layoutResId);
        this.themeColor = themeColor;
    }
    
    @Override
    public void convert(ViewHolder holder, final Category item, int position) {
        // A null item returns before any binding, so the recycled cell keeps whatever it showed
        // before.
        if(item == null) {
            return;
        }
        
        holder.setTextFt(R.id.goods_category_item_text, item.getCategoryName());
        holder.setImageUrl(R.id.goods_category_item_logo, activity, item.getLogo(), R.drawable.image_default);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils reports as fast clicks are ignored, so rapid double taps
                // don't open the list twice.
                if(ClickUtils.isFastClick()){
                    return;
                }
                AppAgentUtils.onEvent(activity, "GOODS_LIST_CATEGORY_CLICK", item.getCategoryName()+"");
                // Pages opened from this grid get categoryType 2, while CategoryHomeFragment
                // builds its category pages with categoryType 1.
                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "themeColor="+themeColor+"&title=" + item.getCategoryName() + "&categoryId=" + item.getCategoryId() + "&categoryType=2");
            }
        });
    }
}
