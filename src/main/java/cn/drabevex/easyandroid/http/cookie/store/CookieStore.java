package cn.drabevex.easyandroid.http.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * cookie管理
 */
public interface CookieStore {
    /**
     * 存储
     */
    void add(HttpUrl uri, List<Cookie> cookie);

    /**
     * 获取指定地址的cookie
     */
    List<Cookie> get(HttpUrl uri);

    /**
     * 获取所有cookie
     */
    List<Cookie> getCookies();

    /**
     * 删除
     */
    boolean remove(HttpUrl uri, Cookie cookie);

    /**
     * 删除所有
     */
    boolean removeAll();
}
