/*
 * Builds a request URL string from a base URL and query parameters, resolving paths that start
 * with '/' against the server URL kept in preferences; toString produces the final URL.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.EasyPreferences;

import java.util.Map;

public class EasyHttpUrl {
    private Context context;
    private String url;
    protected ArrayMap<String, String> params;

    /**
     * context is set before url() because resolving a '/' path reads the server URL through it.
     */
    public EasyHttpUrl(Context context, String url) {
        context(context);
        url(url);
    }

    public EasyHttpUrl context(Context context) {
        this.context = context;
        return this;
    }

    public EasyHttpUrl url(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) {
                url = EasyPreferences.getServerUrl(context) + url;
            }
            this.url = url;
        }
        return this;
    }

    public EasyHttpUrl params(ArrayMap<String, String> params) {
        this.params = params;
        return this;
    }

    public EasyHttpUrl param(String key, String val) {
        if (this.params == null) {
            this.params = new ArrayMap<>();
        }
        this.params.put(key, val);
        return this;
    }

    private String append(String upUrl, String queryParams) {
        if (!TextUtils.isEmpty(upUrl) && !TextUtils.isEmpty(queryParams)) {
            if (upUrl.indexOf("?") > 0) {
                return upUrl + "&" + queryParams;
            } else {
                return upUrl + "?" + queryParams;
            }
        }
        return upUrl;
    }

    @Override
    public String toString() {
        if (params != null && params.size() > 0) {
            StringBuilder paramsStrBuilder = new StringBuilder();
            for (Map.Entry<String, String> entrySet : params.entrySet()) {
                // Only values are percent-encoded with Uri.encode; keys go in as written. Each
                // pair gets a leading '&' that substring(1) removes for the first pair, so {a:"x
                // y"} becomes "a=x%20y". Pair order follows ArrayMap iteration, not insertion.
                paramsStrBuilder.append("&" + entrySet.getKey() + "=" + Uri.encode(entrySet.getValue()));
            }
            return append(url, paramsStrBuilder.substring(1));
        }
        return url;
    }
}
