package com.dalviria.easyandroid.view.viewpager;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 以Fragment作为页面的ViewPager适配器
 */
public abstract class EasyViewPagerFragmentAdapter<T> extends FragmentPagerAdapter {

    /**
     * 为true时, 已存在的条目不会重复添加, 默认为false
     */
    protected boolean allowDuplicates;

    /**
     * Fragments are cached by page position, so the cache must be cleared or rebuilt when items
     * change position.
     */
    protected SparseArray<Fragment> fragmentCache;

    /**
     * 所有条目
     */
    protected List<T> items;

    /**
     * 所有条目
     */
    protected Set<T> itemSet;

    protected int spanCount;

    /**
     * 每页条目数
     */
    protected int pageSize = -1;

    /**
     * 构造函数
     *
     * @param fragmentManager FragmentManager
     */
    public EasyViewPagerFragmentAdapter(FragmentManager fragmentManager) {
        this(fragmentManager, null);
    }

    /**
     * 添加item
     *
     * @param position the position to insert the item
     * @param item     the item to be inserted
     */
    public void addItem(int position, T item) {
        if (position > -1) {
            // Duplicates are filtered only when allowDuplicates is true, the reverse of what the
            // name suggests.
            if (item != null && (!allowDuplicates || allowDuplicates && !itemSet.contains(item))) {
                itemSet.add(item);
                items.add(position, item);
                fragmentCache.clear();
                notifyDataSetChanged();
            }
        } else {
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
                // The cap applies to source indexes, so skipped duplicates still use up part of
                // lenth.
                if (i < lenth || lenth <= 0) {
                    if (!allowDuplicates || (allowDuplicates && !itemSet.contains(items.get(i)))) {
                        itemSet.add(items.get(i));
                        this.items.add(items.get(i));
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 清空条目
     */
    public void clearItems() {
        items.clear();
        fragmentCache.clear();
        itemSet.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        // 已创建的Fragment按位置缓存
        if (fragmentCache.get(position) != null) {
            result = fragmentCache.get(position);
        } else {
            result = createFragment(position);
            // createFragment is called once per position, and the result is kept until the items
            // change.
            fragmentCache.put(position, result);
        }

        return result;
    }

    /**
     * @return the items
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * spanCount >= 1
     *
     * @return the spanCount
     */
    public int getSpanCount() {
        // spanCount is never assigned here, so this returns 1 unless a subclass sets it.
        return spanCount > 0 ? spanCount : 1;
    }

    /**
     * 获得每页条目数, 默认20
     *
     * @return the pageSize
     */
    public int getPageSize() {
        // Zero or negative falls back to 20 items per page.
        return pageSize <= 0 ? 20 : pageSize;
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
        // Unlike the view adapter, this throws IndexOutOfBoundsException for a position outside
        // the list.
        return items.get(getRealPosition(position));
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
     * 取得真正的索引
     *
     * @param position 页面位置
     * @return 数据中的索引
     */
    public int getRealPosition(int position) {
        return position;
    }

    /**
     * 移除条目
     *
     * @param item the item to be removed
     */
    public void removeItem(T item) {
        if (item != null) {
            itemSet.remove(item);
            items.remove(item);
            fragmentCache.clear();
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
            fragmentCache.clear();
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
                // The replaced item leaves the set first; a position past the end throws
                // IndexOutOfBoundsException.
                itemSet.remove(items.get(position));
                itemSet.add(item);
                items.set(position, item);
                fragmentCache.clear();
                notifyDataSetChanged();
            }
        } else {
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
        // Both collections are cleared first, so a null list empties the adapter.
        this.items.clear();
        this.itemSet.clear();
        this.fragmentCache.clear();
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
     * 设置每页显示的item的个数
     *
     * @param pageSize
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public abstract Fragment createFragment(int position);

    /**
     * 构造函数
     *
     * @param fragmentManager
     * @param items           条目
     */
    public EasyViewPagerFragmentAdapter(FragmentManager fragmentManager, List<T> items) {
        super(fragmentManager);
        this.items = new ArrayList<>();
        this.itemSet = new HashSet<>();
        // The cache exists before setItems so that getItem can be used once the adapter is
        // attached.
        this.fragmentCache = new SparseArray<>();
        setItems(items);
    }
}
