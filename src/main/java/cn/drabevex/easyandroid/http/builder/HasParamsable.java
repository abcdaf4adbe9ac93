package cn.drabevex.easyandroid.http.builder;

import androidx.collection.ArrayMap;

/**
 * 可设置请求参数的生成器
 */
public interface HasParamsable {
    /**
     * 批量设置请求参数
     *
     * @param params 请求参数
     * @return 生成器
     */
    OkHttpRequestBuilder params(ArrayMap<String, String> params);

    /**
     * 逐个设置请求参数
     *
     * @param key   属性
     * @param value 值
     * @return 生成器
     */
    OkHttpRequestBuilder addParams(String key, String value);
}
