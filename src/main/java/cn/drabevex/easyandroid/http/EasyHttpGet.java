/*
 * GET request that encodes the builder's URL and params into a query string and runs it through
 * OkHttpUtils. It runs either asynchronously with a callback or synchronously, returning the
 * Response. For URLs that isServerUrl accepts, both forms first add app config, language, version
 * code, package name and, when a user is logged in, the user id and token to params. Headers pass
 * through as set, and each timeout falls back to 6000 when its configured value is not positive.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.http.callback.Callback;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.system.LanguageUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

import java.io.IOException;

import okhttp3.Response;

public class EasyHttpGet extends EasyHttpRequest<EasyHttpGet> {

    public EasyHttpGet(Context context) {
        super(context);
    }

    @Override
    public void execute(Callback callback) throws IOException {
        // These entries are put into the builder's own params map, so they overwrite caller values
        // with the same names and stay there if the builder runs again.
        if (isServerUrl(url)) {
            // Appending "" turns a null config value into the text "null" rather than leaving the
            // entry out.
            params.put("easyweb", ConfigUtils.getConfig(context, "easy_web_easyweb") + "");
            params.put("target", ConfigUtils.getConfig(context, "easy_web_target") + "");
            params.put("navbar", ConfigUtils.getConfig(context, "easy_web_navbar") + "");
            params.put("userPackage", ConfigUtils.getConfig(context, "user_package") + "");
            params.put("lang", LanguageUtils.getLanguage(context) + "");
            params.put("verCode", PackageManagerUtils.getVersionCode(context) + "");
            params.put("appPackage", context.getPackageName() + "");
            // The user id and token are sent only when a current user exists; otherwise both
            // entries are left out.
            if (UserBaseUtils.getCurUser(context, false) != null) {
                params.put("userId", UserBaseUtils.getCurUser(context, false).getUserId() + "");
                params.put("token", UserBaseUtils.getCurUser(context, false).getToken() + "");
            } 
        }
        // EasyHttpUrl encodes the params into the URL, and debug mode logs that same string.
        String okUrl=EasyHttp.url(context, url).params(params).toString();
        if(debug){
            LogUtils.e(okUrl);
        }
        // Each timeout uses its configured value when positive, otherwise 6000.
        OkHttpUtils.get()
                .url(okUrl)
                .headers(this.headers)
                .build()
                .readTimeOut(readTimeOut > 0 ? readTimeOut : 6000L)
                .writeTimeOut(writeTimeOut > 0 ? writeTimeOut : 6000L)
                .connectTimeout(connectTimeout > 0 ? connectTimeout : 6000L)
                .execute(callback);
    }

    /**
     * Synchronous form with the same parameter and timeout handling; it blocks until the Response
     * is available instead of sending it to a callback.
     */
    @Override
    public Response execute() throws IOException {
        if (isServerUrl(url)) {
            params.put("easyweb", ConfigUtils.getConfig(context, "easy_web_easyweb") + "");
            params.put("target", ConfigUtils.getConfig(context, "easy_web_target") + "");
            params.put("navbar", ConfigUtils.getConfig(context, "easy_web_navbar") + "");
            params.put("userPackage", ConfigUtils.getConfig(context, "user_package") + "");
            params.put("lang", LanguageUtils.getLanguage(context) + "");
            params.put("verCode", PackageManagerUtils.getVersionCode(context) + "");
            params.put("appPackage", context.getPackageName() + "");
            if (UserBaseUtils.getCurUser(context, false) != null) {
                params.put("userId", UserBaseUtils.getCurUser(context, false).getUserId() + "");
                params.put("token", UserBaseUtils.getCurUser(context, false).getToken() + "");
            } 
        }
        String okUrl=EasyHttp.url(context, url).params(params).toString();
        if(debug){
            LogUtils.e(okUrl);
        }
        return OkHttpUtils.get()
                .url(okUrl)
                .headers(this.headers)
                .build()
                .readTimeOut(readTimeOut > 0 ? readTimeOut : 6000L)
                .writeTimeOut(writeTimeOut > 0 ? writeTimeOut : 6000L)
                .connectTimeout(connectTimeout > 0 ? connectTimeout : 6000L)
                .execute();
    }


}
