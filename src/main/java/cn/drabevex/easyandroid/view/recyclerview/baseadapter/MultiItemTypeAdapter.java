/*
 * RecyclerView adapter that keeps its items in a list mirrored by a HashSet, which is used to
 * reject duplicates while checkRepeat is true. View type, row layout and binding are delegated to
 * the ItemViewDelegates held in an ItemViewDelegateManager. Every mutator that changes the data
 * ends with notifyDataSetChanged. The paging helpers record the current page, replacing the list
 * on page 1 and appending on later pages. The larger overload also drives a LoadingLayout, a
 * RefreshLayout and toast messages. Item click and long-click listeners are installed once per
 * holder in onCreateViewHolder.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ErrorTipsUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegateManager;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * BaseAdapter的无限分类扩展，用于显示不同类型的列表
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected EasyActivity activity;
    protected ItemViewDelegateManager<T> mItemViewDelegateManager;
    protected OnItemClickListener mOnItemClickListener;
    protected List<T> mList;
    /**
     * Mirrors mList so duplicate checks do not scan the list. It relies on equals/hashCode of T,
     * and every mutator keeps it in step with mList.
     */
    protected Set<T> mSet;
    /**
     * When false, duplicates are accepted into mList, while mSet holds a single entry for all
     * copies.
     */
    protected boolean checkRepeat;

    /**
     * Last page whose result was accepted. It is 0 until set, and getPage reports that as 1.
     */
    protected int mPage;
    /**
     * Any value of 0 or below means getPageSize falls back to the EasyHttp default.
     */
    protected int mPageSize = -1;


    public MultiItemTypeAdapter(EasyActivity activity) {
        this(activity, new ArrayList<T>());
    }

    /**
     * The given list is copied element by element into a fresh internal list through setItems. The
     * caller's list is not kept, and duplicates in it are dropped.
     */
    public MultiItemTypeAdapter(EasyActivity activity, List<T> mList) {
        this.activity = activity;
        mItemViewDelegateManager = new ItemViewDelegateManager<>();
        this.mList = new ArrayList<>();
        this.mSet = new HashSet<>();
        this.checkRepeat = true;
        this.setItems(mList);
    }

    /**
     * mPage only advances on page 1 or a non-empty result. For example, if page 3 comes back
     * empty, mPage stays 2, so the next load asks for page 3 again.
     */
    public void setPageItems(List<T> list, int mPage) {
        if (mPage == 1 || (list != null && list.size() > 0)) {
            this.mPage = mPage;
        }
        if (mPage == 1) {
            setItems(list, -1);
        } else {
            addItems(list);
        }
    }

    /**
     * pageAction 0 is treated as a successful load and anything else as an error. The overlay is
     * hidden and the refresh and load-more indicators are stopped before either path runs.
     */
    public void setPageItems(final EasyActivity activity, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView, int pageAction, String errors, List<T> list, int mPage, final View.OnClickListener clickListener) {
        if (loadingLayout != null) {
            loadingLayout.hide();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
        if (pageAction == 0) {
            if (refreshLayout != null) {
                // "No more data" is signalled only when a page after the first comes back empty.
                // Load-more stays enabled only while pages keep returning rows.
                refreshLayout.setLoadFinished(mPage != 1 && (list == null || list.size() <= 0)); //是否显示没数据了
                refreshLayout.setLoadEnabled(list != null && list.size() > 0); //是否启用滚动到底部加载事件
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (mPage == 1 || (list != null && list.size() > 0)) {
                this.mPage = mPage;
            }
            if (mPage == 1) {
                setItems(list, -1);
            } else {
                addItems(list);
            }
        }

        // Success with nothing to show, for example page 1 returning an empty list, shows the
        // no-result message. Clicking it hides the overlay and runs clickListener.
        if (pageAction == 0 && getList().size() <= 0) {
            if (loadingLayout != null) { //列表为空
                loadingLayout.showText(ErrorTipsUtils.getTipString(activity, errors, activity.getString(R.string.tips_no_result)), clickListener);
            }
            return;
        }

        // An error with no rows to keep shows the error text in the overlay instead of a toast.
        if (pageAction != 0 && getList().size() <= 0) {
            if (loadingLayout != null) { //请求出错
                loadingLayout.showText(ErrorTipsUtils.getTipString(activity, errors, activity.getString(R.string.tips_loading_error)), clickListener);
            }
            return;
        }

        // Reaching here on an error means rows are already shown. They are kept and only a toast
        // reports the failure.
        if (pageAction != 0) {
            ToastUtils.show(activity, ErrorTipsUtils.getTipString(activity, errors, activity.getString(R.string.tips_loading_error)));
        }
    }

    /**
     * With index -1 the whole list is replaced by just d, through setItems.
     */
    public void setItem(T d) {
        setItem(-1, d);
    }

    /**
     * Replaces the element at index and moves its set entry to d. Nothing happens when d is null
     * or already present while checkRepeat is on. An out-of-range index throws
     * IndexOutOfBoundsException only when d passes those checks.
     */
    public void setItem(int index, T d) {
        if (index > -1) {
            if (d != null && (!checkRepeat || !this.mSet.contains(d))) {
                this.mSet.remove(mList.get(index));
                this.mSet.add(d);
                this.mList.set(index, d);
                notifyDataSetChanged();
            }
        } else {
            List<T> list = new ArrayList<>();
            list.add(d);
            setItems(list);
        }
    }

    public void setItems(List<T> list) {
        setItems(list, -1);
    }

    /**
     * A maxCount of 0 or below means no limit. The limit counts input positions, not kept items.
     * For example, [a, a, b, c] with maxCount 3 keeps a and b.
     */
    public void setItems(List<T> list, int maxCount) {
        this.mList.clear();
        this.mSet.clear();
        if (list != null) {
            for (int i = 0; i < list.size() && (i < maxCount || maxCount <= 0); i++) {
                if (!checkRepeat || !this.mSet.contains(list.get(i))) {
                    this.mSet.add(list.get(i));
                    this.mList.add(list.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void addItem(T d) {
        addItem(-1, d);
    }

    /**
     * Inserts at index, and an index past the end throws IndexOutOfBoundsException. Null or
     * duplicate items are skipped. Index -1 appends through addItems.
     */
    public void addItem(int index, T d) {
        if (index > -1) {
            if (d != null && (!checkRepeat || !this.mSet.contains(d))) {
                this.mSet.add(d);
                this.mList.add(index, d);
                notifyDataSetChanged();
            }
        } else {
            List<T> list = new ArrayList<>();
            list.add(d);
            addItems(list);
        }
    }

    public void addItems(List<T> list) {
        addItems(list, -1);
    }

    /**
     * Appends after the existing rows, with the same duplicate and maxCount rules as setItems. A
     * null list triggers no notification.
     */
    public void addItems(List<T> list, int maxCount) {
        if (list != null) {
            for (int i = 0; i < list.size() && (i < maxCount || maxCount <= 0); i++) {
                if (!checkRepeat || !this.mSet.contains(list.get(i))) {
                    this.mSet.add(list.get(i));
                    this.mList.add(list.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    public void removeItem(T d) {
        if (d != null) {
            this.mSet.remove(d);
            this.mList.remove(d);
            notifyDataSetChanged();
        }
    }

    public void removeItems(List<T> list) {
        if (list != null) {
            this.mSet.removeAll(list);
            this.mList.removeAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        this.mList.clear();
        this.mSet.clear();
        notifyDataSetChanged();
    }

    public void setCheckRepeat(boolean checkRepeat) {
        this.checkRepeat = checkRepeat;
    }

    /**
     * Before any page has been recorded, mPage is 0 and this returns 1.
     */
    public int getPage() {
        if (mPage > 0) {
            return mPage;
        } else {
            return 1;
        }
    }

    public int getPageSize() {
        if (mPageSize <= 0) {
            return EasyHttp.getPageSize(activity);
        } else  {
            return mPageSize;
        }
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns null instead of throwing for an empty list or an out-of-range position.
     */
    public T getItem(int position) {
        if (mList != null && mList.size() > 0 && position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    /**
     * With no delegates this falls back to the default type. onCreateViewHolder still asks the
     * manager for a delegate, so at least one must be registered before rows are created.
     */
    @Override
    public int getItemViewType(int position) {
        if (useItemViewDelegateManager()) {
            return mItemViewDelegateManager.getItemViewType(getItem(position), position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewDelegate<T> itemViewDelegate = mItemViewDelegateManager.getItemViewDelegate(viewType);
        int layoutId = itemViewDelegate.getItemViewLayoutId();
        ViewHolder holder = ViewHolder.createViewHolder(activity, parent, layoutId);
        setListener(parent, holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, getItem(position));
    }

    public void convert(ViewHolder holder, T t) {
        // Uses the holder's current binding position rather than a passed index. During
        // onBindViewHolder this matches the position being bound.
        mItemViewDelegateManager.convert(holder, t, holder.getBindingAdapterPosition());
    }

    /**
     * Listeners are set once per holder, and the position is read at click time. This keeps it
     * correct after items move, but it can be RecyclerView.NO_POSITION if the holder has been
     * removed. Returning early when isEnabled is false leaves that view type without listeners.
     */
    protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType) {
        if (!isEnabled(viewType)) return;
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while ClickUtils.isFastClick() reports true. Long-clicks below
                // are not throttled.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getBindingAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });

        viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getBindingAdapterPosition();
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, position);
                }
                // Returning false without a listener leaves the long-click unconsumed.
                return false;
            }
        });
    }

    protected boolean isEnabled(int viewType) {
        return true;
    }

    /**
     * Delegates are in use only once at least one has been registered.
     */
    protected boolean useItemViewDelegateManager() {
        return mItemViewDelegateManager.getItemViewDelegateCount() > 0;
    }

    /**
     * Both overloads return this, so delegates can be chained while setting up the adapter.
     */
    public MultiItemTypeAdapter<T> addItemViewDelegate(int viewType, ItemViewDelegate<T> itemViewDelegate) {
        mItemViewDelegateManager.addDelegate(viewType, itemViewDelegate);
        return this;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mItemViewDelegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

}
