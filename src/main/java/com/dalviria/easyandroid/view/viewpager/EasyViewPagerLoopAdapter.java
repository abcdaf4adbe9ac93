package com.dalviria.easyandroid.view.viewpager;

import com.dalviria.easyandroid.EasyActivity;

import java.util.List;

/**
 * 无限循环ViewPagerAdapter, 只有当数据条目不为1时, 才能实现循环播放.
 */
public abstract class EasyViewPagerLoopAdapter<T> extends EasyViewPagerAdapter<T> {

    private boolean looping;

    /**
     * @param activity     强力注入
     * @param itemLayoutId 条目layout id
     */
    public EasyViewPagerLoopAdapter(EasyActivity activity, int itemLayoutId) {
        this(activity, itemLayoutId, null);
    }

    /**
     * @param looping the looping to set
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * <b>注:</b> 将默认跳转到第100*(realCount)项
     */
    @Override
    public int getStartPosition() {
        // super.getCount is the real size, so with 3 items the pager starts at 300, which maps
        // back to index 0 and leaves room to scroll left.
        return super.getCount() * 100;
    }

    @Override
    public int getCount() {
        // An empty list reports no pages; only a single item stops the looping.
        return getItems() == null || getItems().isEmpty() ? 0 : (getItems().size() == 1 ? 1 : Integer.MAX_VALUE);
    }

    @Override
    public int getRealPosition(int position) {
        // Position 300 with 3 items gives 0 and 301 gives 1; negative positions and an empty list
        // map to 0.
        return getDataSize() == 0 || position <= 0 ? 0 : position % getDataSize();
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * @param activity     强力注入
     * @param itemLayoutId 条目layout id
     * @param items        条目
     */
    public EasyViewPagerLoopAdapter(EasyActivity activity, int itemLayoutId, List<T> items) {
        super(activity, itemLayoutId, items);
    }

    /**
     * 总是返回POSITION_NONE, 数据变化时重新创建所有页面
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on each data change, so
        // replaced items are rebound.
        return POSITION_NONE;
    }
}
