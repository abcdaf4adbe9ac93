/*
 * Adapter for lists with a single item layout: it registers one delegate that accepts every item,
 * uses the given layout id and passes each bind to the abstract convert, so a subclass only fills
 * the holder.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter< T >
{
    public CommonAdapter(EasyActivity activity, final int layoutId)
    {
        this( activity, layoutId, new ArrayList< T >() );
    }

    public abstract void convert( ViewHolder holder, T t, int position );

    public CommonAdapter(EasyActivity context, final int layoutId, List< T > datas)
    {
        super( context, datas );


        addItemViewDelegate( new ItemViewDelegate< T >()
        {
            @Override
            public int getLayoutId()
            {
                return layoutId;
            }

            @Override
            public void convert( ViewHolder holder, T t, int position )
            {
                CommonAdapter.this.convert( holder, t, position );
            }

            @Override
            public boolean isForViewType( T item, int position )
            {
                // Accepting every item means this one delegate supplies the view type for all
                // positions.
                return true;
            }
        } );
    }

}
