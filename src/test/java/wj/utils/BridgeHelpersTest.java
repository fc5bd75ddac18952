/*
 * Checks what the game hears as the activity moves through its lifecycle, and the static WJUtils
 * helpers that the game calls directly. The controller from StartedGame drives pause, stop and
 * destroy, and each of these steps is checked for the single line it adds to NativeGame.received.
 * The remaining tests cover preferences stored as strings, line geometry, rect and URL parsing,
 * recursive deletion, density conversion with rounding, and image downscaling.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.AppActivity;
import com.fenvabex.StartedGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import stub.engine.NativeGame;

/** The activity's life as the game hears it, and the static helpers the game calls directly. */
@RunWith(RobolectricTestRunner.class)
public class BridgeHelpersTest {
    private ActivityController<AppActivity> controller;
    private AppActivity game;

    @Before
    public void setUp() {
        controller = StartedGame.start();
        game = controller.get();
    }

    @Test
    public void pauseTellsTheGameAndClosesTheBridgesDialogs() {
        WJUtils.cpp_actionvoid_callback(WJUtils.ACTION_VOID_CALLBACK_DIALOG_OK, 1, "Hi");
        StartedGame.idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No looper idle follows, so both the -1000 callback with tag 0 and the dismissal of the
        // bridge's dialog happen inside the pause step itself.
        controller.pause();
        assertEquals(Collections.singletonList("cppcallback action=-1000 tag=0 value="), NativeGame.received);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void destroyTellsTheGame() {
        controller.pause().stop();
        // Pausing already sent its own -1000 line, so the list is cleared to isolate what destroy
        // sends.
        NativeGame.received.clear();
        controller.destroy();
        assertEquals(Collections.singletonList("cppcallback action=16 tag=0 value="), NativeGame.received);
    }

    @Test
    public void initCompleteHidesTheSplashAlsoAfterExitAndRelaunch() {
        // The first activity is exited and destroyed before a new one starts, to check that the
        // splash is still hidden after a relaunch in the same process.
        WJUtils.cpp_actionvoid(WJUtils.ACTION_VOID_EXIT_GAME, "");
        StartedGame.idle(0);
        controller.pause().stop().destroy();
        game = StartedGame.start().get();
        // The splash is the first child of the view tagged "view_frame" in the window's decor
        // view.
        View splash = ((ViewGroup) game.getWindow().getDecorView().findViewWithTag("view_frame")).getChildAt(0);
        assertEquals(View.VISIBLE, splash.getVisibility());
        WJUtils.cpp_actionvoid(WJUtils.ACTION_VOID_GAME_INIT_COMPLETE, "");
        // 4000 ms of simulated time lets the delayed hiding run; the splash ends INVISIBLE, not
        // GONE.
        StartedGame.idle(4000);
        assertEquals(View.INVISIBLE, splash.getVisibility());
    }

    @Test
    public void marketUrlOpensThisAppsStorePage() {
        // The id in the URL is replaced by this app's own package, and the intent names no
        // package, so any app that handles market links may open it.
        WJUtils.openURL("market://details?id=com.example.other");
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.fenvabex.dressupworld"), store.getData());
        assertNull(store.getPackage());
    }

    @Test
    public void msgDialogShowsTitleAndText() {
        // Uses the same "title|text" split as the bridge dialogs, but with a single neutral OK
        // button.
        WJUtils.showMsgDialog("Tip|Try again");
        StartedGame.idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tip", shadowOf(dialog).getTitle().toString());
        assertEquals("Try again", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void userDataIsKeptAsStrings() {
        // A missing key reads as an empty string, not null.
        assertEquals("", WJUtils.readSharedPreferences("name"));
        WJUtils.writeSharedPreferences("name", "Mia");
        assertEquals("Mia", WJUtils.readSharedPreferences("name", "x"));
        // The stored value "Mia" is not a number, so the int reader falls back to the default 7.
        assertEquals(7, WJUtils.readSharedPreferencesInt("name", 7));
        assertFalse(WJUtils.isPurchasedAnything());
        // Ints are stored as strings, so the flag reads back as "1" through the string reader.
        // Once purchasedFlag is set, isPurchasedAnything turns true.
        WJUtils.writeSharedPreferencesInt("purchasedFlag", 1);
        assertEquals("1", WJUtils.readSharedPreferences("purchasedFlag"));
        assertTrue(WJUtils.isPurchasedAnything());
    }

    @Test
    public void lineIntersections() {
        PointF a = new PointF(0, 0), b = new PointF(2, 0), c = new PointF(1, -1), d = new PointF(1, 1);
        // AB runs along y=0 from x=0 to 2, and CD runs along x=1 from y=-1 to 1, so they meet at
        // (1,0), inside both segments.
        PointF at = WJUtils.Math.linesIntersectPoint(a, b, c, d);
        assertEquals(1f, at.x, 0f);
        assertEquals(0f, at.y, 0f);
        assertTrue(WJUtils.Math.linesSegmentIntersect(a, b, c, d));
        // The lines cross at (3,0), past the end of AB.
        assertFalse(WJUtils.Math.linesSegmentIntersect(a, b, new PointF(3, -1), new PointF(3, 1)));
        // The lines y=0 and y=1 are parallel, so there is no intersection point and null comes
        // back.
        assertNull(WJUtils.Math.linesIntersectPoint(a, b, new PointF(0, 1), new PointF(2, 1)));
    }

    @Test
    public void rectAndUrlFileName() {
        // The numbers are left, top, width and height: 10+100 gives right 110, and 20+50 gives
        // bottom 70.
        assertEquals(new Rect(10, 20, 110, 70), WJUtils.parseRectString("10,20,100,50"));
        assertEquals("look.png", WJUtils.getUrlFileName("https://cdn.example.com/res/look.png"));
    }

    @Test
    public void deleteDirRemovesTheTree() throws IOException {
        File dir = new File(game.getCacheDir(), "pack");
        assertTrue(new File(dir, "sub").mkdirs());
        assertTrue(new File(dir, "sub/a.png").createNewFile());
        // The directory holds a subdirectory that holds a file, so deletion has to remove the
        // contents before the directory.
        assertTrue(WJUtils.deleteDir(dir));
        assertFalse(dir.exists());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dipAndPxRoundAtDensityThree() {
        // At xxhdpi the density is 3: 10.5 dip is 31.5 px, rounded to 32, and 31 px is 10.33 dip,
        // rounded to 10.
        assertEquals(32, WJUtils.dip2px(game, 10.5f));
        assertEquals(10, WJUtils.px2dip(game, 31));
    }

    @Test
    public void fixImageToSizeScalesDownBySampling() throws IOException {
        File big = new File(game.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String small = new File(game.getCacheDir(), "small.jpg").getPath();
        // A 400x300 image fitted into 100x100 keeps its 4:3 ratio, so the longer side sets the
        // scale and the result is 100x75.
        assertTrue(WJUtils.fixImageToSize(big.getPath(), new Point(100, 100), small));
        Bitmap scaled = BitmapFactory.decodeFile(small);
        assertEquals(100, scaled.getWidth());
        assertEquals(75, scaled.getHeight());
    }
}
