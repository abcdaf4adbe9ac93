/*
 * Storage contract for cookies keyed by request url: add, look up, remove one or all, and list
 * everything.
 */
package com.dalviria.easyandroid.http.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    void add(HttpUrl uri, List<Cookie> cookies);

    List<Cookie> get(HttpUrl uri);

    boolean remove(HttpUrl uri, Cookie cookie);

    boolean removeAll();

    List<Cookie> getCookies();
}
