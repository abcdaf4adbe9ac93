/*
 * Web fragment showing a map page; the two-argument constructor builds its url from the given
 * latitude and longitude.
 */
package cn.drabevex.earthquake.map.tianmap;

import cn.drabevex.easyandroid.EasyWebFragment;

public class TianMapToolReportLocationFragment extends EasyWebFragment {

    public TianMapToolReportLocationFragment() {
    }

    public TianMapToolReportLocationFragment(String lat, String lng) {
        put("url", "https://quake-maps.example/map/map?type=1&title=用户位置&lat=" + lat + "&lng=" + lng);
    }

}
