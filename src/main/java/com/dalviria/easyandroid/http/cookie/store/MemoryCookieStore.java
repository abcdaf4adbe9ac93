/*
 * Keeps cookies in memory, grouped by the exact host of the url and lost when the process ends.
 * add merges incoming cookies into the host's list, replacing stored ones with the same name. get
 * hands back the live stored list. getCookies flattens all hosts into a new list.
 */
package com.dalviria.easyandroid.http.cookie.store;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {
    /**
     * Keyed only by HttpUrl.host(), so lookups do no domain, path or expiry matching.
     */
    private final ArrayMap<String, List<Cookie>> allCookies;

    public MemoryCookieStore() {
        allCookies = new ArrayMap<>();
    }

    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {
        List<Cookie> oldCookies = allCookies.get(uri.host());
        // Merge example: stored [a=1, b=2] and incoming [b=3, c=4] remove b=2 and then append
        // both, giving [a=1, b=3, c=4]. Two same-name cookies inside one incoming list are both
        // kept.
        if (oldCookies != null) {
            Iterator<Cookie> obIterator = (cookies).iterator();
            // drop stored cookies that share a name with an incoming one
            while (obIterator.hasNext()) {
                String keyB = obIterator.next().name();
                Iterator<Cookie> nbIterator = oldCookies.iterator();
                while (keyB != null && nbIterator.hasNext()) {
                    String keyA = nbIterator.next().name();
                    if (keyA != null && keyB.equals(keyA)) {
                        nbIterator.remove();
                    }
                }
            }
            oldCookies.addAll(cookies);
        } else {
            // For a new host, a copy of the incoming list is stored and later adds extend it.
            allCookies.put(uri.host(), new ArrayList<>(cookies));
        }
    }

    @Override
    public List<Cookie> get(HttpUrl uri) {
        // Returns the stored list itself, so a caller that modifies it modifies the store. An
        // unknown host gets an empty list that is stored here, and later adds merge into it.
        List<Cookie> cookies = allCookies.get(uri.host());
        if (cookies == null) {
            cookies = new ArrayList<>();
            allCookies.put(uri.host(), cookies);
        }
        return cookies;
    }

    @Override
    public List<Cookie> getCookies() {
        // Built fresh on each call, so changing it does not touch the store.
        List<Cookie> cookies = new ArrayList<>();
        Iterator<String> iterator = allCookies.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            cookies.addAll(allCookies.get(key));
        }
        return cookies;
    }

    @Override
    public boolean remove(HttpUrl uri, Cookie cookie) {
        List<Cookie> cookies = allCookies.get(uri.host());
        if (cookie != null) {
            // Removes by Cookie.equals from that host's list only.
            return cookies.remove(cookie);
        }
        return false;
    }

    @Override
    public boolean removeAll() {
        // Drops every host at once and always reports true.
        allCookies.clear();
        return true;
    }

}
