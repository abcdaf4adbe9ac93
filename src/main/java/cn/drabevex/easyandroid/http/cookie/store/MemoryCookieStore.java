/*
 * Keeps cookies in memory in a map keyed by URL host, so every path and scheme on one host shares
 * a list. add merges by cookie name, get hands back the stored list itself, and getCookies
 * flattens all hosts into a new list.
 */
package cn.drabevex.easyandroid.http.cookie.store;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * cookie管理
 */
public class MemoryCookieStore implements CookieStore {
    private final ArrayMap<String, List<Cookie>> allCookies = new ArrayMap<>();

    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {
        // Stored cookies whose name matches a new one are removed first, then all new ones
        // appended: stored [a=1, b=2] plus new [a=3] gives [b=2, a=3].
        List<Cookie> preCookies = allCookies.get(uri.host());
        if (preCookies != null) {
            Iterator<Cookie> newCookies = cookies.iterator();
            while (newCookies.hasNext()) {
                String newName = newCookies.next().name();
                Iterator<Cookie> preCookiesE = preCookies.iterator();
                while (newName != null && preCookiesE.hasNext()) {
                    String cookieName = preCookiesE.next().name();
                    if (cookieName != null && newName.equals(cookieName)) {
                        preCookiesE.remove();
                    }
                }
            }
            preCookies.addAll(cookies);
        } else {
            // Copied so later changes to the caller's list do not reach the store.
            allCookies.put(uri.host(), new ArrayList<>(cookies));
        }
    }

    @Override
    public List<Cookie> get(HttpUrl uri) {
        List<Cookie> cookies = allCookies.get(uri.host());
        // An unknown host gets an empty list stored for it, and the live list is returned, so
        // edits by the caller change the store.
        if (cookies == null) {
            cookies = new ArrayList<>();
            allCookies.put(uri.host(), cookies);
        }

        return cookies;
    }

    @Override
    public boolean removeAll() {
        allCookies.clear();
        return true;
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        for (String key : allCookies.keySet()) {
            cookies.addAll(allCookies.get(key));
        }

        return cookies;
    }

    @Override
    public boolean remove(HttpUrl uri, Cookie cookie) {
        List<Cookie> cookies = allCookies.get(uri.host());
        if (cookie != null && cookies != null) {
            return cookies.remove(cookie);
        } else {
            return false;
        }
    }
}
