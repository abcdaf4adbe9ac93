/*
 * Hosts a video fragment full screen. It copies eight string extras from the launching intent into
 * a new VideoPlayFragment's arguments and swaps the fragment into a blank layout. If the player UI
 * class is not on the classpath, the activity closes before inflating anything.
 */
package com.dalviria.easyandroid.video;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.helper.ClassUtils;

/**
 * @desction: 视频播放
 */

public class VideoPlayActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class is checked by name at runtime, so the player library can be absent. The early
        // return keeps setContentView and the fragment from running.
        if (!ClassUtils.exists("com.google.android.exoplayer2.ui.PlayerView")) {
            finish();
            return;
        }
        setContentView(R.layout.blank_activity);
        // Every setting arrives as a string extra and is passed on as is. A missing extra is null,
        // which putArgument skips, so the fragment's default stays.
        String title = getIntent().getStringExtra("title");
        String showTitleBar = getIntent().getStringExtra("showTitleBar");
        String showBackAction = getIntent().getStringExtra("showBackAction");
        String showStatusBar = getIntent().getStringExtra("showStatusBar");
        String timeBarMode = getIntent().getStringExtra("timeBarMode");
        String repeatMode = getIntent().getStringExtra("repeatMode");
        String playWhenPrepared = getIntent().getStringExtra("playWhenPrepared");
        String videoUrl = getIntent().getStringExtra("videoUrl");
        Fragment fragment = new VideoPlayFragment().putArgument("title", title)
                .putArgument("showTitleBar", showTitleBar)
                .putArgument("showBackAction", showBackAction)
                .putArgument("showStatusBar", showStatusBar)
                .putArgument("timeBarMode", timeBarMode)
                .putArgument("repeatMode", repeatMode)
                .putArgument("playWhenPrepared", playWhenPrepared)
                .putArgument("videoUrl", videoUrl);
        // Commits synchronously with no back stack, so the fragment is in place when onCreate
        // returns and Back closes the activity rather than popping the fragment. State loss is
        // tolerated.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, fragment).disallowAddToBackStack().commitNowAllowingStateLoss();
    }

}
