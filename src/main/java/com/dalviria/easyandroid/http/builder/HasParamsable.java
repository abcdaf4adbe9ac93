/*
 * Builder contract for adding query parameters one at a time or as a whole map.
 */
package com.dalviria.easyandroid.http.builder;

import androidx.collection.ArrayMap;

public interface HasParamsable {
    OkHttpRequestBuilder addParams(String key, String val);

    OkHttpRequestBuilder params(ArrayMap<String, String> params);
}
