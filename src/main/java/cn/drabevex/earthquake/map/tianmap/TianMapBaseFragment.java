/*
 * Defers startLocation by 100 ms after the base onInitData; the no-argument Handler posts to the
 * calling thread's looper, so location starts on that thread.
 */
package cn.drabevex.earthquake.map.tianmap;

import android.os.Handler;

import cn.drabevex.earthquake.map.MapBaseFragment;

/**
 * Base of the screens for the map type "tianmap", which needs no map SDK: location starts once
 * the screen is first shown, as the map variants start it once their map is set up.
 */
public class TianMapBaseFragment extends MapBaseFragment {

    @Override
    public void onInitData() {
        super.onInitData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startLocation();
            }
        }, 100);
    }
}
