/*
 * Supplies one RecyclerView row per indicator dot, with the row count set directly through
 * setItemCount rather than taken from a data list. setCurrentItem stores the selected position and
 * rebinds every row, and each row marks its image selected when the stored position matches its
 * index.
 */
package cn.drabevex.easyandroid.view.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * @Description 轮播图指示器适配器
 */
public class EasyBannerIndicatorAdapter extends RecyclerView.Adapter<ViewHolder> {
    private int itemCount = 0;
    private int selectedPosition = 0;

    public int getCurrentItem() {
        return selectedPosition;
    }

    public void setCurrentItem(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.easy_banner_indicator_item, parent, false);
        return new ViewHolder(parent.getContext(), view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The modulo maps a looped position onto a dot. With 3 dots, a position of 7 gives 7 % 3 =
        // 1, so only dot 1 is selected. No row binds while the count is 0, so that division is
        // never reached.
        holder.setSelected(R.id.easy_banner_indicator_item_img, selectedPosition % getItemCount() == position);
    }
}
