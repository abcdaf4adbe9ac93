/*
 * Plays one video from a URL given in its arguments, choosing a layout by timeBarMode, setting up
 * a title bar and forwarding lifecycle events to VideoPlayView. All settings are strings: the
 * constructor stores defaults that callers may overwrite with putArgument, and flags are compared
 * as "0" or "1" text. onViewCreated builds the player and onFirstVisible loads the URL. Later
 * start, stop, pause, resume and destroy calls reach the view only while the base class's
 * initialized flag is true.
 */
package com.dalviria.easyandroid.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.statusbar.StatusBarHelper;
import com.dalviria.easyandroid.util.res.DensityUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

/**
 * @desction: 视频播放
 */

public class VideoPlayFragment extends EasyFragment {

    private VideoPlayView videoPlayView;
    private TitleBar titleBar;
    private String showStatusBar;

    /**
     * These defaults hold only for keys the caller does not overwrite: title bar and back action
     * shown, status bar flag "0", time bar mode "1", repeat mode "0", autoplay "1", empty URL.
     */
    public VideoPlayFragment() {
		//可通过putArgument方法传入额外参数
		putArgument("title","");
		putArgument("showTitleBar","1");
		putArgument("showBackAction","1");
		putArgument("showStatusBar","0");
		putArgument("timeBarMode","1");
		putArgument("repeatMode","0");
		putArgument("playWhenPrepared","1");
		putArgument("videoUrl","");
    }

    @Override
    public void onFirstVisible() {
        // An empty URL leaves the player without media, and every VideoPlayView control method
        // then stays a no-op because each one checks the stored URL.
        if (!TextUtils.isEmpty(getArguments().getString("videoUrl", ""))){
            videoPlayView.loadUrl(getArguments().getString("videoUrl", ""));
        }
    }

	public void updateTitleBar(){
		// Only the value "0" makes the title bar translucent. showStatusBar stays null until
		// onViewCreated sets it.
		if (TextUtils.equals(showStatusBar,"0")) {
			StatusBarHelper.setTranslucentForView(activity, 0, ViewBinder.findView(rootView, R.id.titlebar));
		}
	}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // timeBarMode "0" picks the no_timebar layout and "2" the no_buffer layout. Any other
        // value, such as the default "1", picks the full layout.
        return inflater.inflate(TextUtils.equals(getArguments().getString("timeBarMode", ""), "0")?R.layout.video_play_no_timebar_fragment:
                (TextUtils.equals(getArguments().getString("timeBarMode", ""), "2")?R.layout.video_play_no_buffer_fragment:R.layout.video_play_fragment), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (initialized) {
            videoPlayView.releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (initialized) {
            videoPlayView.A();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

		updateTitleBar();

        if (initialized) {
            videoPlayView.B();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (initialized) {
            videoPlayView.restartPlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (initialized) {
            videoPlayView.stopPlayback();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		showStatusBar = getArguments().getString("showStatusBar", "");

        titleBar = ViewBinder.findView(view, R.id.titlebar);
        videoPlayView = ViewBinder.findView(view, R.id.video_play_view);
        final boolean titleBarShown = !TextUtils.equals(getArguments().getString("showTitleBar", ""), "0");

        // With no title, the bar gets only an optional close icon and a cleared background, and no
        // controller listener is attached. Its visibility then depends only on showTitleBar.
        if (TextUtils.isEmpty(getArguments().getString("title", ""))) {
            if (TextUtils.equals(getArguments().getString("showBackAction", ""), "1")) {
                titleBar.addLeftItem(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), DensityUtils.dpToPx(activity, 6), new TitleBar.BaseItem(R.drawable.ic_action_delete) {
                    @Override
                    public void performAction(View view) {
                        activity.onBackPressed();
                    }
                });
            }
            titleBar.setTitle("");
            titleBar.setBackground(null);
        } else {
            if (TextUtils.equals(getArguments().getString("showBackAction", ""), "1")) {
                titleBar.addLeftItemWithDefaults(new TitleBar.BackItem(activity));
            }
            titleBar.setTitle(getArguments().getString("title", ""));
            titleBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.video_play_controller_background));
            // The bar starts hidden, and the listener below shows it only while showTitleBar is
            // not "0" and the view's v() returns true.
            titleBar.setVisibility(View.GONE);

            videoPlayView.setControllerVisibilityListener(new StyledPlayerControlView.m() {
                @Override
                public void p(int visibility) {
                    titleBar.setVisible(titleBarShown && videoPlayView.v());
                }
            });
        }

        // Applies in both branches. Any value other than "0" counts as shown.
        if (!titleBarShown) {
            titleBar.setVisibility(View.GONE);
        }

        // repeatMode must be an integer string, because parseInt throws otherwise, and autoplay is
        // on only for the exact value "1". This must run before loadUrl, which acts only on the
        // player installed here.
        videoPlayView.setupPlayer(Integer.parseInt(getArguments().getString("repeatMode", "0")), TextUtils.equals(getArguments().getString("playWhenPrepared", "1"), "1"));
    }

}
