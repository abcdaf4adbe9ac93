/*
 * Backs a RecyclerView list in which native ads sit among typed data items. The list holds plain
 * Objects: every View, including the AdPlusNativeBean placeholder, is bound by an ad delegate into
 * the ad layout, and every other item is cast to T and handed to the subclass's convert.
 * setAdPageItems builds one page with a placeholder before the item at index offset and passes it
 * to the base adapter's setPageItems. It then requests one native ad whose callbacks swap the
 * placeholder for the rendered ad view or remove it. The callbacks look items up in the adapter's
 * current list, so they act on whatever it holds when they fire.
 */
package cn.drabevex.adplus;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AdPlusNativeAdapter<T> extends MultiItemHeaderFooterAdapter<Object> {
    /**
     * Zero-based index in each page's data list before which the ad placeholder is inserted; 5
     * unless a constructor is given another value.
     */
    protected int offset;
    /**
     * Passed unchanged to AdPlus.loadNativeAd; the shorter constructors set it to an empty string.
     */
    protected String template;

    /**
     * Each shorter constructor fills one default and delegates down to the full constructor: an
     * empty list, offset 5, the library's ad item layout, then an empty template.
     */
    public AdPlusNativeAdapter(final EasyActivity activity, final int layoutId) {
        this(activity, layoutId, new ArrayList<>());
    }

    public AdPlusNativeAdapter(final EasyActivity activity, final int layoutId, final List<Object> list) {
        this(activity, 5, layoutId, list);
    }

    public AdPlusNativeAdapter(final EasyActivity activity, final int offset, final int layoutId, final List<Object> list) {
        this(activity, offset, R.layout.ad_plus_native_adapter_item, layoutId, list);
    }

    public AdPlusNativeAdapter(final EasyActivity activity, final int offset, final int adLayoutId, final int layoutId, final List<Object> list) {
        this(activity, "", offset, adLayoutId, layoutId, list);
    }

    public AdPlusNativeAdapter(final EasyActivity activity, final String template, final int offset, final int adLayoutId, final int layoutId, final List<Object> list) {
        super(activity, list);
        this.offset = offset;
        this.template = template;
        // Delegate for data items, meaning anything that is not a View; the unchecked cast to T in
        // convert relies on the list holding only T values and Views.
        this.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return !(item instanceof View);
            }

            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                AdPlusNativeAdapter.this.convert(holder, (T) item, position);
            }
        });
        // Delegate for ad slots; since AdPlusNativeBean extends View, a placeholder is bound here
        // too and shows as an empty child until the real ad view replaces it in the list.
        this.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return adLayoutId;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return (item instanceof View);
            }

            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                // The root of adLayoutId must be a ViewGroup or this cast throws.
                ViewGroup adContainer = (ViewGroup) (holder.itemView);
                View adView = (View) item;
                // The container is emptied before attaching, since a recycled holder may still
                // hold the view of an earlier ad.
                AdPlusUtils.removeAllViews(adContainer);
                AdPlusUtils.addChildView(adContainer, adView);
                // 非谷歌渠道显示关闭按钮
                if(!ChannelUtils.isChannelGoogle(activity)) {
                    AdPlusUtils.addAdDelViewLeft(adContainer, new AdPlus.AdPlusListener() {
                        @Override
                        public void onAdClosed(String adId) {
                            // position is the one captured at bind time, so the close action
                            // removes whatever item sits at that index when tapped, and only if it
                            // is a placeholder or a View.
                            Object modal = AdPlusNativeAdapter.this.getItem(position);
                            if (modal instanceof AdPlusNativeBean) {
                                AdPlusNativeAdapter.this.removeItem(modal);
                            } else if (modal instanceof View) {
                                AdPlusNativeAdapter.this.removeItem(modal);
                            }
                        }
                    });
                }
            }
        });
    }

    public abstract void convert(ViewHolder holder, T modal, int position);


    /**
     * An ad needs list.size() > offset: with offset 5 and ten items, items 0 to 4 are added, then
     * a placeholder at result index 5, then items 5 to 9, giving eleven entries and adPosition 5.
     * With five or fewer items no placeholder is added and no ad is requested.
     */
    public void setAdPageItems(final EasyActivity activity, final LoadingLayout loadLayout, final RefreshLayout refreshLayout, final RecyclerView listView, final int pageIndex, final String message, final List<T> list, final int size, final View.OnClickListener listener) {
        // k keeps the placeholder's index within this page and stays 0 when no placeholder is
        // added.
        int k = 0;
        List<Object> result = new ArrayList<>();
        // A null list is treated as empty.
        for (int i = 0; list != null && i < list.size(); i++) {
            // 广告占位
            if (offset == i) {
                k = i;
                result.add(new AdPlusNativeBean(activity));
            }
            result.add(list.get(i));
        }
        super.setPageItems(activity, loadLayout, refreshLayout, listView, pageIndex, message, result, size, listener);
        // 加载广告
        if (result.size() > offset && result.size() != 0) {
            final int adPosition = k;
            // The placeholder object itself is kept, so onAdFailed can find it again even after
            // other items have shifted its index.
            final Object adPlaceholder = result.get(adPosition);
            new AdPlus().retry(false).loadNativeAd(activity, null, -1, -1, -1, template, new AdPlus.AdPlusListener() {
                @Override
                public void onRenderSuccess(String adId, View adView) {
                    // The last placeholder in the whole list is replaced, found by scanning from
                    // the end; the labelled break stops after the first match.
                    loop:
                    for (int i = getList().size() - 1; i >= 0; i--) {
                        if (getList().get(i) instanceof AdPlusNativeBean) {
                            AdPlusNativeAdapter.this.setItem(i, adView);
                            break loop;
                        }
                    }
                }

                @Override
                public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                    // This page's own placeholder is removed, if it is still in the list; only a
                    // placeholder or View is removed.
                    Object modal = AdPlusNativeAdapter.this.getList().contains(adPlaceholder) ? adPlaceholder : null;
                    if (modal instanceof AdPlusNativeBean) {
                        AdPlusNativeAdapter.this.removeItem(modal);
                    } else if (modal instanceof View) {
                        AdPlusNativeAdapter.this.removeItem(modal);
                    }
                }

                @Override
                public void onAdClosed(String adId) {
                    // adPosition is this page's local index but is looked up in the adapter's full
                    // list; the item there is removed only if it is a placeholder or a View.
                    Object modal = AdPlusNativeAdapter.this.getItem(adPosition);
                    if (modal instanceof AdPlusNativeBean) {
                        AdPlusNativeAdapter.this.removeItem(modal);
                    } else if (modal instanceof View) {
                        AdPlusNativeAdapter.this.removeItem(modal);
                    }
                }

                @Override
                public void onAdClicked(String adId) {
                    // A click removes the ad slot the same way a close does.
                    Object modal = AdPlusNativeAdapter.this.getItem(adPosition);
                    if (modal instanceof AdPlusNativeBean) {
                        AdPlusNativeAdapter.this.removeItem(modal);
                    } else if (modal instanceof View) {
                        AdPlusNativeAdapter.this.removeItem(modal);
                    }
                }
            });
        }
    }
}
