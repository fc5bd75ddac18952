/*
 * Posts each remaining bridge action through WJUtils.cpp_actionvoid_callback with tag 9 on a
 * started game, then checks what the platform received. That covers the started activity and its
 * intent extras, the toast, the media scanner's paths, the vibrator, the clipboard, the game
 * finishing and the callbacks in NativeGame.received. Parameters are either plain text or fields
 * separated by |, such as recipient, subject and body for mail. Sharing a photo is the one action
 * here that answers the game, and only after its chooser returns. An unknown action code changes
 * none of the observed state.
 */
package wj.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;

import com.fenvabex.AppActivity;
import com.fenvabex.StartedGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import stub.engine.NativeGame;

/** The bridge's other actions, as the game posts them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeActionsTest {
    private AppActivity game;

    @Before
    public void setUp() {
        game = StartedGame.start().get();
    }

    /**
     * Every action uses tag 9; idling after the call lets the action's effects land before the
     * test reads them.
     */
    private static void act(int action, String param) {
        WJUtils.cpp_actionvoid_callback(action, 9, param);
        StartedGame.idle(0);
    }

    @Test
    public void openUrlOpensTheBrowser() {
        act(WJUtils.ACTION_VOID_OPEN_URL, "https://www.example.com/news");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.example.com/news"), view.getData());
    }

    @Test
    public void sendMailOpensTheMailChooser() {
        // The three |-separated fields become the recipient, subject and body of a text/plain
        // ACTION_SEND, wrapped in a chooser titled Send mail.
        act(WJUtils.ACTION_VOID_SENDMAIL, "help@example.com|Feedback|Hello");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showInfoToastsTheText() {
        act(WJUtils.ACTION_VOID_SHOWINFO, "Level up!");
        assertEquals("Level up!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rescansTheAlbumAndTheGivenFile() {
        act(WJUtils.ACTION_VOID_RESCAN_ALBUM, "");
        act(WJUtils.ACTION_VOID_RESCAN_MEDIA_FILE, "/sdcard/look.png");
        // An empty parameter rescans the app's external Pictures directory, while the file action
        // scans the path as given; the two are compared as a set, so their order is not checked.
        String album = game.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        assertEquals(new HashSet<>(Arrays.asList(album, "/sdcard/look.png")),
                ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void sharePhotoEndsWithTheNotification() {
        // The second |-separated field is the picture path and the third is the text; even a path
        // that does not exist opens the share chooser for REQUEST_CODE_SHARE_PHOTO.
        act(WJUtils.ACTION_VOID_UPLOAD_PHOTO_FACEBOOK, "x|/no/such/look.png|My look");
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(WJUtils.REQUEST_CODE_SHARE_PHOTO, started.requestCode);
        assertEquals("Share", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("My look", share.getStringExtra(Intent.EXTRA_TEXT));
        // Nothing reaches the game until the chooser returns.
        assertTrue(NativeGame.received.isEmpty());

        // Even a cancelled share ends in action 56 with tag -1 and the value sharePhotoCompleted
        // followed by a comma, not in the tag 9 that asked.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("cppcallback action=56 tag=-1 value=sharePhotoCompleted,"),
                NativeGame.received);
    }

    @Test
    public void vibrateRunsHalfASecond() {
        act(WJUtils._ACTION_VOID_VIBRATE, "");
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Vibrate ignores its empty parameter and runs for a fixed 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void exitFinishesTheGame() {
        act(WJUtils.ACTION_VOID_EXIT_GAME, "");
        assertTrue(game.isFinishing());
    }

    @Test
    public void copyPutsTheTextOnTheClipboardUnlessEmpty() {
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty text leaves the clipboard without a primary clip, while a non-empty one is
        // copied as the first clip item.
        act(WJUtils._ACTION_VOID_COPY_TXT, "");
        assertFalse(clipboard.hasPrimaryClip());
        act(WJUtils._ACTION_VOID_COPY_TXT, "GIFT-2024");
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void unknownActionDoesNothing() {
        // Keeps the latest dialog, so the test can show that an unknown action opens none.
        Dialog before = ShadowDialog.getLatestDialog();
        // 424242 matches no action; the checks cover dialogs, started activities, toasts,
        // finishing and callbacks to the game.
        act(424242, "x");
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(game.isFinishing());
        assertTrue(NativeGame.received.isEmpty());
    }
}
