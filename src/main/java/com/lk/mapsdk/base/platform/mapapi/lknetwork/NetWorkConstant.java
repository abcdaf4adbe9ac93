package com.lk.mapsdk.base.platform.mapapi.lknetwork;

/**
 * @description 网络请求相关设置
 */
public class NetWorkConstant {

    /**
     * 网络请求数据返回的5种状态
     */
    public enum NetWorkResponseState {
        /**
         * 正常
         */
        NO_ERROR,
        /**
         * 网络错误
         */
        NETWORK_ERROR,
        /**
         * 内部错误
         */
        INNER_ERROR,
        /**
         * 请求错误
         */
        REQUEST_ERROR,
        /**
         * 服务错误
         */
        SERVER_ERROR
    }

}
