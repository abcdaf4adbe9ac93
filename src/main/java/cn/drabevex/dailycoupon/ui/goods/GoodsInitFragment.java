/*
 * Reuses CategoryGoodsListFragment's adapter and result handling but loads its pages from
 * GoodsHttpClient.init. Refresh always asks for page 1, and load-more asks for the adapter's
 * current page plus one. Both go through load, which passes successes and failures alike to
 * onEventMainThread together with the page that was requested.
 */
package cn.drabevex.dailycoupon.ui.goods;

import cn.drabevex.dailycoupon.ui.category.CategoryGoodsListFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The first tab of the category home: the server's featured goods (/api/daogouCommon/init), paged,
 * with the banners and category grid that its replies carry, shown as a category list shows them.
 */
public class GoodsInitFragment extends CategoryGoodsListFragment {

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoad() {
        load(mAdapter.getPage() + 1);
    }

    protected void load(final int page) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Any request still running is disposed first, so a slow older page cannot arrive after a
        // newer refresh and overwrite it.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = GoodsHttpClient.init(activity, mAdapter.getPageSize(), page)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, page);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure becomes a list event with code -1 and the error message, so
                        // the inherited handler treats it like a failed server reply for that
                        // page.
                        onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), page);
                    }
                });
    }
}
