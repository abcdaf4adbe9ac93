/*
 * Overrides three EasySplashActivity hooks. Preload results are ignored, and a version change
 * stores the new version code under last_ver_code. MainActivity is named as the screen to open
 * afterwards.
 */
package cn.drabevex.earthquake;

import android.content.Intent;

import cn.drabevex.android.preload.Preload;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.ui.EasySplashActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;

/**
 * The launcher: EasySplashActivity does the work and opens MainActivity when it is done.
 */
public class SplashActivity extends EasySplashActivity {

    @Override
    public void onPreloadFinish(EasyListEvent<Preload> preloadListEvent) {
    }

    @Override
    public void onVersionUpdate(long lastVersionCode, long curVersionCode) {
        // The code is stored as text through string concatenation, so 42 becomes "42".
        PreferencesUtils.set(activity, "last_ver_code", "" + curVersionCode);
    }

    @Override
    public Intent getMainActivityIntent() {
        return new Intent(activity, MainActivity.class);
    }
}
