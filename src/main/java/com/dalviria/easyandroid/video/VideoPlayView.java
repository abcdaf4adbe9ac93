/*
 * Wraps a styled player view around a player it builds itself and remembers the URL it last
 * loaded. setupPlayer must run first, because loadUrl stores the URL and prepares media only when
 * the current player is a z2, which setupPlayer installs. Each lifecycle method then acts only
 * while a URL is stored and a player exists, so before a load they all do nothing.
 */
package com.dalviria.easyandroid.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.k3;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.z2;

/**
 * @desction: 视频播放
 */

public class VideoPlayView extends StyledPlayerView {

	/**
	 * Set only by loadUrl. While it is empty, every lifecycle method below does nothing.
	 */
	private String videoUrl;

	public VideoPlayView(Context context) {
		super(context);
	}

	public VideoPlayView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void releasePlayer() {
		if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null){
			getPlayer().release();
		}
	}

	@Override
	public void A() {
		if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null){
			getPlayer().pause();
		}
	}

	@Override
	public void B() {
		if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null){
			// play is called only when X0() returns false.
			if (!getPlayer().X0()) {
				getPlayer().play();
			}
		}
	}

	public void restartPlayback() {
		if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null){
			// Reloads the stored URL through loadUrl, pairing with stopPlayback, which the
			// fragment calls in onStop.
			loadUrl(videoUrl);
		}
	}

	public void stopPlayback() {
		if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null){
			getPlayer().stop();
			getPlayer().P();
		}
	}

	public void loadUrl(String url) {
		// Without a z2 player nothing loads, and videoUrl keeps its old value.
		if (getPlayer() instanceof z2) {
			videoUrl = url;
			getPlayer().W0(k3.d(url));
			getPlayer().prepare();
		}
	}

	public void setupPlayer(int repeatMode, boolean playWhenPrepared) {
		setShowMultiWindowTimeBar(true);
		H();

		z2 z2Player = new z2.c_2(getContext()).a();
		z2Player.setRepeatMode(repeatMode);
		z2Player.o0(playWhenPrepared);

		z2Player.B1(new Player.d_2() {
			@Override
			public void H(int playbackState) {
				Player.d_2.super.H(playbackState);
				// 3: ready, 4: ended
				if (playbackState == 3) {
					// On the ready state, X0() decides between u() and H(). The ended state below
					// always calls H().
					if (VideoPlayView.this.getPlayer().X0()) {
						VideoPlayView.this.u();
					} else {
						VideoPlayView.this.H();
					}
				}
				if (playbackState == 4) {
					VideoPlayView.this.H();
				}
			}
		});

		// The player is installed last, so its repeat mode and listener are already in place when
		// the view receives it.
		setPlayer(z2Player);
	}

	public void setPlayer(@Nullable z2 player) {
		super.setPlayer(player);
	}
}
