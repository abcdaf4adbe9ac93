package com.dalviria.easyandroid.view.viewpager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.helper.MessageUtils;
import com.dalviria.easyandroid.helper.ToastUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ViewpagerAdapter可以使用该Adapter
 */
public abstract class EasyViewPagerAdapter<T> extends PagerAdapter {

    /**
     * 强力注入
     */
    protected EasyActivity activity;

    /**
     * 为true时, 已存在的条目不会重复添加, 默认为false
     */
    protected boolean allowDuplicates;

    /**
     * 当前条目的文件布局id
     */
    protected int itemLayoutId;

    /**
     * 所有条目
     */
    protected List<T> items;

    /**
     * 所有条目
     */
    protected Set<T> itemSet;

    /**
     * 布局加载器
     */
    protected LayoutInflater inflater;

    /**
     * 当前页码(由showLoadResult设置)
     */
    protected int startPosition;

    /**
     * 每页条目数
     */
    protected int pageSize = -1;

    /**
     * 构造函数
     *
     * @param activity     强力注入
     * @param itemLayoutId 条目layout id
     */
    public EasyViewPagerAdapter(EasyActivity activity, int itemLayoutId) {
        this(activity, itemLayoutId, null);
    }

    /**
     * 添加item
     *
     * @param position the position to insert the item
     * @param item     the item to be inserted
     */
    public void addItem(int position, T item) {
        if (position > -1) {
            // The flag reads inverted: duplicates are filtered only when allowDuplicates is true,
            // and the set is updated in both cases.
            if (item != null && (!allowDuplicates || allowDuplicates && !itemSet.contains(item))) {
                itemSet.add(item);
                items.add(position, item);
                notifyDataSetChanged();
            }
        } else {
            // A negative position appends through addItems, so a null item is appended here, while
            // the insert branch rejects null.
            List<T> items = new ArrayList<>();
            items.add(item);
            addItems(items);
        }
    }

    public void addItem(T item) {
        addItem(-1, item);
    }

    /**
     * 添加条目
     *
     * @param items 要添加的条目
     */
    public void addItems(List<T> items) {
        addItems(items, -1);
    }

