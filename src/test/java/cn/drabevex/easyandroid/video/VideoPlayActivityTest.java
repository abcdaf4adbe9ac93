/*
 * Starts VideoPlayActivity under Robolectric with a title and a URL in its intent, then checks the
 * result through its views. The player in video_play_view must hold that URL as its current media
 * item and be set to play. The title bar must show the title, and pausing the activity must clear
 * play-when-ready.
 */
package cn.drabevex.easyandroid.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

/** The video screen plays the URL it is given. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void theGivenUrlIsPreparedAndPlayed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("title", "震后救援").putExtra("url", "http://127.0.0.1:9/rescue.mp4");
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        // setup() runs create, start and resume. Idling the main looper then runs whatever those
        // steps posted, so the player state has settled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        VideoPlayView player = controller.get().findViewById(R.id.video_play_view);
        assertEquals("http://127.0.0.1:9/rescue.mp4", player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayer().getPlayWhenReady());
        TitleBar titleBar = controller.get().findViewById(R.id.titlebar);
        assertEquals("震后救援", titleBar.getTitleView().getText().toString());

        // Pausing must switch play-when-ready off. Stop and destroy then end the activity within
        // the test.
        controller.pause();
        assertEquals(false, player.getPlayer().getPlayWhenReady());
        controller.stop().destroy();
    }
}
