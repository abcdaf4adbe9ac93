/*
 * Callback that decodes the response body stream into a Bitmap with BitmapFactory and logs
 * failures. The result is null when BitmapFactory cannot decode the bytes.
 */
package com.dalviria.easyandroid.http.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalviria.easyandroid.helper.EasyLog;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public void onError(Call call, Throwable e, int id) {
        EasyLog.logError(e, e.getMessage());
    }

    @Override
    public Bitmap parseNetworkResponse(Response response, int id) throws Throwable {
        return BitmapFactory.decodeStream(response.body() != null ? response.body().byteStream() : null);
    }

}
