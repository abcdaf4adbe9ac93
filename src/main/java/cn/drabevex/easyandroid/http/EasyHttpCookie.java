/*
 * Reads and writes cookies through the WebView CookieManager and converts them to and from OkHttp
 * Cookie objects. The getters start from the raw header string that CookieManager returns for a
 * URL and split it on ';' and then on the first '='. The setters pass each cookie's string form,
 * turn on cookie acceptance, and flush so the store is written out. Every CookieManager call sits
 * in a try block, so failures are logged rather than thrown.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import cn.drabevex.easyandroid.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * Cookie处理类，包括使用webview已经使用webview框架的处理
 */

public class EasyHttpCookie {

    /**
     * Returns what CookieManager gives for the URL, which is null when it holds no cookies; an
     * exception while getting it returns "" instead.
     */
    public static String getCookie(String url){
        try {
            return CookieManager.getInstance().getCookie(url);
        }catch (Exception e){
            LogUtils.e(e,e.getMessage());
        }
        return "";
    }

    /**
     * Returns the first cookie whose trimmed name equals key, or "" when none matches.
     */
    public static String getCookie(String url, String key){
        String cookies=getCookie(url);
        if (!TextUtils.isEmpty(cookies)) {
            String[] cookiesArr=cookies.split(";");
            for (int i = 0; cookiesArr.length > 0 && i < cookiesArr.length; i++) {
                // A limit of 2 keeps any '=' inside the value, e.g. " t=a=b" gives name "t" and
                // value "a=b"; pieces without '=' are skipped.
                String key_value[] = cookiesArr[i].split("=", 2);
                if (key_value.length > 1) {
                    if (TextUtils.equals(key, key_value[0].trim())) {
                        return key_value[1].trim();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Builds one cookie per piece, all scoped to the URL's host with path "/", because the raw
     * header string carries no domain or path.
     */
    public static List<Cookie> getCookieList(String url){
        List<Cookie> cookies=new ArrayList<>();
        String domain=getDomain(url);
        String cookie= getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            String[] cookiesArr=cookie.split(";");
            for (int i = 0; cookiesArr.length > 0 && i < cookiesArr.length; i++) {
                String key_value[] = cookiesArr[i].split("=", 2);
                // A piece without '=' becomes a cookie with that name and an empty value instead
                // of being dropped.
                if (key_value.length == 1) {
                    cookies.add(new Cookie.Builder().domain(domain).path("/").name(key_value[0].trim()).value("").build());
                }
                if (key_value.length > 1) {
                    cookies.add(new Cookie.Builder().domain(domain).path("/").name(key_value[0].trim()).value(key_value[1].trim()).build());
                }
            }
        }
        return cookies;
    }

    /**
     * Null or empty cookie strings are ignored; context is not used.
     */
    public static void setCookie(Context context, String url, String cookie){
        if(!TextUtils.isEmpty(cookie)) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(url, cookie);
                cookieManager.flush();
            }catch (Exception e){
                LogUtils.e(e,e.getMessage());
            }
        }
    }

    public static void setCookie(Context context, String url, String name, String value){
        // The Cookie is built only to produce its header-form string scoped to the URL's host and
        // path "/"; Cookie.Builder throws on a null name or value.
        setCookie(context, url, new Cookie.Builder().domain(getDomain(url)).path("/").name(name).value(value).build().toString());
    }

    public static void setCookieList(Context context, String url, List<Cookie> cookieList){
        // Null or empty lists do nothing; a single flush after the loop writes out all entries.
        if(cookieList != null && cookieList.size() > 0) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                for (Cookie cookie : cookieList) {
                    cookieManager.setCookie(url, cookie.toString());
                }
                cookieManager.flush();
            }catch (Exception e){
                LogUtils.e(e,e.getMessage());
            }
        }
    }

    public static void removeAllCookie(Context context){
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Clears every WebView cookie, session ones included, before flushing the emptied
            // store.
            cookieManager.removeAllCookie();
            cookieManager.flush();
        }catch (Exception e){
            LogUtils.e(e,e.getMessage());
        }
    }

    /**
     * Uses the host for http or https URLs and the trimmed input otherwise, so a bare host string
     * passes through as the domain.
     */
    private static String getDomain(String url){
        String protocol = url;
        if (URLUtil.isNetworkUrl(url)) {
            protocol = Uri.parse(url).getHost();
        }
        return protocol.trim();
    }
}
