/*
 * Binds search results through the ad-aware goods adapter with its duplicate check turned off. It
 * also shows a marker title on exactly one row: the first bound item whose id equals
 * mamaBeginItemId and whose source is "alimama".
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

public class GoodsSearchListAdapter extends GoodsListAdAdapter {
    private int totalPage;
    private String mamaBeginItemId;
    private int mamaBeginItemPosition;

    public GoodsSearchListAdapter(EasyActivity activity) {
        super(activity, R.layout.goods_search_list_item);
        this.checkRepeat = false;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setMamaBeginItemId(String mamaBeginItemId) {
        this.mamaBeginItemId = mamaBeginItemId;
        // Resetting the position to -1 lets the next binding pass look for the new id again.
        this.mamaBeginItemPosition = -1;
    }

    @Override
    public void convert(ViewHolder viewHolder, Goods item, int position) {
        super.convert(viewHolder, item, position);
        if (item != null) {
            // The first matching row to be bound claims the marker, and later matches are ignored.
            // For example, if row 7 matches first, only row 7 shows the marker.
            if (mamaBeginItemPosition == -1 && TextUtils.equals(item.getItemId(), mamaBeginItemId) && TextUtils.equals(item.getItemFrom(), "alimama")) {
                mamaBeginItemPosition = position;
            }
            // Visibility is set on every bind because holders are recycled, so a reused row must
            // hide a marker left from before.
            viewHolder.setVisible(R.id.goods_search_list_mark_title, mamaBeginItemPosition == position);
        }
    }
}
