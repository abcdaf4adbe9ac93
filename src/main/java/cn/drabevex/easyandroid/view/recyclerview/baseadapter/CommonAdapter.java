/*
 * Adapter for lists where every row uses the same layout. The constructor registers one
 * ItemViewDelegate that claims every item, inflates layoutId and forwards binding to the abstract
 * convert. Subclasses only implement convert to fill the ViewHolder for each bean.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    public CommonAdapter(final EasyActivity activity, final int layoutId){
        this(activity, layoutId, new ArrayList<T>());
    }

    /**
     * The super constructor copies mList into the adapter before this delegate is registered.
     * Binding does not start until a RecyclerView asks for views, so the order is harmless.
     */
    public CommonAdapter(final EasyActivity activity, final int layoutId, List<T> mList) {
        super(activity, mList);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T bean, int position) {
                CommonAdapter.this.convert(holder, bean, position);
            }
        });
    }

    public abstract void convert(ViewHolder holder, T bean, int position);
}
