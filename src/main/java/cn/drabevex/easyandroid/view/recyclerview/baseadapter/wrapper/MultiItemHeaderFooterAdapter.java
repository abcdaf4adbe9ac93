/*
 * Reserves the first adapter positions for header views and the last ones for footer views. Every
 * item position is shifted by the header count before it reaches the base adapter. Headers and
 * footers are registered under their own view types and become holders unbound. Once attached,
 * they span the full row in grid and staggered grid layouts.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.List;

/**
 * MultiItemTypeAdapter with header views above the items and footer views below them. Adapter
 * positions count the headers; the position given to convert is the item's index in the list.
 * Headers and footers take a whole row in grid layouts.
 */
public class MultiItemHeaderFooterAdapter<T> extends MultiItemTypeAdapter<T> {
    /**
     * Header types start at 100000 and footer types at 200000, far above the types the delegate
     * manager numbers from 0.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    private final SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();
    private final SparseArrayCompat<View> mFooterViews = new SparseArrayCompat<>();

    public MultiItemHeaderFooterAdapter(EasyActivity activity, List<T> list) {
        super(activity, list);
    }

    public void addHeaderView(View view) {
        // The n-th header gets type 100000 + n, so keys grow in the order views are added and
        // keyAt(position) finds them. A full refresh is needed because every item position moves.
        mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterViews.put(mFooterViews.size() + BASE_ITEM_TYPE_FOOTER, view);
        notifyDataSetChanged();
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    public int getFootersCount() {
        return mFooterViews.size();
    }

    private int getRealItemCount() {
        return super.getItemCount();
    }

    private boolean isHeaderOrFooter(int position) {
        return position < getHeadersCount() || position >= getHeadersCount() + getRealItemCount();
    }

    @Override
    public int getItemCount() {
        // For example, 2 headers, 5 items and 1 footer give 8 positions: 0 and 1 are headers, 2 to
        // 6 are items, and 7 is the footer.
        return getHeadersCount() + getRealItemCount() + getFootersCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadersCount()) {
            return mHeaderViews.keyAt(position);
        }
        if (position >= getHeadersCount() + getRealItemCount()) {
            // In that example, position 7 is footer index 0, which has type 200000.
            return mFooterViews.keyAt(position - getHeadersCount() - getRealItemCount());
        }
        return super.getItemViewType(position - getHeadersCount());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header lookup falls back to the footer lookup. A type found in neither gives null
        // and goes to the delegates.
        View view = mHeaderViews.get(viewType, mFooterViews.get(viewType));
        if (view != null) {
            return new ViewHolder(parent.getContext(), view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Header and footer views are not bound here; their content is whatever their creator set.
        if (isHeaderOrFooter(position)) {
            return;
        }
        super.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public void convert(ViewHolder holder, T t) {
        // This convert receives no position, so the list index is recomputed from the holder's
        // binding position.
        mItemViewDelegateManager.convert(holder, t, holder.getBindingAdapterPosition() - getHeadersCount());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The previous lookup is kept and consulted for item rows, with the unshifted adapter
            // position.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderOrFooter(position)) {
                        // Headers and footers span every column.
                        return gridLayoutManager.getSpanCount();
                    }
                    return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so the full-span flag is set on the view's layout
        // params when it is attached.
        if (isHeaderOrFooter(position) && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
