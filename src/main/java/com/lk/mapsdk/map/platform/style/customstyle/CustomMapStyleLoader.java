/*
 * Fetches a custom map style by ID from the style query service, caches the returned style JSON
 * and its sign in SharedPreferences under keys built from the style ID, and applies new content to
 * the native map. init must run first, because sendRequest and writeCustomStyleDataToFile read
 * mSharedPreferences and the result broadcasts use mContext. loadCustomMapStyleFile stores the ID
 * and publish flag, sendRequest sends them with the cached sign, and LoadCustomStyleListener
 * routes the reply to parseResponseResult or to the failure path. Outcomes reach the app as
 * broadcast intents carrying error_code and error_message extras.
 */
package com.lk.mapsdk.map.platform.style.customstyle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lk.mapsdk.base.platform.mapapi.initializer.SDKInitializerImpl;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKJsonRequest;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkCallback;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkError;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKRequestHeaderUtil;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.WeakHandler;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.maps.NativeMap;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class CustomMapStyleLoader {

    public static final String TAG = "CustomMapStyleLoader";

    /**
     * Name of the preferences file; each style is stored under two keys formed by appending the
     * suffixes below to the style ID, e.g. ID "abc" gives "abcstyle_sign_key" and
     * "abcstyle_json_key".
     */
    public static final String FILE_NAME = "lk_map_style_date";

    public static final String MAP_STYLE_SIGN_KEY = "style_sign_key";

    public static final String MAP_STYLE_JSON_KEY = "style_json_key";

    public final String PARAM_KEY_STYLE_SIGN = "styleSign";

    public final String PARAM_KEY_STYLE_ID = "styleId";

    public final String PARAM_KEY_PUBLISH_TYPE = "type";

    public final String PARAM_KEY_AK = "AK";

    public NativeMap mNativeMapView;

    public Context mContext;

    public SharedPreferences mSharedPreferences;

    /**
     * Sent as type "1" when true and "0" when false; each loadCustomMapStyleFile call overwrites
     * it.
     */
    public boolean mIsStylePublish = true;

    public WeakHandler mHandler = new WeakHandler();

    public String mCustomMapStyleId;

    /**
     * Sign read from preferences when the request is built; writeCustomStyleDataToFile compares
     * the response sign against it to decide whether the content is new. It is an empty string
     * when nothing is cached for the ID.
     */
    public String mCustomMapStyleSign;

    public LKJsonRequest mJsonRequet;

    /**
     * Style content from the most recent successful response, set even when it is empty or matches
     * the cached sign.
     */
    public String mUpdateStyleJson;

    /**
     * 服务内部错误
     */
    public static final int STATUS_CODE_SERVER_INNER_ERROR = 10005;

    public static final String STATUS_MESSAGE_SERVER_INNER_ERROR = "服务内部错误";

    /**
     * 参数错误
     */
    public static final int STATUS_CODE_PARAMETER_ERROR = 10007;

    public static final String STATUS_MESSAGE_PARAMETER_ERROR = "参数错误";

    public static final int STATUS_CODE_STYLE_NOT_EXIST = 1107007;

    public static final String STATUS_MESSAGE_STYLE_NOT_EXIST = "样式ID对应的样式不存在或者已经被删除";

    public static final int STATUS_CODE_STYLE_NOT_PUBLISH = 102;

    public static final String STATUS_MESSAGE_STYLE_NOT_PUBLISH = "样式ID对应的样式未发布，请发布操作";

    public static final int STATUS_CODE_STYLE_NOT_UPDATE = 1107008;

    public static final String STATUS_MESSAGE_STYLE_NOT_UPDATE = "样式内容未更新";

    public static final int STATUS_CODE_LOAD_STYLE_SUCCESS = 0;

    public static final String STATUS_MESSAGE_LOAD_STYLE_SUCCESS = "样式文件加载成功";

    /**
     * 自定义地图样式加载器初始化
     * @param nativeMap
     */
    public void init(NativeMap nativeMap){
        mNativeMapView = nativeMap;

        // The context comes from the SDK initializer, so the SDK must be initialized before init;
        // the same context later sends the result broadcasts.
        mContext = SDKInitializerImpl.getSdkUserContext();
        mSharedPreferences = mContext.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
    }

    /**
     * 请求服务，拿到实时更新后的样式数据
     * @param styleId
     */
    public void loadCustomMapStyleFile(String styleId,boolean isStylePublish){
        // A null or empty ID returns with no request and no broadcast, and the previous ID and
        // flag stay in place.
        if(TextUtils.isEmpty(styleId)){
            return;
        }
        mCustomMapStyleId = styleId;
        mIsStylePublish = isStylePublish;

        sendRequest();
    }


    /**
     * 从本地文件获取自定义地图样式
     */
    public String getLocalStyleJson(String styleId){
        if(mSharedPreferences != null){
            // Returns "" when this ID has no cached content, and null only when init has not run.
            return mSharedPreferences.getString(styleId + MAP_STYLE_JSON_KEY,"");
        }
        return null;
    }

    private void sendRequest(){
        /** 构造参数 **/
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(PARAM_KEY_STYLE_ID, mCustomMapStyleId);
        params.put(PARAM_KEY_PUBLISH_TYPE, mIsStylePublish ? "1" : "0");
        // Empty string when no sign is cached, so the first request for an ID sends an empty
        // styleSign.
        mCustomMapStyleSign = mSharedPreferences.getString(mCustomMapStyleId+ MAP_STYLE_SIGN_KEY,"");
        params.put(PARAM_KEY_STYLE_SIGN,mCustomMapStyleSign);
        params.put(PARAM_KEY_AK, LKRequestHeaderUtil.getMapSDKApiKey());

        mJsonRequet = new LKJsonRequest(LKNetworkEnv.getStyleQueryDomain(), 2, params);
        mJsonRequet.setNeedEncodeUrl(false);
        mJsonRequet.doGet(new LoadCustomStyleListener());
    }

    /**
     * 发送结果给用户
     * @param statusCode
     * @param statusMessage
     */
    private void notifyUserLoadCustomStyleResult(int statusCode,String statusMessage){
        Intent intent;
        // Only code 0 uses the success action; every other code, including network failure states,
        // is sent with the error action, and both carry the code and message as extras.
        if(statusCode == STATUS_CODE_LOAD_STYLE_SUCCESS){
            intent = new Intent("load custom style success");
        }else {
            intent = new Intent("load custom style error");
        }
        intent.putExtra("error_code",statusCode);
        intent.putExtra("error_message",statusMessage);

        // 发送广播信息
        mContext.sendBroadcast(intent);
    }

    public String getUpdateStyleJson() {
        return mUpdateStyleJson;
    }

    public class LoadCustomStyleListener implements LKNetWorkCallback<JSONObject>{
        @Override
        public void onFailed(LKNetWorkError error) {
            LKMapSDKLog.dforce(TAG,"sendRequest onFailed error = " + error);
            // The failure code is the ordinal of the error's state enum rather than a server code,
            // yet it goes out in the same error_code extra as server codes.
            int statusCode = error.getState().ordinal();
            String errorMessage = error.toString();
            notifyUserLoadCustomStyleResult(statusCode,errorMessage);
        }

        @Override
        public void onSuccess(JSONObject response) {
            parseResponseResult(response);
        }
    }

    /**
     * 将线上返回的数据写入到本地文件
     * @param result
     */
    private void writeCustomStyleDataToFile(JSONObject result){
        // optString returns "" for a missing field, which the checks below treat as no content.
        final String styleContent = result.optString("styleContent");
        mUpdateStyleJson = styleContent;

        final String sign = result.optString("sign");
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // 本地文件没有改变的时候不写入
        // The sign is stored only with non-empty content, so an empty response does not mark
        // this sign as current.
        if(!TextUtils.isEmpty(styleContent) && !mCustomMapStyleSign.equals(sign)){
            editor.putString(mCustomMapStyleId+ MAP_STYLE_SIGN_KEY,sign);
            editor.putString(mCustomMapStyleId+ MAP_STYLE_JSON_KEY,styleContent);
        }

        // apply writes asynchronously; when the condition above is false the editor holds no
        // changes.
        editor.apply();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same test as above, evaluated again in the posted task: with cached sign "a" and
                // a response carrying sign "b" and content, both values are stored and the style
                // is set, while a response with sign "a" leaves storage and map untouched.
                if(!TextUtils.isEmpty(styleContent) && !mCustomMapStyleSign.equals(sign)){
                    if(2 == LKMap.mCurrentMapType || 1 == LKMap.mCurrentMapType){
                        // 地图类型为1或2时不应用自定义样式
                    }else{
                        // 更新地图样式
                        mNativeMapView.setStyleJson(styleContent);
                    }
                }
            }
        });

    }

    /**
     * 解析服务返回的结果
     * @param result
     */
    private void parseResponseResult(JSONObject result){
        // optInt yields 0 when "code" is missing, which isNeedParseStyleData treats as success.
        int statusCode = result.optInt("code");
        final String statusMessage = result.optString("message");

        if(isNeedParseStyleData(statusCode,statusMessage)){
            final JSONObject data = result.optJSONObject("data");
            // Returns before the notification is posted, so a success code with missing or empty
            // data sends no broadcast.
            if(data == null || data.length() == 0){
                LKMapSDKLog.dforce(TAG,"There is no style data");
                return;
            }

            writeCustomStyleDataToFile(data);
        }

        final int code = statusCode;
        // The broadcast is posted through mHandler after the style task queued by
        // writeCustomStyleDataToFile, so the map update is queued ahead of it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyUserLoadCustomStyleResult(code,statusMessage);
            }
        });

    }

    /**
     * Only code 0 returns true; 1107008, 1107007 and any other code leave the cached style
     * untouched but are still broadcast by parseResponseResult.
     */
    private boolean isNeedParseStyleData(int statusCode,String statusMessage){
        boolean isNeedParseData = false;
        if(STATUS_CODE_STYLE_NOT_UPDATE == statusCode){
            isNeedParseData = false;
        } else if(STATUS_CODE_STYLE_NOT_EXIST == statusCode){
            isNeedParseData = false;
        } else if(STATUS_CODE_LOAD_STYLE_SUCCESS == statusCode){
            isNeedParseData = true;
        }

        return isNeedParseData;
    }


}
