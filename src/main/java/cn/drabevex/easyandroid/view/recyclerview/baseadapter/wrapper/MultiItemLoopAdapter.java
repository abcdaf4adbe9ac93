/*
 * Maps the huge virtual position range onto the real list by taking positions modulo the list
 * size. This applies both when fetching items and to the position given to delegates.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.List;

/**
 * MultiItemTypeAdapter that repeats its items endlessly, for banners: with two or more items it
 * reports Integer.MAX_VALUE rows and position p shows item p % size, so scrolling past the end
 * starts over. A single item is shown once.
 */
public class MultiItemLoopAdapter<T> extends MultiItemTypeAdapter<T> {

    public MultiItemLoopAdapter(EasyActivity activity, List<T> list) {
        super(activity, list);
    }

    private int getRealPosition(int position) {
        int size = getList().size();
        // An empty list skips the modulo, which would otherwise divide by zero.
        return size == 0 ? position : position % size;
    }

    @Override
    public int getItemCount() {
        // For example, three items report Integer.MAX_VALUE rows and row 7 shows item 1. A single
        // item reports 1 row, so nothing loops.
        return getList().size() > 1 ? Integer.MAX_VALUE : getList().size();
    }

    @Override
    public T getItem(int position) {
        return super.getItem(getRealPosition(position));
    }

    @Override
    public void convert(ViewHolder holder, T t) {
        mItemViewDelegateManager.convert(holder, t, getRealPosition(holder.getBindingAdapterPosition()));
    }
}
