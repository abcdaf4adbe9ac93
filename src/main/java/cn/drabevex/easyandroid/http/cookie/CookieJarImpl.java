/*
 * CookieJar that hands all cookie loading and saving to a CookieStore supplied at construction. A
 * null store is reported through Exceptions.illegalArgument. Both jar methods are synchronized on
 * the jar instance, so loads and saves made through one jar never overlap. Direct use of the store
 * elsewhere is not covered by that lock.
 */
package cn.drabevex.easyandroid.http.cookie;

import cn.drabevex.easyandroid.http.cookie.store.CookieStore;
import cn.drabevex.easyandroid.http.utils.Exceptions;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieJar {
    private CookieStore cookieStore;

    public CookieJarImpl(CookieStore cookieStore) {
        if (cookieStore == null) Exceptions.illegalArgument("cookieStore can not be null.");
        this.cookieStore = cookieStore;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(url, cookies);
    }
}
