/*
 * Supplies one Fragment per list item to a ViewPager, with the same list-plus-set bookkeeping and
 * duplicate filtering as the view-based adapter. Each mutator updates both collections and calls
 * notifyDataSetChanged. getItem builds each fragment once through the subclass's getFragment and
 * caches it in a SparseArray keyed by index, so later requests for that index get the same
 * instance.
 */
package cn.drabevex.easyandroid.view.viewpager;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class EasyViewPagerFragmentAdapter<T> extends FragmentPagerAdapter {
    protected List<T> mList;
    protected Set<T> mSet;
    protected boolean checkRepeat;
    protected int mPage;
    protected int mPageSize = -1;

    /**
     * Keyed by pager index. Entries are only ever put, never removed, so after the list changes an
     * index still maps to the fragment first built for it.
     */
    protected SparseArray<Fragment> sparseArray;

    public EasyViewPagerFragmentAdapter(FragmentManager fm) {
        this(fm, null);
    }

    public EasyViewPagerFragmentAdapter(FragmentManager fm, List<T> list) {
        super(fm);
        this.sparseArray = new SparseArray<>();
        this.mList = new ArrayList<T>();
        this.mSet = new HashSet<T>();
        // setItems must run after both collections are created; a null list leaves the adapter
        // empty.
        setItems(list);
    }

    public void setItem(T item) {
        setItem(-1, item);
    }

    public void setItem(int index, T item) {
        // A non-negative index replaces that slot and throws if it is past the end. A negative
        // index replaces the whole list with just this item.
        if (index > -1) {
            if (item != null) {
                if (!checkRepeat || (checkRepeat && !mSet.contains(item))) {
                    mSet.remove(mList.get(index));
                    mSet.add(item);
                    mList.set(index, item);
                    notifyDataSetChanged();
                }
            }
        } else {
            List<T> items = new ArrayList<T>();
            items.add(item);
            setItems(items);
        }
    }

    public void setItems(List<T> items) {
        setItems(items, -1);
    }

    public void setItems(List<T> items, int count) {
        mList.clear();
        mSet.clear();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // count limits the source indexes read; for example, count 2 over five items
                // copies indexes 0 and 1. A count of 0 or less copies all items.
                if (i >= count && count > 0) {
                    break;
                }
                if (!checkRepeat || (checkRepeat && !mSet.contains(items.get(i)))) {
                    mSet.add(items.get(i));
                    mList.add(items.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        addItem(-1, item);
    }

    public void addItem(int index, T item) {
        // A non-negative index inserts at that position, and a negative one appends through
        // addItems.
        if (index > -1) {
            if (item != null) {
                if (!checkRepeat || (checkRepeat && !mSet.contains(item))) {
                    mSet.add(item);
                    mList.add(index, item);
                    notifyDataSetChanged();
                }
            }
        } else {
            List<T> items = new ArrayList<T>();
            items.add(item);
            addItems(items);
        }
    }

    public void addItems(List<T> items) {
        addItems(items, -1);
    }

    public void addItems(List<T> items, int count) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i >= count && count > 0) {
                    break;
                }
                if (!checkRepeat || (checkRepeat && !mSet.contains(items.get(i)))) {
                    mSet.add(items.get(i));
                    mList.add(items.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    public void removeItem(T item) {
        if (item != null) {
            mSet.remove(item);
            // Only the first equal list element is removed.
            mList.remove(item);
            notifyDataSetChanged();
        }
    }

    public void removeItems(List<T> items) {
        if (items != null) {
            mSet.removeAll(items);
            mList.removeAll(items);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mList.clear();
        mSet.clear();
        notifyDataSetChanged();
    }

    public void setCheckRepeat(boolean checkRepeat) {
        this.checkRepeat = checkRepeat;
    }

    public int getPage() {
        if (mPage > 0) {
            return mPage;
        } else {
            return 1;
        }
    }

    public int getPageSize() {
        if (mPageSize <= 0) {
            // Falls back to a page size of 20 while the value is unset (default -1) or
            // non-positive.
            return 20;
        }
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public int getRealItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public int getRealItemPosition(int position) {
        return position;
    }

    public T getRealItem(int position) {
        // Unlike the view adapter's getItem, this reads the list directly and throws for an index
        // outside it.
        return mList.get(getRealItemPosition(position));
    }

    @Override
    public Fragment getItem(int index) {
        final Fragment fragment;
        // A cache hit returns the stored fragment; a miss builds one with getFragment and stores
        // it under that index.
        if ((sparseArray.get(index)) != null) {
            fragment = sparseArray.get(index);
        } else {
            fragment = getFragment(index);
            sparseArray.put(index, fragment);
        }
        return fragment;
    }

    public int getFirstItem() {
        return 0;
    }

    /**
     * Builds the fragment for a pager index, and is called at most once per index while the cache
     * holds it.
     */
    public abstract Fragment getFragment(final int index);

}
