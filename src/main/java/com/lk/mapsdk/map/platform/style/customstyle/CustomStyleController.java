/*
 * Contract for applying per-feature custom style options to a map style and releasing the cached
 * state behind them.
 */
package com.lk.mapsdk.map.platform.style.customstyle;

import com.lk.mapsdk.map.mapapi.customstyle.LKCustomStyleOptions;

import java.util.List;

public interface CustomStyleController {

    /**
     * 根据传入数据对地图样式进行更改
     *
     * @param options
     */
    void setCustomMapStyleData(List<LKCustomStyleOptions> options);


    /**
     * 销毁
     */
    void destory();

}
