/*
 * Callback that reads the body as text and turns it into the subclass's type argument T. It uses
 * the IGenericsSerializator passed to the constructor, except that a String T is returned as is.
 * Failures are only logged.
 */
package com.dalviria.easyandroid.http.callback;

import com.dalviria.easyandroid.helper.EasyLog;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class GenericsCallback<T> extends Callback<T> {

    IGenericsSerializator mGenericsSerializator;

    public GenericsCallback(IGenericsSerializator serializator) {
        mGenericsSerializator = serializator;
    }

    @Override
    public void onError(Call call, Throwable e, int id) {
        EasyLog.logError(e, e.getMessage());
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        String string = response.body() != null ? response.body().string() : "";
        // resolve T from the subclass's generic superclass
        Type genType = getClass().getGenericSuperclass();
        // The subclass must extend GenericsCallback directly with a concrete class, as in new
        // GenericsCallback<Foo>(s){}. Otherwise the ParameterizedType cast or the Class cast fails
        // at runtime.
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        Class<T> clazz = (Class<T>) params[0];

        // String targets skip the serializer, so a null serializer is tolerated only for T =
        // String.
        if (clazz == String.class)
            return (T) string;

        return mGenericsSerializator.transform(string, clazz);
    }

}
