/*
 * RecyclerView adapter that keeps its data in a list mirrored by a hash set, so duplicate items
 * can be rejected when distinct is on, which is the default. Each item's view type, layout and
 * binding come from delegates registered with ItemViewDelegateManager, and one click and
 * long-click listener is attached to each holder's root when it is created. handleLoadResult turns
 * a page of loaded data into list contents plus refresh-footer, loading-layout and toast state,
 * using the page size and span count to decide paging. Every change calls notifyDataSetChanged, so
 * no item-level animations run.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.ClickGuard;
import com.dalviria.easyandroid.util.MessageUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegateManager;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiItemTypeAdapter< T > extends RecyclerView.Adapter< ViewHolder >
{
    /**
     * Values of zero or less mean the page size comes from EasyHttp.getPageSize.
     */
    protected int pageSize =-1;
    /**
     * Zero until handleLoadResult stores one; getSpanCount reports 1 in that case.
     */
    protected int spanCount;
    protected List< T > items;
    /**
     * Holds the same elements as items and relies on their equals and hashCode to find duplicates.
     */
    protected Set<T> itemSet;

    protected ItemViewDelegateManager< T > itemViewDelegateManager;
    protected OnItemClickListener onItemClickListener;
    protected EasyActivity activity;

    protected boolean distinct;

    public MultiItemTypeAdapter(EasyActivity activity)
    {
        this( activity, new ArrayList< T >() );
    }

    public MultiItemTypeAdapter(EasyActivity activity, List< T > items)
    {
        this.activity=activity;
        itemViewDelegateManager = new ItemViewDelegateManager< T >();
        // A new list is filled with copies of the argument's elements, so later changes to the
        // caller's list do not reach the adapter.
        this.items = new ArrayList< T >();
        itemSet= new HashSet<T>();
        distinct=true;
        setItems( items );
    }

    public void insertItem(int position,T item){
        // A non-negative position inserts at that index; ArrayList throws
        // IndexOutOfBoundsException for a position past the end. A negative position appends
        // through addItems.
        if(position>-1)
        {
            // A null item, or one already present while distinct is on, is dropped without a
            // notification.
            if (item==null|| (distinct && itemSet.contains(item)))
            {
                return;
            }
            itemSet.add( item );
            items.add( position, item );
            notifyDataSetChanged();
        }
        else
        {
            List<T> c=new ArrayList<>();
            c.add( item );
            addItems( c );
        }
    }
    public void addItem(T item){
        insertItem( -1, item );
    }

    protected boolean hasItemViewDelegates(){
        return itemViewDelegateManager.getDelegateCount() > 0;
    }




    public MultiItemTypeAdapter<T> addItemViewDelegate(int viewType, ItemViewDelegate< T > itemViewDelegate)
    {
        itemViewDelegateManager.addDelegate( viewType, itemViewDelegate );
        return this;
    }



    public MultiItemTypeAdapter<T> addItemViewDelegate( ItemViewDelegate< T > itemViewDelegate)
    {
        itemViewDelegateManager.addDelegate( itemViewDelegate );
        return this;
    }



    public void addItems( List< T > datas )
    {
        addItems( datas,-1 );
    }

    public void addItems( List< T > datas ,int pagesize)
    {
        if (datas!=null)
        {
            for (int i=0;i<datas.size();i++)
            {
                // The cap counts entries examined, not added: with pagesize 10 and 15 entries of
                // which 2 of the first 10 are duplicates, only 8 are appended.
                if(pagesize>0 && i>=pagesize)
                {
                    break;
                }
                if ( distinct && itemSet.contains( datas.get( i ) ) )
                {
                    continue;
                }
                itemSet.add( datas.get( i ) );


                items.add( datas.get( i ) );
            }
            // The notification is sent even when nothing was appended, but not when the argument
            // is null.
            notifyDataSetChanged();
        }
    }


    public void clearItems()
    {
        items.clear();
        itemSet.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position){
        // Any position outside the list yields null instead of an exception, so getItemViewType
        // and onBindViewHolder pass null items on to the delegates.
        return items!=null && items.size()>0 && position>=0 && position< items.size() ? items.get( position ):null;
    }

    @Override
    public int getItemCount()
    {
        return items==null?0: items.size();
    }

    @Override
    public int getItemViewType( int position )
    {
        if (hasItemViewDelegates())
        {
            return itemViewDelegateManager.getItemViewType( getItem( position ), position );
        }
        // With no delegates registered every position uses the default type, 0.
        return super.getItemViewType( position );
    }

    public void bindItem(ViewHolder holder,T item)
    {
        // Binds with the holder's adapter position, not the position passed to onBindViewHolder.
        itemViewDelegateManager.convert( holder, item, holder.getAdapterPosition() );
    }

    public List<T> getItems()
    {
        return items;
    }
    public int getSpanCount()
    {
        return spanCount>0?spanCount:1;
    }
    public int getPageSize(){
        // Example: with pageSize left at -1, the value comes from EasyHttp.getPageSize for the
        // activity; after setPageSize(15) it is 15.
        return pageSize<=0 ? EasyHttp.getPageSize( activity):pageSize;
    }

    @Override
    public void onBindViewHolder( @NonNull ViewHolder holder, int position )
    {
        bindItem( holder, getItem( position ) );
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType )
    {

        // The delegate is found by the view type that getItemViewType returned for the position.
        ItemViewDelegate< T > itemViewDelegate = itemViewDelegateManager.getDelegate( viewType);
        int layoutId = itemViewDelegate.getLayoutId();
        ViewHolder holder = ViewHolder.inflate2(activity, parent, layoutId );
        // Listeners are attached once per holder here rather than on each bind, and they read the
        // position at click time.
        setItemClickListeners( parent, holder, viewType );
        return holder;
    }

    public void removeItem(T item){
        if (item!=null)
        {
            itemSet.remove( item );
            // List.remove removes only the first equal element, while the set entry goes entirely.
            items.remove( item );
            notifyDataSetChanged();
        }
    }

    public void removeItems( List< T > datas )
    {
        if (datas!=null)
        {
            itemSet.removeAll( datas );
            // removeAll removes every equal element from both the list and the set.
            items.removeAll( datas );
            notifyDataSetChanged();
        }
    }

    //region :setter
    public void setDistinct(boolean distinct){
        this.distinct=distinct;
    }
    public void setItemAt(int position,T item)
    {
        if (position>-1)
        {
            // While distinct is on, replacing a slot with an equal item is refused too, since the
            // set already holds it, so the call changes nothing.
            if (item==null || (distinct && itemSet.contains(item)))
            {
                return;
            }
            // The old item leaves the set before the new one enters so the set keeps matching the
            // list; items.get throws for a position past the end.
            itemSet.remove( items.get( position ) );
            itemSet.add( item );
            items.set( position, item );
            notifyDataSetChanged();
        }else
        {
            List<T> list=new ArrayList<>();
            list.add( item );
            // A negative position replaces the whole content with the single item.
            setItems( list );
        }
    }
    public void setItem(T item){
        setItemAt( -1, item );
    }
    public void setItems( List< T > items )
    {
        setItems( items, -1 );
    }
    public void setItems( List< T > items ,int pagesize)
    {
        // Both collections are cleared before copying, so a null argument empties the adapter and
        // still notifies.
        this.items.clear();
        itemSet.clear();
        if (items!=null)
        {
            for (int i=0;i<items.size();i++)
            {
                // Same cap rule as addItems: it limits how many entries are examined, including
                // skipped duplicates.
                if(pagesize>0 && i >=pagesize){
                    break;
                }
                if ( distinct && itemSet.contains( items.get( i ) ) )
                {
                    continue;
                }
                itemSet.add( items.get( i ) );
                this.items.add( items.get( i ) );
            }
        }
        notifyDataSetChanged();
    }
    //endregion

    protected void setItemClickListeners( ViewGroup parent, final ViewHolder holder, int viewType )
    {
        // Subclasses can return false from isItemClickable to leave a view type with no click or
        // long-click handling.
        if (!isItemClickable( viewType ))
        {
            return;
        }
        holder.getConvertView().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                // ClickGuard drops clicks that come too soon after an earlier one; long clicks
                // have no such guard.
                if (ClickGuard.isFastClick())
                {
                    return;
                }
                if ( onItemClickListener != null )
                {
                    // The position is read when the click happens so a recycled holder reports its
                    // current row; it can be RecyclerView.NO_POSITION while a layout is pending.
                    int position = holder.getAdapterPosition();
                    onItemClickListener.onItemClick( v, holder, position );
                }
            }
        } );

        holder.getConvertView().setOnLongClickListener( new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick( View v )
            {
                if ( onItemClickListener != null )
                {
                    int position = holder.getAdapterPosition();
                    boolean handle= onItemClickListener.onItemLongClick( v, holder, position );
                    // Returning true consumes the long press; false lets the normal click fire as
                    // well.
                    return handle;
                }
                return false;

            }
        } );
    }

    protected boolean isItemClickable( int viewType ) {
        return true;
    }

    public void setOnItemClickListener( OnItemClickListener onItemClickListener )
    {
        this.onItemClickListener = onItemClickListener;
    }

    public void handleLoadResult(EasyActivity activity, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView, int pagerIndex, String kw, List<T> list, int spanCount, View.OnClickListener onClickListener)
    {
        if (loadingLayout != null)
            loadingLayout.hide();
        if (refreshLayout != null)
        {
            // Both indicators stop for every result, whether first page or later.
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
        if (pagerIndex == 0)
        {
            if(refreshLayout != null)
                refreshLayout.setLoadFinished( spanCount!=1 && (list == null || list.size() <= 0 || list.size()<getPageSize()));
            if(refreshLayout != null)
                refreshLayout.setLoadEnabled(list != null && list.size() > 0 && list.size()>=getPageSize());
            if (recyclerView != null)
                recyclerView.setVisibility(View.VISIBLE);

            // A new span count is kept only for single-column results or non-empty pages, so an
            // empty page keeps the earlier value.
            if (spanCount == 1 || (list != null && list.size() > 0))
                this.spanCount = spanCount;

            // One column replaces the content; other span counts append to what is there.
            if (spanCount == 1)
                setItems(list);
            else
                addItems(list);
        }

        // Only a first page is applied to the list above; for later pages the list is not added
        // here and only the outcome message is shown.
        if (pagerIndex == 0 && getItems().size() <= 0)
        {
            if (loadingLayout != null)
                loadingLayout.showTextWithClick(MessageUtils.getMessage(activity, kw, activity.getString(R.string.tips_no_result)), onClickListener);
        }
        else if (pagerIndex != 0 && getItems().size() <= 0)
        {
            if (loadingLayout != null)
                loadingLayout.showTextWithClick(MessageUtils.getMessage(activity, kw, activity.getString(R.string.tips_loading_error)), onClickListener);
        }
        else if (pagerIndex != 0)
        {
            // A later page with items already present reports through a toast instead of the
            // loading layout.
            ToastUtils.show(activity, MessageUtils.getMessage(activity, kw, activity.getString(R.string.tips_loading_error)));
        }
    }

    public void updateItems(List<T> list, int spanCount)
    {
        // Follows the same rule as handleLoadResult: one column replaces, any other span count
        // appends.
        if (spanCount == 1)
            setItems(list, -1);
        else
            addItems(list);
    }

    public void setPageSize(int pagesize){
        this.pageSize=pagesize;
    }

    public interface OnItemClickListener
    {
        void onItemClick( View view, RecyclerView.ViewHolder holder, int position );

        /**
         * The value returned here becomes the return value of the item's long-click callback.
         */
        boolean onItemLongClick( View view, RecyclerView.ViewHolder holder, int position );
    }
}
