/*
 * Specialises the loop adapter to a single layout through one catch-all delegate that hands
 * binding to the abstract convert.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;

import java.util.ArrayList;

/**
 * Endless loop adapter whose items all use one layout, bound by convert.
 */
public abstract class CommonLoopAdapter<T> extends MultiItemLoopAdapter<T> {

    public CommonLoopAdapter(EasyActivity activity, final int layoutId) {
        super(activity, new ArrayList<T>());
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Matches every item, so a delegate added later under a higher view type never
                // gets a row.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                // The position arriving here is already reduced modulo the list size. For example,
                // position 7 with three items arrives as 1.
                CommonLoopAdapter.this.convert(holder, item, position);
            }
        });
    }

    /**
     * position is the item's index in the list.
     */
    public abstract void convert(ViewHolder holder, T item, int position);
}
