/*
 * Bridges the WebView CookieManager store and OkHttp Cookie objects. Reads go through
 * getCookie(url), whose "name=value; ..." string getCookieList and getCookie(url, key) split at
 * ";" and then at the first "="; writes turn cookies into strings, hand them to the manager and
 * flush. getBasicCookieList builds the same app fields that EasyHttp adds to request params,
 * scoped to the base URL's host. Every manager call is wrapped so an exception is logged rather
 * than thrown.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.dalviria.easyandroid.EasyUrlConfig;
import com.dalviria.easyandroid.helper.AppConfig;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.app.AppInfoUtils;
import com.dalviria.easyandroid.helper.app.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 封装 Http Cookie 请求方法
 */
public class EasyHttpCookie {
    public static List<Cookie> getBasicCookieList(Context context) {
        // Each cookie gets the base URL's host as its domain and path "/", so it applies to every
        // path on that host.
        String domain = getDomain(EasyUrlConfig.getBaseUrl(context));
        List<Cookie> cookieList = new ArrayList<>();
        cookieList.add(new Cookie.Builder().domain(domain).path("/").name("easyweb").value(String.valueOf(AppConfig.getValue(context, "easy_web_easyweb"))).build());
        cookieList.add(new Cookie.Builder().domain(domain).path("/").name("target").value(String.valueOf(AppConfig.getValue(context, "easy_web_target"))).build());
        cookieList.add(new Cookie.Builder().domain(domain).path("/").name("navbar").value(String.valueOf(AppConfig.getValue(context, "easy_web_navbar"))).build());
        cookieList.add(new Cookie.Builder().domain(domain).path("/").name("verCode").value(String.valueOf(AppInfoUtils.getVersionCode(context))).build());
        cookieList.add(new Cookie.Builder().domain(domain).path("/").name("lang").value(String.valueOf(LanguageHelper.getLanguage(context))).build());
        cookieList.add(new Cookie.Builder().domain(domain).path("/").name("appPackage").value(String.valueOf(context.getPackageName())).build());
        cookieList.add(new Cookie.Builder().domain(domain).path("/").name("userPackage").value(String.valueOf(AppConfig.getValue(context, "user_package"))).build());
        return cookieList;
    }

    public static String getCookie(String url) {
        // 获取后台 Cookie
        try {
            CookieManager manager = CookieManager.getInstance();
            // The manager returns the pairs for url joined by "; ", or null when there are none,
            // which callers test with TextUtils.isEmpty; an exception gives "".
            return manager.getCookie(url);
        } catch (Exception e) {
            EasyLog.printError(e, e.getMessage());
            return "";
        }
    }

    public static List<Cookie> getCookieList(String url) {
        List<Cookie> cookieList = new ArrayList<>();
        String domain = getDomain(url);
        String cookie = getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            String[] cookies = cookie.split(";");
            if (cookies.length > 0) {
                for (int i = 0; i < cookies.length; i++) {
                    // Splitting at the first "=" only keeps any later "=" in the value, so a value
                    // such as "a=b=c" stays "b=c".
                    String[] param = cookies[i].split("=", 2);
                    // An entry with no "=", such as " flag", becomes a cookie named "flag" with an
                    // empty value; trim removes the space left after each ";".
                    if (param.length == 1) {
                        cookieList.add(new Cookie.Builder().domain(domain).path("/").name(param[0].trim()).value("").build());
                    }
                    if (param.length > 1) {
                        cookieList.add(new Cookie.Builder().domain(domain).path("/").name(param[0].trim()).value(param[1].trim()).build());
                    }
                }
            }
        }
        return cookieList;
    }

    private static String getDomain(String url) {
        String domain;
        if (URLUtil.isNetworkUrl(url)) {
            domain = Uri.parse(url).getHost();
        } else {
            domain = url;
        }
        return domain.trim();
    }

    /**
     * 清除所有 Cookie
     */
    public static void removeAllCookie(Context context) {
        try {
            // 清除后台 Cookie
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            manager.removeAllCookie();
            // flush writes the cleared store to persistent storage, so the removal also holds
            // after a restart.
            manager.flush();
        } catch (Exception e) {
            EasyLog.printError(e, e.getMessage());
        }
    }

    /**
     * A null or empty cookieStr is ignored; otherwise the string is stored for url and flushed.
     */
    public static void setCookie(Context context, String url, String cookieStr) {
        // 设置后台 Cookie
        if (!TextUtils.isEmpty(cookieStr)) {
            try {
                CookieManager manager = CookieManager.getInstance();
                manager.setAcceptCookie(true);
                manager.setCookie(url, cookieStr);
                manager.flush();
            } catch (Exception e) {
                EasyLog.printError(e, e.getMessage());
            }
        }
    }

    public static void setCookieList(Context context, String url, List<Cookie> cookieList) {
        if (cookieList != null && cookieList.size() > 0) {
            try {
                CookieManager manager = CookieManager.getInstance();
                manager.setAcceptCookie(true);
                for (Cookie cookie : cookieList) {
                    // Cookie.toString gives the Set-Cookie form, e.g. "a=1; domain=host; path=/",
                    // so each stored cookie keeps its domain and path.
                    manager.setCookie(url, cookie.toString());
                }
                manager.flush();
            } catch (Exception e) {
                EasyLog.printError(e, e.getMessage());
            }
        }
    }

    public static String getCookie(String url, String key) {
        String cookie = getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            String[] cookies = cookie.split(";");
            if (cookies.length > 0) {
                for (int i = 0; i < cookies.length; i++) {
                    // Only entries containing "=" are checked, and the first whose trimmed name
                    // equals key wins; a missing key or an empty store gives "".
                    String[] param = cookies[i].split("=", 2);
                    if (param.length > 1) {
                        if (TextUtils.equals(key, param[0].trim())) {
                            return param[1].trim();
                        }
                    }
                }
            }
            return "";
        }
        return "";
    }

    public static void setCookie(Context context, String url, String key, String value) {
        // The cookie is scoped to url's host with path "/" and then stored through
        // setCookie(context, url, cookieStr).
        Cookie cookie = new Cookie.Builder().domain(getDomain(url)).path("/").name(key).value(value).build();
        setCookie(context, url, cookie.toString());
    }
}
