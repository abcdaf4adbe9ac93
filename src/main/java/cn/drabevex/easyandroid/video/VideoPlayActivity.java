/*
 * Hosts a full-screen video page. It copies the playback options from the launching intent's
 * extras into a VideoPlayFragment, swaps that fragment into the blank layout at once and paints
 * the navigation bar black. Extras left unset arrive as empty strings, so the fragment keeps its
 * own defaults for them, except the three play flags, which default to "1" here.
 */
package cn.drabevex.easyandroid.video;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClassUtils;

public class VideoPlayActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment inflates a media3 PlayerView, so without that library on the classpath the
        // activity closes before any layout is set.
        if (!ClassUtils.hasClass("androidx.media3.ui.PlayerView")) {
            finish();
            return;
        }
        setContentView(R.layout.blank_activity);

        String title = BundleUtils.getExtra(getIntent(), "title", "");
        String showTitleBar = BundleUtils.getExtra(getIntent(), "showTitleBar", "");
        String showBackAction = BundleUtils.getExtra(getIntent(), "showBackAction", "");
        String showStatusBar = BundleUtils.getExtra(getIntent(), "showStatusBar", "");
        String timeBarMode = BundleUtils.getExtra(getIntent(), "timeBarMode", "");
        String repeatMode = BundleUtils.getExtra(getIntent(), "repeatMode", "");
        String playWhenOnResume = BundleUtils.getExtra(getIntent(), "playWhenOnResume", "1");
        String pauseWhenOnPause = BundleUtils.getExtra(getIntent(), "pauseWhenOnPause", "1");
        String playWhenReady = BundleUtils.getExtra(getIntent(), "playWhenReady", "1");
        // The url extra wins and videoUrl is read only as its fallback; either way the fragment
        // receives the value under the key url.
        String url = BundleUtils.getExtra(getIntent(), "url", BundleUtils.getExtra(getIntent(), "videoUrl", ""));
        // The fragment's constructor defaults are overwritten by every non-empty value put here;
        // put leaves a default in place for the empty strings of unset extras.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.blank_activity, new VideoPlayFragment()
                        .put("title", title)
                        .put("showTitleBar", showTitleBar)
                        .put("showBackAction", showBackAction)
                        .put("showStatusBar", showStatusBar)
                        .put("timeBarMode", timeBarMode)
                        .put("repeatMode", repeatMode)
                        .put("playWhenOnResume", playWhenOnResume)
                        .put("pauseWhenOnPause", pauseWhenOnPause)
                        .put("playWhenReady", playWhenReady)
                        .put("url", url))
                .disallowAddToBackStack()
                .commitNowAllowingStateLoss();
        // Runs after the synchronous commit; 0xFF000000 is opaque black in ARGB form.
        activity.setNavigationBar(0xFF000000, null, null);
    }

}
