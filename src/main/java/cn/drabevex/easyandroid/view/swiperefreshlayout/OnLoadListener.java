/*
 * Callback that RefreshLayout invokes each time it starts loading more items.
 */
package cn.drabevex.easyandroid.view.swiperefreshlayout;

/**
 * 加载更多时
 *
 */

public interface OnLoadListener {

    void onLoad();
}
