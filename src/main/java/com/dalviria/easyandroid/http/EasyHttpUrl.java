/*
 * Builds a request URL string: paths starting with / get the base URL from EasyUrlConfig, and
 * toString appends the params as an encoded query, joining with & when the URL already has a ?.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyUrlConfig;

import java.util.Map;

public class EasyHttpUrl {

    private Context context;
    private String url;

    protected ArrayMap<String, String> params;

    public EasyHttpUrl(Context context, String url) {
        // context is set first because url() needs it for paths starting with /.
        context(context);
        url(url);
    }

    private String append(String host, String query) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(query)) {
            if (host.indexOf("?") > 0) {
                return host + "&" + query;
            } else {
                return host + "?" + query;
            }
        }
        return host;
    }

    public EasyHttpUrl context(Context context) {
        this.context = context;
        return this;
    }

    public EasyHttpUrl param(String key, String value) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        params.put(key, value);
        return this;
    }

    public EasyHttpUrl params(ArrayMap<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Values are url-encoded and joined with their keys; each pair is prefixed with & and the first
     * one is dropped by substring(1).
     */
    @Override
    public String toString() {
        if (params != null && params.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys are appended as given and only values go through Uri.encode, so a value c d
                // becomes c%20d.
                builder.append("&" + entry.getKey() + "=" + Uri.encode(entry.getValue()));
            }
            return append(url, builder.substring(1));
        } else {
            return url;
        }
    }

    public EasyHttpUrl url(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) {
                this.url = EasyUrlConfig.getBaseUrl(context) + url;
            } else {
                this.url = url;
            }
        }
        return this;
    }


}
