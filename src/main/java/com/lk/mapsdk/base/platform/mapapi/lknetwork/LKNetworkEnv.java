package com.lk.mapsdk.base.platform.mapapi.lknetwork;

/**
 * 网络模块 请求地址类
 */
public class LKNetworkEnv {

    //请求实现协议
    public static String scheme = "https://";

    public static boolean httpsEnable = true;

    /**
     * 是否启用https请求
     */
    public static boolean isHttpsEnable() {
        // Reports the flag alone, which is the last value written to httpsEnable, whether or not
        // scheme was updated along with it.
        return httpsEnable;
    }
    /**
     * 设置是否启动https请求，默认true
     * @param httpsEnable 是否启用https支持
     */
    public static void setHttpsEnable(boolean httpsEnable) {
        LKNetworkEnv.httpsEnable = httpsEnable;
        scheme = httpsEnable ? "https://" : "http://";
    }

    /**
     * 获取逆地理编码查询url
     * @return url
     */
    public static String getReverseGeoCoderDomain() {
        // A new builder on each call means the returned string holds the scheme current at call
        // time; a URL saved before a setHttpsEnable call keeps its old scheme.
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/reverse";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取地理编码查询url
     * @return url
     */
    public static String getGeoCoderDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/geocoder";
        // Joined the same way as the reverse lookup; only the final "geocoder" segment differs.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取周边搜索查询url
     * @return url
     */
    public static String getAroundSearchDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/around";
        // Around search shares the "/v2/search/" prefix with the other search getters; only the
        // last segment selects the endpoint.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取区域搜索查询url，当前仅返回请求协议
     * @return url
     */
    public static String getDistrictSearchDomain() {
        StringBuilder sb = new StringBuilder();
        return sb.append(scheme).toString();
    }

    /**
     * 获取关键字搜索查询url
     * @return url
     */
    public static String getKeywordSearchDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/text";
        // Keyword search maps to the "text" segment under "/v2/search/".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取ID搜索查询url
     * @return url
     */
    public static String getPoiDetailSearchDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/detail";
        // Lookup by ID maps to the "detail" segment under "/v2/search/".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取沿途搜索查询url
     * @return url
     */
    public static String getAlongSearchDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/along";
        // Along-route search uses the "along" segment under the same v2 search prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取多边形搜索查询url
     * @return url
     */
    public static String getPoiPolygonSearchDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/polygon";
        // Polygon search path; the rectangle getter below uses its own segment under the same
        // prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取矩形搜索查询url
     * @return url
     */
    public static String getRectangleSearchDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/rectang";
        // Rectangle search path under "/v2/search/".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取室内停车场搜索查询url
     * @return url
     */
    public static String getIndoorSearchParkDomain() {
        StringBuilder sb = new StringBuilder();
        // Indoor parking search sits under "/v1/" while the other search getters use "/v2/", so no
        // single shared prefix sets the version for all of them.
        String urlDomain = "/v1/search/parking";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取室内逆地理编码查询url
     * @return url
     */
    public static String getIndoorReverseGeoCoderDomain() {
        StringBuilder sb = new StringBuilder();
        // Adds "/geoQuery" to the parking path, so both indoor endpoints share the
        // "/v1/search/parking" prefix.
        String urlDomain = "/v1/search/parking/geoQuery";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取输入提示搜索查询url
     * @return url
     */
    public static String getSuggestionSearchDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/suggest";
        // Suggestion path under "/v2/search/".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取方向搜索查询url
     * @return url
     */
    public static String getDirectionSearchDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/direction";
        // Direction search path under "/v2/search/".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取综合搜索查询url
     * @return url
     */
    public static String getAnalysisSearchDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/search/analysis";
        // Analysis search path, the last of the "/v2/search/" group.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }


    /**
     * 刷新token自定义地址
     */
    public static String getPermissionCheckUrlDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/auth/token";
        // The token path has no version segment, unlike the search and route paths.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取驾车路线规划url
     * @return url
     */
    public static String getDriveRoutePlanDomain() {
        StringBuilder sb = new StringBuilder();
        String driveRoutePlanUrlDomain = "/v2/route/driving";
        // Driving routes use "/v2/route/"; the truck getter below shares this prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(driveRoutePlanUrlDomain).toString();
    }

    /**
     * 获取步行路线规划url，当前仅返回请求协议
     * @return url
     */
    public static String getWalkRoutePlanDomain() {
        StringBuilder sb = new StringBuilder();
        return sb.append(scheme).toString();
    }

    /**
     * 获取公交路线规划url，当前仅返回请求协议
     * @return url
     */
    public static String getBusRoutePanDomain() {
        StringBuilder sb = new StringBuilder();
        return sb.append(scheme).toString();
    }

    /**
     * 获取货车路线规划url
     * @return url
     */
    public static String getTrunkRoutePlanDomain() {
        StringBuilder sb = new StringBuilder();
        String trunkRoutePlanUrlDomain = "/v2/route/truck";
        return sb.append(scheme).append("api.mapsdk.example").append(trunkRoutePlanUrlDomain).toString();
    }

    /**
     * 获取骑行路线规划url，当前仅返回请求协议
     * @return url
     */
    public static String getBikeRoutePalnDomain() {
        StringBuilder sb = new StringBuilder();
        // Returns only the scheme, as the walk and bus getters do.
        return sb.append(scheme).toString();
    }

    /**
     * 路书批量算路
     * @return url
     */
    public static String getBatchCalculateRoute() {
        StringBuilder sb = new StringBuilder();
        String moveRoutePlanUrlDomain = "/v1/route/routeTable";
        // Batch route calculation uses the v1 "routeTable" path, not the v2 route prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(moveRoutePlanUrlDomain).toString();
    }

    /**
     * 室内导航算路接口
     * @return url
     */
    public static String getIndoorRoutePlanDomain() {
        StringBuilder sb = new StringBuilder();
        String indoorRoutePlanUrlDomain = "/v1/route/indoor";
        // Indoor routing, also under "/v1/route/".
        return sb.append(scheme).append("api.mapsdk.example").append(indoorRoutePlanUrlDomain).toString();
    }

    /**
     * 轨迹保存url
     * @return url
     */
    public static String getTraceAddDomain() {
        StringBuilder sb = new StringBuilder();
        String trunkRoutePlanUrlDomain = "/v2/track/history/add";
        // Saving, deleting and querying trace history share "/v2/track/history/" and differ only
        // in the last segment.
        return sb.append(scheme).append("api.mapsdk.example").append(trunkRoutePlanUrlDomain).toString();
    }

    /**
     * 历史轨迹删除
     * @return url
     */
    public static String getTraceDeleteDomain() {
        StringBuilder sb = new StringBuilder();
        String trunkRoutePlanUrlDomain = "/v2/track/history/del";
        // Deletion uses the "del" segment under the history prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(trunkRoutePlanUrlDomain).toString();
    }

    /**
     * 查询轨迹详情
     * @return url
     */
    public static String getTraceDetailDomain() {
        StringBuilder sb = new StringBuilder();
        String trunkRoutePlanUrlDomain = "/v2/track/history/details";
        // The details query uses the "details" segment under the history prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(trunkRoutePlanUrlDomain).toString();
    }

    /**
     * 查询设备id
     * @return url
     */
    public static String getTraceTerminalId() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/channel/device/info";
        // Device info lookup under "/v1/track/channel/device/"; the device-configuration getters
        // further down use the v2 form of this prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取检查版本离线地图下载url
     * @return url
     */
    public static String checkMapOfflineVersionDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/sdkwebapi/v1/offline/map/check";
        // Checks the offline-map version under "/sdkwebapi/v1/offline/map/", the prefix shared
        // with the download getter below.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取离线地图下载url
     * @return url
     */
    public static String getMapOfflineDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/sdkwebapi/v1/offline/map/fragment/down";
        // The fragment download adds "/fragment/down" to the offline-map prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取奔溃日志上传接口
     * @return url
     */
    public static String getUploadCrashLog() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/sdkwebapi/crashLog/upload";
        // Crash-log upload sits under "/sdkwebapi/" with no version segment.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取自定义样式查询地址
     * @return url
     */
    public static String getStyleQueryDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/openplatform/v1/mapStyle/getStyle";
        // Style query uses the "/openplatform/v1/" prefix, which no other getter here uses.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 获取动态自定义样式查询地址
     * @return url
     */
    public static String getDynamicCustomStyleQueryDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/sdkwebapi/object/sdk_layer_map";
        // Dynamic custom style path under "/sdkwebapi/object/".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 创建围栏地址
     * @return url
     */
    public static String getFenceCreateDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/createFence";
        // Fence create, update and delete use single flat segments directly under "/v1/track/".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 更新围栏地址
     * @return url
     */
    public static String getFenceUpdateDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/updateGeoFence";
        // Update uses the "updateGeoFence" segment.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 删除围栏地址
     * @return url
     */
    public static String getFenceDeleteDomain() {
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/batchDeleteGeoFence";
        // Delete goes through the batch segment "batchDeleteGeoFence".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 创建行政区围栏地址
     * @return url
     */
    public static  String getFenceCreateAdDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/search/fence/adcode/add";
        // Administrative-area fences share "/v1/track/search/fence/adcode/"; this getter ends in
        // "add".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 更新行政区围栏地址
     * @return url
     */
    public static  String getFenceUpdateAdDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/search/fence/adcode/update";
        // Same adcode prefix, ending in "update".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 查询围栏地址
     * @return url
     */
    public static  String getFenceInfoDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/getfenceById";
        // Fence lookup by id, directly under "/v1/track/".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 上传围栏定位信息地址
     * @return url
     */
    public static  String getFenceLocationInOutDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/uploadLocation";
        // Location upload for fence checks, directly under "/v1/track/".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 围栏终端实体监控地址
     * @return url
     */
    public static  String getFenceTerminalInOutDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/monitor/fence/infos";
        // Fence monitoring uses the "/v1/track/monitor/" prefix, shared with the two entity
        // getters below.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 围栏终端上传定位信息地址
     * @return url
     */
    public static  String getFenceTerminalLocationUploadDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/monitor/entity/fence/upload";
        // Entity location upload under "/v1/track/monitor/entity/".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端ID列表查询
     * @return url
     */
    public static  String getFenceTerminalListDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/monitor/entity/list";
        // Entity list query; the monitor add and delete getters further down use the same entity
        // prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 轨迹设备配置-添加
     * @return url
     */
    public static  String getTraceDeviceAddDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/track/channel/device/add";
        // Device configuration getters share "/v2/track/channel/device/"; this one ends in "add".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 轨迹设备配置-分页查询
     * @return url
     */
    public static  String getTraceDeviceByPageDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/track/channel/device/list";
        // Paged listing ends in "list".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 轨迹设备配置-根据终端ID查询
     * @return url
     */
    public static  String getTraceDeviceByTerminalDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/track/channel/device/terminal";
        // Lookup by terminal ends in "terminal".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 轨迹设备配置-删除
     * @return url
     */
    public static  String getTraceDeviceDeleteDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/track/channel/device/del";
        // Deletion ends in "del".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 轨迹设备配置-更新
     * @return url
     */
    public static  String getTraceDeviceUpdateDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v2/track/channel/device/update";
        // Update ends in "update".
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端自定义字段添加
     * @return url
     */
    public static  String getTraceTerminalCustomFieldAddDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/sdk/custom/terminal/add";
        // Terminal custom fields share "/v1/track/sdk/custom/terminal/" with add, list, update and
        // del endings.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端自定义字段列表查询
     * @return url
     */
    public static  String getTraceTerminalCustomFieldQueryDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/sdk/custom/terminal/list";
        // The list query under the terminal custom-field prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端自定义字段更新
     * @return url
     */
    public static  String getTraceTerminalCustomFieldUpdateDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/sdk/custom/terminal/update";
        // The update under the terminal custom-field prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端自定义字段删除
     * @return url
     */
    public static  String getTraceTerminalCustomFieldDeleteDomain(){
        StringBuilder sb = new StringBuilder();
        String urlDomain = "/v1/track/sdk/custom/terminal/del";
        // The delete under the terminal custom-field prefix.
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }


    /**
     * 轨迹自定义字段添加
     * @return url
     */
    public static  String getTraceTraceCustomFieldAddDomain(){
        StringBuilder sb = new StringBuilder();
        // Track custom fields mirror the terminal ones under "/v1/track/sdk/custom/track/".
        String urlDomain = "/v1/track/sdk/custom/track/add";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 轨迹自定义字段列表查询
     * @return url
     */
    public static  String getTraceTraceCustomFieldQueryDomain(){
        StringBuilder sb = new StringBuilder();
        // The list query under the track custom-field prefix.
        String urlDomain = "/v1/track/sdk/custom/track/list";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 轨迹自定义字段更新
     * @return url
     */
    public static  String getTraceTraceCustomFieldUpdateDomain(){
        StringBuilder sb = new StringBuilder();
        // The update under the track custom-field prefix.
        String urlDomain = "/v1/track/sdk/custom/track/update";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 轨迹自定义字段删除
     * @return url
     */
    public static  String getTraceTraceCustomFieldDeleteDomain(){
        StringBuilder sb = new StringBuilder();
        // The delete under the track custom-field prefix.
        String urlDomain = "/v1/track/sdk/custom/track/del";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端行政区域搜索
     * @return url
     */
    public static  String getTerminalSearchAreaDomain(){
        StringBuilder sb = new StringBuilder();
        // Terminal searches share "/v1/track/search/geo/"; this one ends in "area".
        String urlDomain = "/v1/track/search/geo/area";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端多边形区域搜索
     * @return url
     */
    public static  String getTerminalSearchPolygonDomain(){
        StringBuilder sb = new StringBuilder();
        // Polygon variant of the terminal geo search.
        String urlDomain = "/v1/track/search/geo/polygon";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端圆形区域搜索
     * @return url
     */
    public static  String getTerminalSearchCircleDomain(){
        StringBuilder sb = new StringBuilder();
        // Circle variant of the terminal geo search.
        String urlDomain = "/v1/track/search/geo/circle";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端关键字搜索
     * @return url
     */
    public static  String getTerminalSearchKeywordDomain(){
        StringBuilder sb = new StringBuilder();
        // Keyword variant of the terminal geo search.
        String urlDomain = "/v1/track/search/geo/keyword";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端监控-添加
     * @return url
     */
    public static  String getTerminalMonitorAddDomain(){
        StringBuilder sb = new StringBuilder();
        // Adds a monitored entity under "/v1/track/monitor/entity/".
        String urlDomain = "/v1/track/monitor/entity/add";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 终端监控-删除
     * @return url
     */
    public static  String getTerminalMonitorDeleteDomain(){
        StringBuilder sb = new StringBuilder();
        // Removes a monitored entity under the same prefix.
        String urlDomain = "/v1/track/monitor/entity/del";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

    /**
     * 历史轨迹查询
     * @return url
     */
    public static  String getTraceHistoryDomain(){
        StringBuilder sb = new StringBuilder();
        // History listing uses "/v1/track/history/list", apart from the v2 history getters above.
        String urlDomain = "/v1/track/history/list";
        return sb.append(scheme).append("api.mapsdk.example").append(urlDomain).toString();
    }

}
