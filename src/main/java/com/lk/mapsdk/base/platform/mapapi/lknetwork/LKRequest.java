/*
 * Base class for an HTTP request that holds a url, an insertion-ordered map of parameters and a
 * content type. It turns the parameters into a key=value string, a JSON body or a form body. Every
 * instance shares one static OkHttpClient, whose interceptor adds a User-Agent header taken from
 * the static userAgent that initUserAgent builds from package and device info. doSignParameters
 * puts a "sign" entry computed over the current params, so it must run before buildRequestBody for
 * the signature to appear in the body. After a call, checkResponseState maps the HTTP status to a
 * NetWorkResponseState.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.lk.mapsdk.base.platform.mapapi.MapStrictMode;
import okio.Buffer;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.base.platform.mapapi.util.SignUtils;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Http请求类
 */
public abstract class LKRequest<T> {

    static public final int PUT = 1;
    static public final int GET = 2;
    static public final int DELETE = 3;
    static public final int POST = 4;

    /**
     * With JSON, getContentTypeValue returns the JSON media type. FORM selects the form branch of
     * buildRequestBody, and any other value builds a JSON body.
     */
    static public final int JSON = 1;
    static public final int FORM = 2;

    /**
     * Http请求方法
     * {@link #PUT},{@link #GET},{@link #DELETE},{@link #POST}
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Method {}

    /**
     * 内容请求类型
     * {@link #JSON},{@link #FORM}
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ContentType {}

    //Http请求地址
    public String url;
    //请求集合
    public LinkedHashMap<String,Object> params;
    //内容请求类型
    @ContentType
    public int contentType;

    //设置用户代理属性
    public static String userAgent;

    /**
     * One client for every request instance, so its timeouts, dispatcher limit and header
     * interceptor apply to all of them.
     */
    public static final OkHttpClient httpClient;

