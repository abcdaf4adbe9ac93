/*
 * Wraps a Logger facade. init registers a single Android log adapter built from a pretty-format
 * strategy. Each level method forwards to Logger.t with either an explicit tag or the shared
 * static TAG, so messages reach whichever adapter init last registered.
 */
package cn.drabevex.easyandroid.util;

import cn.drabevex.easyandroid.logger.AndroidLogAdapter;
import cn.drabevex.easyandroid.logger.Logger;
import cn.drabevex.easyandroid.logger.PrettyFormatStrategy;

/**
 * 简单的log工具类<br/>
 * 简单使用示例：<br/>
 * <code>
 * LogUtils.TAG = "YOUR_TAG";<br/>
 * LogUtils.d("YOUR_LOG");
 * </code>
 */
public final class LogUtils {
    
    /**
     * The single-argument methods read this default tag at each call, so reassigning it takes
     * effect immediately. init also copies it into the format strategy when that strategy is
     * built.
     */
    public static String TAG = "DRABEVEX_LOG";
    
    /**
     * 初始化LogUtils
     */
    public static void init() {
        // Builds the default strategy with thread info hidden, one method line and a method offset
        // of 2. It is tagged with the TAG value current at this moment.
        init(PrettyFormatStrategy.newBuilder().showThreadInfo(false).methodCount(1).methodOffset(2).tag(TAG).build());
    }
    
    /**
     * 初始化LogUtils
     */
    public static void init(PrettyFormatStrategy formatStrategy) {
        // Clearing first makes each init replace the adapter instead of adding another, so
        // repeated calls do not register duplicates.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }
    
    public static void d(String msg) {
        d(TAG, msg);
    }
    
    /**
     * The TAG parameter shadows the static field; the overloads without a tag pass the static one
     * here.
     */
    public static void d(String TAG, String msg) {
        Logger.t(TAG).d(msg);
    }
    
    public static void e(String msg) {
        e(TAG, msg);
    }
    
    public static void e(String TAG, String msg) {
        Logger.t(TAG).e(msg);
    }
    
    public static void e(Throwable t, String msg) {
        e(TAG, t, msg);
    }
    
    public static void e(String TAG, Throwable t, String msg) {
        Logger.t(TAG).e(t, msg);
    }
    
    public static void i(String msg) {
        i(TAG, msg);
    }
    
    public static void i(String TAG, String msg) {
        Logger.t(TAG).i(msg);
    }
    
    public static void v(String msg) {
        v(TAG, msg);
    }
    
    public static void v(String TAG, String msg) {
        Logger.t(TAG).v(msg);
    }
    
    public static void w(String msg) {
        w(TAG, msg);
    }
    
    public static void w(String TAG, String msg) {
        Logger.t(TAG).w(msg);
    }
    
    public static void wtf(String msg) {
        wtf(TAG, msg);
    }
    
    public static void wtf(String TAG, String msg) {
        Logger.t(TAG).wtf(msg);
    }
    
    public static void json(String msg) {
        json(TAG, msg);
    }
    
    public static void json(String TAG, String msg) {
        Logger.t(TAG).json(msg);
    }
    
    public static void xml(String msg) {
        xml(TAG, msg);
    }
    
    public static void xml(String TAG, String msg) {
        Logger.t(TAG).xml(msg);
    }
}
