/*
 * Shows a video page made of a title bar over a VideoPlayView, configured by string arguments:
 * "0"/"1" flags, a time bar mode, a repeat mode, a title and a URL. onCreateView picks one of
 * three layouts by time bar mode, onViewCreated sets up the title bar and creates the player, and
 * onInitData then loads the URL. Resume, pause and destroy are forwarded to the player once the
 * inherited hasInit flag is set. Every resume also reapplies the status bar and title bar colors.
 */
package cn.drabevex.easyandroid.video;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.media3.ui.PlayerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class VideoPlayFragment extends EasyFragment {
    private TitleBar mTitleBar;
    private VideoPlayView playerView;

    private String showStatusBar;

    /**
     * Sets defaults for every argument; callers overwrite them with further put calls before the
     * fragment is attached.
     */
    public VideoPlayFragment() {
        put("title", "");
        put("showTitleBar", "1");
        put("showBackAction", "1");
        put("showStatusBar", "0");
        put("timeBarMode", "1");
        put("repeatMode", "0");
        put("playWhenOnResume", "1");
        put("pauseWhenOnPause", "1");
        put("playWhenReady", "1");
        put("url", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Time bar mode "0" picks the layout without a time bar and "2" the no_buffer layout; any
        // other value, including the default "1", gives the full layout.
        View view = inflater.inflate(TextUtils.equals(BundleUtils.getExtra(getArguments(), "timeBarMode", ""), "0") ? R.layout.video_play_no_timebar_fragment : TextUtils.equals(BundleUtils.getExtra(getArguments(), "timeBarMode", ""), "2") ? R.layout.video_play_no_buffer_fragment : R.layout.video_play_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because updateStatusBar reads it on every resume.
        this.showStatusBar = BundleUtils.getExtra(getArguments(), "showStatusBar", "");
        this.mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        this.playerView = ViewFindUtils.findView(view, R.id.video_play_view);
        // Only an exact "0" hides the title bar; an empty string or any other value shows it.
        final boolean showTitleBar = !TextUtils.equals(BundleUtils.getExtra(getArguments(), "showTitleBar", ""), "0");
        // With no title, the bar is a transparent overlay whose optional back action uses the
        // delete icon and calls onBackPressed.
        if (TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "title", ""))) {
            if (TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1")) {
                mTitleBar.setLeftAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), DimenUtils.dp2px(activity, 6), new TitleBar.AbstractAction(R.drawable.ic_action_delete) {
                    @Override
                    public void performAction(View view) {
                        activity.onBackPressed();
                    }
                });
            }
            mTitleBar.setTitle("");
            mTitleBar.setBackground(null);
        } else {
            if (TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1")) {
                mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
            }
            mTitleBar.setTitle(BundleUtils.getExtra(getArguments(), "title", ""));
            mTitleBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.video_play_controller_background));
            // With a title, the bar starts hidden and afterwards follows the player controller,
            // showing and hiding with it unless showTitleBar is false.
            mTitleBar.setVisibility(View.GONE);
            playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    mTitleBar.setVisibility(showTitleBar ? visibility : View.GONE);
                }
            });
        }
        // Applies to both branches, so an untitled bar can be hidden as well.
        if (!showTitleBar) {
            mTitleBar.setVisibility(View.GONE);
        }
        // repeatMode must be a numeric string or empty, which counts as "0"; a non-numeric value makes parseInt throw.
        String repeatMode = BundleUtils.getExtra(getArguments(), "repeatMode", "0");
        // Only an exact "1" turns on play-on-resume or pause-on-pause. In media3's Player
        // constants, repeat mode "0" is off, "1" repeats the current item and "2" repeats the
        // whole list.
        playerView.initPlayer(Integer.parseInt(TextUtils.isEmpty(repeatMode) ? "0" : repeatMode), TextUtils.equals(BundleUtils.getExtra(getArguments(), "playWhenOnResume", "1"), "1"), TextUtils.equals(BundleUtils.getExtra(getArguments(), "pauseWhenOnPause", "1"), "1"));
    }

    @Override
    public void onInitData() {
        // A videoUrl argument takes priority over url; with neither set, nothing is prepared and
        // the player stays idle.
        if (!TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "videoUrl", ""))) {
            playerView.prepare(BundleUtils.getExtra(getArguments(), "videoUrl", ""), TextUtils.equals(BundleUtils.getExtra(getArguments(), "playWhenReady", "1"), "1"));
        } else if (!TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "url", ""))) {
            playerView.prepare(BundleUtils.getExtra(getArguments(), "url", ""), TextUtils.equals(BundleUtils.getExtra(getArguments(), "playWhenReady", "1"), "1"));
        }
    }

    /**
     * Makes the status bar transparent, passing the title bar, only when showStatusBar is "0";
     * other values leave the status bar as it is.
     */
    public void updateStatusBar() {
        if (TextUtils.equals(showStatusBar, "0")) {
            activity.setStatusBar(Color.TRANSPARENT, ViewFindUtils.findView(view, R.id.titlebar));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
        // Resumes playback only while the user can see the fragment, whereas onPause below pauses
        // regardless of visibility.
        if (hasInit && getUserVisibleHint()) {
            playerView.onResume();
        }
        // Reapplied on every resume, so even the untitled bar that onViewCreated left without a
        // background takes the controller color from then on.
        mTitleBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.video_play_controller_background));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasInit) {
            playerView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player only once the inherited hasInit flag shows that setup has run.
        if (hasInit) {
            playerView.onDestroy();
        }
    }
}
