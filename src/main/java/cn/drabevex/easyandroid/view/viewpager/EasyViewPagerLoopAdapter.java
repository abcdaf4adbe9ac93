/*
 * Makes the view adapter loop by reporting a huge page count and folding each pager position back
 * onto the list with a modulo.
 */
package cn.drabevex.easyandroid.view.viewpager;

import cn.drabevex.easyandroid.EasyActivity;

import java.util.List;

public abstract class EasyViewPagerLoopAdapter<T> extends EasyViewPagerAdapter<T> {
    private boolean loopWhenSingle;

    public EasyViewPagerLoopAdapter(EasyActivity activity, int layoutId) {
        this(activity, layoutId, null);
    }

    public EasyViewPagerLoopAdapter(EasyActivity activity, int layoutId, List<T> list) {
        super(activity, layoutId, list);
    }

    public boolean getLoopWhenSingle() {
        return loopWhenSingle;
    }

    public void setLoopWhenSingle(boolean loopWhenSingle) {
        this.loopWhenSingle = loopWhenSingle;
    }

    @Override
    public int getCount() {
        // Returns 0 pages when empty and 1 for a single item, so one item does not scroll; two or
        // more items report Integer.MAX_VALUE.
        return getList() == null || getList().isEmpty() ? 0 : getList().size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public int getRealItemPosition(int position) {
        // With 3 items, position 7 maps to index 1; non-positive positions map to 0.
        return getRealItemCount() == 0 || position <= 0 ? 0 : position % getRealItemCount();
    }

    @Override
    public int getFirstItem() {
        // The list size times 100 is a multiple of the size, so the start page shows item 0; for
        // example, 3 items give 300, and 300 % 3 is 0.
        return super.getCount() * 100;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild its pages on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
