/*
 * Backs a ViewPager with one inflated layout per item, keeping the items in an ordered list plus a
 * set that rejects duplicates when checkRepeat is on. Each mutator edits both collections and then
 * calls notifyDataSetChanged so the pager refreshes. The pager calls instantiateItem, which
 * inflates through inflateView, binds through the subclass's convert and returns the view itself
 * as the page key. The paging helpers replace the list on the first page, append on later ones,
 * and record the page number that getPage reports.
 */
package cn.drabevex.easyandroid.view.viewpager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ErrorTipsUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class EasyViewPagerAdapter<T> extends PagerAdapter {
    protected EasyActivity activity;

    protected LayoutInflater inflater;
    protected int mLayoutId;
    protected List<T> mList;
    /**
     * Mirrors mList for membership tests; it is only consulted when checkRepeat is true, but it is
     * kept in step either way.
     */
    protected Set<T> mSet;
    protected boolean checkRepeat;
    protected int mPage;
    /**
     * A non-positive value means unset, and getPageSize then falls back to EasyHttp's value.
     */
    protected int mPageSize = -1;

    public EasyViewPagerAdapter(EasyActivity activity, int layoutId) {
        this(activity, layoutId, null);
    }

    public EasyViewPagerAdapter(EasyActivity activity, int layoutId, List<T> list) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.mLayoutId = layoutId;
        this.mList = new ArrayList<T>();
        this.mSet = new HashSet<T>();
        // The list goes through setItems, so the initial items get the same count and duplicate
        // handling as later ones; a null list leaves the adapter empty.
        setItems(list);
    }

    public void setPageItems(List<T> list, int page) {
        // Page 1 replaces the whole list, and any other page appends to it.
        if (page == 1) {
            setItems(list, -1);
        } else {
            addItems(list);
        }
    }

    public void setPageItems(EasyActivity activity, LoadingLayout loadingLayout, EasyViewPager viewPager, int page, String text, List<T> list, int count, View.OnClickListener onClickListener) {
        if (loadingLayout != null) {
            loadingLayout.hide();
        }
        // Page 0 selects the update path, and count decides between replacing and appending: count
        // 1 replaces, anything else appends. mPage becomes count only when count is 1 or new items
        // arrived, so an empty later page keeps the previous number.
        if (page == 0) {
            if (viewPager != null) {
                viewPager.setVisibility(View.VISIBLE);
            }
            if (count == 1 || (list != null && list.size() > 0)) {
                this.mPage = count;
            }
            if (count == 1) {
                setItems(list, -1);
            } else {
                addItems(list);
            }
        }
        // Chooses the message from the list after the update. Page 0 with nothing loaded shows the
        // no-result text, and a nonzero page with nothing loaded shows the loading-error text. A
        // nonzero page with items already loaded keeps them and only toasts the error.
        if (page == 0 && getList().size() <= 0) {
            if (loadingLayout != null) {
                loadingLayout.showText(ErrorTipsUtils.getTipString(activity, text, activity.getString(R.string.tips_no_result)), onClickListener);
            }
            return;
        } else if (page != 0 && getList().size() <= 0) {
            if (loadingLayout != null) {
                loadingLayout.showText(ErrorTipsUtils.getTipString(activity, text, activity.getString(R.string.tips_loading_error)), onClickListener);
            }
            return;
        } else if (page != 0) {
            ToastUtils.show(activity, ErrorTipsUtils.getTipString(activity, text, activity.getString(R.string.tips_loading_error)));
        }
    }

    public void setItem(T item) {
        setItem(-1, item);
    }

    public void setItem(int index, T item) {
        // A non-negative index replaces that slot, and mList.get throws IndexOutOfBoundsException
        // when the index is past the end. A negative index instead replaces the whole list with
        // this single item.
        if (index > -1) {
            if (item != null) {
                if (!checkRepeat || (checkRepeat && !mSet.contains(item))) {
                    // The old item leaves the set before the new one enters, so the set keeps
                    // matching the list.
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
                // count caps how many source indexes are read, not how many items are accepted.
                // With count 3 and items [a, a, b, c] under checkRepeat, indexes 0 to 2 are read
                // and the list becomes [a, b]. A count of 0 or less reads everything.
                if (i >= count && count > 0) {
                    break;
                }
                if (!checkRepeat || (checkRepeat && !mSet.contains(items.get(i)))) {
                    mSet.add(items.get(i));
                    mList.add(items.get(i));
                }
            }
        }
        // Notifies even for a null list, since the old items were already cleared.
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        addItem(-1, item);
    }

    public void addItem(int index, T item) {
        // A non-negative index inserts at that position and shifts later items right. A negative
        // index appends through addItems.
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
            // List.remove drops only the first equal element, while the set entry is removed
            // outright.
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
            return EasyHttp.getPageSize(this.activity);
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

    /**
     * Returns the position unchanged here. Subclasses override it to map pager positions back onto
     * list indexes, and getItem relies on that mapping.
     */
    public int getRealItemPosition(int position) {
        return position;
    }

    public T getRealItem(int position) {
        return getItem(position);
    }

    public T getItem(int position) {
        final int pos = getRealItemPosition(position);
        // Empty or out-of-range cases return null, so convert must accept a null item.
        if (mList != null && mList.size() > 0 && pos >= 0 && pos < mList.size()) {
            return getList().get(pos);
        } else {
            return null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = inflateView(container, position);
        convert(convertView, getItem(position), position);
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    /**
     * 获取ConvertView, 根据position的不同还可以不同的ConvertView
     */
    public View inflateView(ViewGroup container, int position) {
        return inflater.inflate(mLayoutId, container, false);
    }

    public abstract void convert(View convertView, T item, int position);

    /**
     * Gives the position the pager should start on; it is 0 here and overridden for looping.
     */
    public int getFirstItem() {
        return 0;
    }
}
