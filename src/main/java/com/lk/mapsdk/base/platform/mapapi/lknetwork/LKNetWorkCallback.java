/*
 * Receives the outcome of a request: a response on success, an LKNetWorkError otherwise.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

public interface LKNetWorkCallback<T> {
    void onSuccess(final T response);
    void onFailed(final LKNetWorkError e);
}