    static {

        final Dispatcher dispatcher = new Dispatcher();
        // Allows up to 20 concurrent asynchronous calls per host through this dispatcher; OkHttp's
        // default is 5.
        dispatcher.setMaxRequestsPerHost(20);
        //设置连接超时、读取超时、写入超时、任务分发器、所有的拦截器、网络请求协议
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .dispatcher(dispatcher)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The header value is read when each request runs, so a later
                        // initUserAgent affects later calls. addHeader appends a value rather than
                        // replacing an existing one.
                        request = request.newBuilder()
                               .addHeader("User-Agent", userAgent)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_2,
                        Protocol.HTTP_1_1)))
                .build();
    }

    /**
     * 设置请求地址，请求方法，内容请求类型
     * @param url
     * @param method
     * @param contentType
     */
    public LKRequest(String url,@Method int method,@ContentType int contentType){
        this.url = url;
        this.contentType = contentType;
    }

    //获取请求参数集合字符串
    public String getParamString(){
        // A null or empty map is logged and returns null, not an empty string.
        if(params == null || params.isEmpty()){
            LKMapSDKLog.dforce("LkRequest", "Request parameters map is null, please check");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // count counts appended entries, not loop steps, so skipped null values never produce a
        // leading "&"; for example {a=null, b=2} gives "b=2".
        int count = 0;
        for(Map.Entry<String,Object> entry : params.entrySet()){
            if(entry == null){
                continue;
            }
            String key = entry.getKey();
            Object obj = params.get(key);
            if(obj == null){
                continue;
            }
            // Map values are written as JSON text, so {a=1, b={x=2}} gives "a=1&b={"x":2}". No URL
            // encoding is applied to keys or values.
            if(obj instanceof Map){
                JSONObject jsonObject = new JSONObject((Map) obj);
                String objValue = jsonObject.toString();
                if(count == 0){
                    builder.append(key).append("=");
                    builder.append(objValue);
                } else {
                    builder.append("&");
                    builder.append(key).append("=");
                    builder.append(objValue);
                }
            } else {
                if(count == 0){
                    builder.append(key).append("=");
                    builder.append(obj.toString());
                } else {
                    builder.append("&");
                    builder.append(key).append("=");
                    builder.append(obj.toString());
                }
            }
            count++;
        }
        return builder.toString();
    }

    /**
     * 根据配置的网络请求参数构造请求体
     * @return  请求体 {@link RequestBody}
     */
    public RequestBody buildRequestBody() {

        RequestBody body = null;
        // With empty params this branch returns null, while the form branch below returns an empty
        // form body.
        if (this.contentType != FORM){
            if(params == null || params.isEmpty()){
                LKMapSDKLog.dforce("LkRequest", "Request parameters map is null, please check");
                return body;
            }
            //json body
            body = RequestBody.create(
                    MediaType.get(getContentTypeValue()),
                    new JSONObject(params).toString()
            );
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            //设置集合参数
            if(params != null){
                for(String key : params.keySet()){
                    Object obj = params.get(key);
                    if(obj == null){
                        continue;
                    }
                    // A nested map becomes one form field holding its JSON text, the same encoding
                    // getParamString uses.
                    if(obj instanceof Map){
                        JSONObject jsonObject = new JSONObject((Map) obj);
                        String objValue = jsonObject.toString();
                        builder.add(key,objValue);
                    } else {
                        // Null values are skipped above, so toString is only called on
                        // non-null values.
                        builder.add(key,obj.toString());
                    }
                }
            }

            body = builder.build();
        }

        return body;
    }

    //生成MD5签名字符串
    public String createSign(){
        //生成加密字符串
        String encryptString = SignUtils.getSign(params,LKRequestHeaderUtil.getMD5Digest());
        // The result depends on the params present at this moment, so any param added afterwards
        // is not covered by it.
        return encryptString;
    }

    //获取当前内容请求类型字符串
    public String getContentTypeValue() {
        if(contentType == JSON){
            return "application/json; charset=utf-8";
        }
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    //添加签名字段到参数集合
    public void doSignParameters() {
        if(params != null){
            //获取签名字符串
            String signString = createSign();
            // put replaces any earlier "sign" value. Because the signature goes into params,
            // buildRequestBody and getParamString include it when called afterwards.
            params.put("sign",signString);
        }
    }

    /**
     * 设置请求内容类型
     * @param contentType
     */
    public void setContentType(@ContentType int contentType) {
        this.contentType = contentType;
    }

    // user agent
    public static void initUserAgent(Context context){

        String agent = "";

        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Gives, for example, "a.b/1.2 (12)": the package name, versionName, then versionCode
            // in parentheses.
            agent = String.format(
                    "%s/%s (%s)",
                    context.getPackageName(),
                    info.versionName,
                    info.versionCode
            );
        } catch (Exception e){
            // If the lookup fails, agent stays "", so userAgent begins with a space before
            // "Android/".
            MapStrictMode.strictModeViolation(e);
        }

        // For example, "a.b/1.2 (12) Android/30 (arm64-v8a)": the SDK level and the CPU ABI.
        userAgent = String.format(
                "%s Android/%s (%s)",
                agent,
                Build.VERSION.SDK_INT,
                Build.CPU_ABI
        );

        // header MUST be US-ASCII, non-printable characters are replaced with '?'
        int len = userAgent.length();
        for (int i = 0; i < len; ){


            int codePoint = userAgent.codePointAt(i);

            // Printable ASCII runs from 0x20 to 0x7e; the first code point outside that range
            // triggers the rewrite.
            if (codePoint <= 0x1f || codePoint >= 0x7f) {

                Buffer buffer = new Buffer();

                // Copies the prefix already checked unchanged. The inner loop then writes '?' for
                // each code point out of range, one per code point, even for a surrogate pair.
                buffer.writeUtf8(userAgent, 0, i);
                for (int j = i; j < len;) {

                    codePoint = userAgent.codePointAt(j);

                    buffer.writeUtf8CodePoint(codePoint > 0x1f && codePoint < 0x7f ? codePoint : '?');

                    j += Character.charCount(codePoint);
                }

                userAgent = buffer.readUtf8();

                // The inner loop has already handled the rest of the string, so the outer scan
                // stops; a string with no such characters is left unchanged.
                break;

            }

            i += Character.charCount(codePoint);
        }

    }

    //检查http请求得到的应答状态
    public NetWorkConstant.NetWorkResponseState checkResponseState(Response response) {

        NetWorkConstant.NetWorkResponseState error = NetWorkConstant.NetWorkResponseState.NO_ERROR;

        if(response == null){
            return NetWorkConstant.NetWorkResponseState.INNER_ERROR;
        }

        // isSuccessful covers codes 200 to 299.
        boolean requestSuccess = response.isSuccessful();
        if(requestSuccess){
            return error;
        } else {
            int code = response.code();
            // For example, 503 gives SERVER_ERROR, 404 gives REQUEST_ERROR, and 1xx or 3xx fall
            // through to INNER_ERROR.
            if (code >= 500) {
                error = NetWorkConstant.NetWorkResponseState.SERVER_ERROR;
            } else if (code >= 400) {
                error = NetWorkConstant.NetWorkResponseState.REQUEST_ERROR;
            } else {
                // Response code 3xx should have been advanced by the client.
                //  it can be a unexpected exception.
                error =  NetWorkConstant.NetWorkResponseState.INNER_ERROR;
            }
            LKMapSDKLog.dforce("LkRequest", "Get response from server failed, http response code = "
                    + code + ", error = " + error);
        }

        return error;
    }

}
