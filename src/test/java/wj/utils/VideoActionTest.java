/*
 * Tests how the game's play-video action shows a MoviePlayer in WJUtils' layout and reports action
 * 90 to the game when the video finishes, is skipped or cannot play. play sends the action with a
 * "video|skip image|skip rect|frame rect" parameter, then finds the new player. It then fires the
 * surface callbacks that Robolectric never fires itself. StartedGame.idle moves the clock on, and
 * NativeGame.received holds what reached the game. A null from player() shows the player has been
 * removed.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.StartedGame;
import com.fenvabex.utils.ff.MoviePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import stub.engine.NativeGame;

/**
 * Action 90: a video plays over the game, and the game hears action 90 when it ends or is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActionTest {
    private String video;

    @Before
    public void setUp() {
        StartedGame.start();
        video = new File(WJUtils.activityObj.getFilesDir(), "intro.mp4").getPath();
        // The registered 2000 ms length sets when each playing video ends; missingVideoEndsAtOnce
        // uses a path with no such entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(WJUtils.activityObj, Uri.parse(video)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Returns the first MoviePlayer among the layout's children, or null once the finished player
     * has been taken out.
     */
    private static MoviePlayer player() {
        ViewGroup layer = WJUtils.getInstance().getAbsLayout();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof MoviePlayer) {
                return (MoviePlayer) layer.getChildAt(i);
            }
        }
        return null;
    }

    /** Plays param, then creates the video's surface as the system does once it is on screen. */
    private static MoviePlayer play(String param) {
        WJUtils.cpp_actionvoid_callback(WJUtils._ACTION_VOID_CALLBACK_PLAY_VIDEO, 4, param);
        StartedGame.idle(0);
        MoviePlayer player = player();
        createSurface(player, true);
        return player;
    }

    /** Creates (or destroys) the video's surface as the system does when the game shows (or leaves). */
    private static void createSurface(MoviePlayer player, boolean created) {
        // Child 1 is the SurfaceView (child 0 is the skip image), and each of its holder's
        // callbacks is called by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.getChildAt(1)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
        StartedGame.idle(0);
    }

    @Test
    public void fullScreenVideoPlaysToTheEnd() {
        // A frame of 0,0,0,0 gives a player the size of the screen, as the next asserts check.
        MoviePlayer player = play(video + "|skip.png|0,0,0,0|0,0,0,0");

        Point screen = WJUtils.getScreenSize();
        assertEquals(screen.x, player.getLayoutParams().width);
        assertEquals(screen.y, player.getLayoutParams().height);
        // 1500 ms is short of the 2000 ms length, so nothing is reported yet; 600 more reaches
        // 2100 ms, past the end.
        StartedGame.idle(1500);
        assertTrue(NativeGame.received.isEmpty());
        StartedGame.idle(600);
        assertEquals(List.of("cppcallback action=90 tag=0 value="), NativeGame.received);
        assertNull(player());
    }

    @Test
    public void framedVideoIsSkippedWithTheSkipImage() {
        // The frame's last two values, 640 and 360, become the player's size, and the skip rect's
        // third value, 80, becomes the skip image's width.
        MoviePlayer player = play(video + "|assets/skip.png|10,20,80,40|100,50,640,360");

        assertEquals(640, player.getLayoutParams().width);
        assertEquals(360, player.getLayoutParams().height);
        View skip = player.getChildAt(0);
        assertEquals(80, skip.getLayoutParams().width);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        // The skip image stays hidden until the player itself is tapped.
        player.performClick();
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        StartedGame.idle(0);

        assertEquals(List.of("cppcallback action=90 tag=0 value="), NativeGame.received);
        assertNull(player());
    }

    @Test
    public void videoRestartedWithItsSurfaceEndsOnce() {
        MoviePlayer player = play(video + "||0,0,0,0|0,0,0,0");
        StartedGame.idle(1000);
        // The game goes to the background and back: the surface is destroyed and made again.
        createSurface(player, false);
        createSurface(player, true);

        // The old player is let go, and the video plays again from its start.
        StartedGame.idle(1100);
        assertTrue(NativeGame.received.isEmpty());
        StartedGame.idle(1000);
        assertEquals(List.of("cppcallback action=90 tag=0 value="), NativeGame.received);
    }

    @Test
    public void missingVideoEndsAtOnce() {
        // No media info is registered for this path, so the end is reported without any idling.
        play("assets/missing.mp4||0,0,0,0|0,0,0,0");

        assertEquals(List.of("cppcallback action=90 tag=0 value="), NativeGame.received);
        assertNull(player());
    }
}