    /**
     * 添加条目
     *
     * @param items 要添加的条目
     * @param lenth 最多添加的条目数, 小于等于0时全部添加
     */
    public void addItems(List<T> items, int lenth) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // The i < lenth test caps the number of source indexes read, not the number added;
                // skipped duplicates still count toward the cap.
                if (i < lenth || lenth <= 0) {
                    if (!allowDuplicates || (allowDuplicates && !itemSet.contains(items.get(i)))) {
                        itemSet.add(items.get(i));
                        this.items.add(items.get(i));
                    }
                }
            }
            // notifyDataSetChanged runs even when every item was skipped as a duplicate.
            notifyDataSetChanged();
        }
    }

    /**
     * <p>
     * Remove a page for the given position.
     * </p>
     * <p>
     * <p>
     * The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(View)}.
     * </p>
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by
     *                  {@link #instantiateItem(View, int)}.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 清空条目
     */
    public void clearItems() {
        items.clear();
        itemSet.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // This is the real item count; the loop subclass overrides getCount but getDataSize keeps
        // returning this size.
        return items == null ? 0 : items.size();
    }

    /**
     * @param position 页面位置
     * @return 对应的条目, 不存在时返回null
     */
    public T getItem(int position) {
        // The page position is mapped to a data index first, so subclasses that report virtual
        // positions still reach a valid item.
        position = getRealPosition(position);
        if (items != null && items.size() > 0 && position >= 0 && position < items.size()) {
            return getItems().get(position);
        }
        return null;
    }

    /**
     * @return the items
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Create the page for the given position. The adapter is responsible for
     * adding the view to the container given here, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(View)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page. This does not need to be a View,
     * but can be some other container of the page.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(container, position);
        // getItem can return null for an out-of-range position, so bindView must accept a null
        // bean.
        bindView(view, getItem(position), position);
        container.addView(view);
        return view;
    }

    /**
     * @return 当前页码, 至少为1
     */
    public int getSpanCount() {
        // This reuses startPosition as the last loaded page number; 0 or negative is reported as
        // 1.
        return startPosition > 0 ? startPosition : 1;
    }

    /**
     * 获得每页条目数
     *
     * @return the pageSize
     */
    public int getPageSize() {
        // A pageSize of zero or less falls back to EasyHttp's page size for the activity.
        return pageSize <= 0 ? EasyHttp.getPageSize(activity) : pageSize;
    }

    /**
     * 获得开始位置
     *
     * @return the startPosition
     */
    public int getStartPosition() {
        return 0;
    }

    /**
     * @param position 页面位置
     * @return 对应的条目
     */
    public T getItemAt(int position) {
        return getItem(position);
    }

    /**
     * 获得数据总大小
     *
     * @return 条目数量
     */
    public int getDataSize() {
        return items == null ? 0 : items.size();
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
     * required for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 取得真正的索引
     *
     * @param position 页面位置
     * @return 数据中的索引
     */
    public int getRealPosition(int position) {
        return position;
    }

    /**
     * 创建每个条目的View, 默认使用{@link #inflater}加载{@link #itemLayoutId}
     *
     * @param container 父容器
     * @param position  页面位置
     * @return 创建的View
     */
    public View createView(ViewGroup container, int position) {
        return inflater.inflate(itemLayoutId, container, false);
    }

    /**
     * 将数据和view绑定
     *
     * @param view
     * @param bean
     * @param position
     */
    public abstract void bindView(View view, T bean, int position);

    /**
     * 移除条目
     *
     * @param item the item to be removed
     */
    public void removeItem(T item) {
        if (item != null) {
            // Both collections are updated together; List.remove drops only the first equal
            // element even if duplicates were stored.
            itemSet.remove(item);
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * 移除条目
     *
     * @param items to be removed
     */
    public void removeItems(List<T> items) {
        if (items != null) {
            itemSet.removeAll(items);
            this.items.removeAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * <p>
     * 当allowDuplicates为true的时候, 已存在的条目不会重复添加
     * </p>
     * <p>
     * 请在{@link #setItems(List)}之前调用
     * </p>
     *
     * @param allowDuplicates <code>true</code> 不添加重复条目, 默认为<code>false</code>
     */
    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    /**
     * 采用新的item取代position索引中对应的item
     *
     * @param position the position of the item to be replaced
     * @param item     the new item
     */
    public void setItem(int position, T item) {
        if (position > -1) {
            if (item != null && (!allowDuplicates || allowDuplicates && !itemSet.contains(item))) {
                // The old item is taken out of the set before the new one is added; a position
                // past the end throws IndexOutOfBoundsException.
                itemSet.remove(items.get(position));
                itemSet.add(item);
                items.set(position, item);
                notifyDataSetChanged();
            }
        } else {
            // A negative position replaces the whole list with this single item instead of
            // changing one entry.
            List<T> items = new ArrayList<>();
            items.add(item);
            setItems(items);
        }
    }

    public void setItem(T item) {
        setItem(-1, item);
    }

    /**
     * 设置条目
     *
     * @param items 设置的条目
     */
    public void setItems(List<T> items) {
        setItems(items, -1);
    }

    /**
     * 设置条目
     *
     * @param items 条目值
     * @param i     最多设置的条目数, 小于等于0时全部设置
     */
    public void setItems(List<T> items, int i) {
        // Both collections are cleared first, so a null list leaves the adapter empty rather than
        // unchanged.
        this.items.clear();
        this.itemSet.clear();
        if (items != null) {
            for (int j = 0; j < items.size(); j++) {
                if (j < i || i <= 0) {
                    if (!allowDuplicates || allowDuplicates && !itemSet.contains(items.get(j))) {
                        itemSet.add(items.get(j));
                        this.items.add(items.get(j));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @param activity        强力注入
     * @param loadingLayout   加载LoadingLayout
     * @param viewPager       ViewPager实例化
     * @param page            请求结果状态, 0表示成功
     * @param errorObj        返回错误信息
     * @param items           数据集合
     * @param startPosition   当前页码, 为1时替换全部条目, 否则追加
     * @param onClickListener 点击重新执行该方法的方法
     */
    public void showLoadResult(EasyActivity activity, LoadingLayout loadingLayout, EasyViewPager viewPager, int page, String errorObj, List<T> items, int startPosition, View.OnClickListener onClickListener) {
        if (loadingLayout != null) {
            loadingLayout.showContent();
        }
        if (page == 0) {
            if (viewPager != null) {
                viewPager.setVisibility(View.VISIBLE);
            }
            // The stored page number moves only on a first-page load or when data arrived, so an
            // empty later page does not advance it.
            if (startPosition == 1 || (items != null && items.size() > 0)) {
                this.startPosition = startPosition;
            }
            if (startPosition == 1) {
                setItems(items);
            } else {
                addItems(items);
            }
        }
        // With no items at all, success shows the no-result message and failure shows the loading
        // error, both with the retry listener.
        if (page == 0 && getItems().size() <= 0) {
            if (loadingLayout != null) {
                loadingLayout.showError(MessageUtils.getMessage(activity, errorObj, activity.getString(R.string.tips_no_result)), onClickListener);
            }
            return;
        } else if (page != 0 && getItems().size() <= 0) {
            if (loadingLayout != null) {
                loadingLayout.showError(MessageUtils.getMessage(activity, errorObj, activity.getString(R.string.tips_loading_error)), onClickListener);
            }
            return;
        } else if (page != 0) {
            ToastUtils.showToast(activity, MessageUtils.getMessage(activity, errorObj, activity.getString(R.string.tips_loading_error)));
        }
    }

    /**
     * @param items 条目
     * @param page  页码, 为1时替换全部条目, 否则追加
     */
    public void setItemsForPage(List<T> items, int page) {
        if (page == 1) {
            setItems(items);
        } else {
            addItems(items);
        }
    }

    /**
     * 设置每页显示的item的个数
     *
     * @param pageSize
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 构造函数
     *
     * @param activity     强力注入
     * @param itemLayoutId 条目layout id
     * @param items        条目
     */
    public EasyViewPagerAdapter(EasyActivity activity, int itemLayoutId, List<T> items) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.itemLayoutId = itemLayoutId;
        this.items = new ArrayList<>();
        this.itemSet = new HashSet<>();
        // Collections are created before setItems, which clears and fills them and calls
        // notifyDataSetChanged.
        setItems(items);
    }
}
