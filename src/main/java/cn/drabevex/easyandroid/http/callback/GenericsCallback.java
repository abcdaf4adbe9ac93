/*
 * Turns the response body into the type argument a subclass declares, returning the raw text for
 * String and handing any other class to the supplied IGenericsSerializator.
 */
package cn.drabevex.easyandroid.http.callback;

import cn.drabevex.easyandroid.util.LogUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 泛型请求回调
 *
 * @param <T> 结果类型
 */
public abstract class GenericsCallback<T> extends Callback<T> {
    IGenericsSerializator mGenericsSerializator;

    public GenericsCallback(IGenericsSerializator genericsSerializator) {
        mGenericsSerializator = genericsSerializator;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        // A missing body becomes an empty string, so String results are never null.
        String resultStr = response.body() != null ? response.body().string() : "";
        // 从子类的泛型父类中取出实际的结果类型
        Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        // The runtime class must extend GenericsCallback directly with a plain class, e.g. new
        // GenericsCallback<User>(s){} gives User.class; a generic subclass or List<User> fails the
        // casts.
        if (entityClass == String.class) {
            return (T) resultStr;
        }
        T o = mGenericsSerializator.transform(resultStr, entityClass);
        return o;
    }

    @Override
    public void onError(Call call, Throwable e, int id) {
        LogUtils.e(e, e.getMessage());
    }

}
