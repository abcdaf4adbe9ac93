/*
 * Decodes the response body stream into a Bitmap with BitmapFactory; errors are only logged, so
 * subclasses override onError to react.
 */
package cn.drabevex.easyandroid.http.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.drabevex.easyandroid.util.LogUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 图片请求回调
 */
public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response, int id) throws Throwable {
        // With no body a null stream is passed to decodeStream.
        return BitmapFactory.decodeStream(response.body() != null ? response.body().byteStream() : null);
    }

    @Override
    public void onError(Call call, Throwable e, int id) {
        LogUtils.e(e, e.getMessage());
    }

}
