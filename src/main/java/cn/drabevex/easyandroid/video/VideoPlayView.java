/*
 * Wraps the media3 PlayerView so that one ExoPlayer can be created, fed with URLs or media items,
 * and driven by the host's lifecycle calls. initPlayer must run first. It builds the player, sets
 * the repeat mode, and adds a listener that hides the controller while playing and shows it when
 * paused or finished. It also stores whether resume and pause should start or stop playback. The
 * prepare overloads all end in prepareMediaItems, and onResume, onPause and onDestroy act on
 * whatever player is attached.
 */
package cn.drabevex.easyandroid.video;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放组件
 */
public class VideoPlayView extends PlayerView {

    /**
     * Until initPlayer runs, these stay false, so onResume and onPause never touch playback.
     */
    boolean playWhenOnResume = false;
    boolean pauseWhenOnPause = false;

    public VideoPlayView(@NonNull Context context) {
        super(context);
    }

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Convenience form that plays on resume and pauses on pause.
     */
    public void initPlayer(@Player.RepeatMode int repeatMode) {
        initPlayer(repeatMode, true, true);
    }

    public void initPlayer(@Player.RepeatMode int repeatMode, boolean playWhenOnResume, boolean pauseWhenOnPause) {
        // A second call is ignored, so the repeat mode and flags from the first call stay in
        // force.
        if (getPlayer() != null) {
            return;
        }
        this.playWhenOnResume = playWhenOnResume;
        this.pauseWhenOnPause = pauseWhenOnPause;
        setShowMultiWindowTimeBar(true);
        // The controller stays visible until the player reports that it is ready and playing.
        showController();
        ExoPlayer player = new ExoPlayer.Builder(getContext()).build();
        player.setRepeatMode(repeatMode);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                if (playbackState == Player.STATE_READY) {
                    // READY with playWhenReady means playback is running, so the controller hides;
                    // READY while paused, or ENDED, brings it back.
                    if (getPlayer() != null && getPlayer().getPlayWhenReady()) {
                        hideController();
                    } else {
                        showController();
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    showController();
                }
            }
        });
        setPlayer(player);
    }

    /**
     * Public overload that narrows the accepted type to ExoPlayer, which prepareMediaItems
     * requires.
     */
    public void setPlayer(@Nullable ExoPlayer player) {
        super.setPlayer(player);
    }

    /**
     * The single-URL and URL-list overloads wrap each string with MediaItem.fromUri, and
     * playWhenReady defaults to true.
     */
    public void prepare(String url) {
        List<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(MediaItem.fromUri(url));
        this.prepareMediaItems(mediaItems, true);
    }

    public void prepare(String url, boolean playWhenReady) {
        List<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(MediaItem.fromUri(url));
        this.prepareMediaItems(mediaItems, playWhenReady);
    }

    public void prepare(List<String> list) {
        List<MediaItem> mediaItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            mediaItems.add(MediaItem.fromUri(list.get(i)));
        }
        this.prepareMediaItems(mediaItems, true);
    }

    public void prepare(List<String> list, boolean playWhenReady) {
        List<MediaItem> mediaItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            mediaItems.add(MediaItem.fromUri(list.get(i)));
        }
        this.prepareMediaItems(mediaItems, playWhenReady);
    }

    public void prepareMediaItem(MediaItem mediaItem) {
        List<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(mediaItem);
        this.prepareMediaItems(mediaItems, true);
    }

    public void prepareMediaItem(MediaItem mediaItem, boolean playWhenReady) {
        List<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(mediaItem);
        this.prepareMediaItems(mediaItems, playWhenReady);
    }

    public void prepareMediaItems(@NonNull List<MediaItem> mediaItems) {
        prepareMediaItems(mediaItems, true);
    }

    /**
     * Does nothing unless an ExoPlayer is attached, so a call made before initPlayer drops the
     * items without notice.
     */
    public void prepareMediaItems(@NonNull List<MediaItem> mediaItems, boolean playWhenReady) {
        if (getPlayer() instanceof ExoPlayer) {
            // Passing false leaves the player's current playWhenReady unchanged instead of
            // clearing it.
            if (playWhenReady) {
                getPlayer().setPlayWhenReady(true);
            }
            // setMediaItems replaces the whole playlist and prepare starts loading it; playback
            // begins only if playWhenReady is set.
            getPlayer().setMediaItems(mediaItems);
            getPlayer().prepare();
        }
    }

    @Override
    public void onResume() {
        // Plays on resume only when the host asked for it through initPlayer.
        if (getPlayer() != null && playWhenOnResume) {
            getPlayer().play();
        }
    }

    @Override
    public void onPause() {
        if (getPlayer() != null && pauseWhenOnPause) {
            getPlayer().pause();
        }
    }

    /**
     * Clears, stops and releases, in that order; a released ExoPlayer cannot be prepared again, so
     * this belongs at the end of the host's life.
     */
    public void onDestroy() {
        if (getPlayer() != null) {
            getPlayer().clearMediaItems();
            getPlayer().stop();
            getPlayer().release();
        }
    }

}
