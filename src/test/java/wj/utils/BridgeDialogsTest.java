/*
 * Drives the dialogs the native game opens through WJUtils and checks what each dialog shows and
 * what its buttons send back. Each test calls the bridge with an action, a tag and a
 * pipe-separated param. It then runs the main looper so the dialog appears, and clicks a button.
 * Every answering button must dismiss its dialog and send exactly one callback with action -1, the
 * caller's tag and a short answer, as recorded in NativeGame.received. The waiting and quit
 * dialogs send nothing back, so they are checked separately.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.fenvabex.AppActivity;
import com.fenvabex.StartedGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stub.engine.NativeGame;

/** The dialogs the game opens through the bridge, and what their buttons answer to the caller's tag. */
@RunWith(RobolectricTestRunner.class)
public class BridgeDialogsTest {
    private AppActivity game;

    @Before
    public void setUp() {
        // The activity is kept only for the quit test's isFinishing check.
        game = StartedGame.start().get();
    }

    /** The game's call, then the dialog it opened (the privacy dialog of the first start is older). */
    private static AlertDialog show(int action, int tag, String param) {
        WJUtils.cpp_actionvoid_callback(action, tag, param);
        // The dialog is built on the main looper, so it exists only after the queued work runs.
        StartedGame.idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button, String answer, int tag) {
        // Cleared so the assertion below sees only this click's answer and no earlier callbacks.
        NativeGame.received.clear();
        dialog.getButton(button).performClick();
        StartedGame.idle(0);
        assertFalse(dialog.isShowing());
        // For tag 7 and answer "O", the expected line is "cppcallback action=-1 tag=7 value=O".
        assertEquals(Collections.singletonList("cppcallback action=-1 tag=" + tag + " value=" + answer),
                NativeGame.received);
    }

    @Test
    public void okDialogAnswersO() {
        AlertDialog dialog = show(WJUtils.ACTION_VOID_CALLBACK_DIALOG_OK, 7, "Well done");
        assertEquals("Well done", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE, "O", 7);
    }

    @Test
    public void yesNoDialogAnswersYOrN() {
        // The param is split on the pipe: the first field becomes the title and the second the
        // message.
        AlertDialog dialog = show(WJUtils.ACTION_VOID_CALLBACK_DIALOG_YESNO, 3, "Delete|Delete this look?");
        assertEquals("Delete", shadowOf(dialog).getTitle().toString());
        assertEquals("Delete this look?", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE, "Y", 3);
        // A fresh dialog with a new tag is used for the negative button, because the first dialog
        // is already closed.
        click(show(WJUtils.ACTION_VOID_CALLBACK_DIALOG_YESNO, 4, "Sure?"), DialogInterface.BUTTON_NEGATIVE, "N", 4);
    }

    @Test
    public void threeButtonDialogAnswersTheButtonsNumber() {
        // Five fields: title, message, then the labels of the positive, neutral and negative
        // buttons.
        String param = "Rate|Do you like it?|Yes|Later|Never";
        AlertDialog dialog = show(WJUtils.ACTION_VOID_CALLBACK_DIALOG_3BUTTONS, 27, param);
        assertEquals("Rate", shadowOf(dialog).getTitle().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Each button answers with its place in the param rather than its label: positive 1,
        // neutral 2, negative 3.
        click(dialog, DialogInterface.BUTTON_POSITIVE, "1", 27);
        click(show(WJUtils.ACTION_VOID_CALLBACK_DIALOG_3BUTTONS, 28, param), DialogInterface.BUTTON_NEUTRAL, "2", 28);
        click(show(WJUtils.ACTION_VOID_CALLBACK_DIALOG_3BUTTONS, 29, param), DialogInterface.BUTTON_NEGATIVE, "3", 29);
    }

    @Test
    public void threeButtonParamWithMissingFieldsShowsOnlyTheGivenButtons() {
        AlertDialog dialog = show(WJUtils.ACTION_VOID_CALLBACK_DIALOG_3BUTTONS, 5, "Rate|Do you like it?|Yes");
        assertEquals("Do you like it?", shadowOf(dialog).getMessage().toString());
        // With only three fields, the two missing buttons exist but are hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE, "1", 5);
    }

    @Test
    public void waitingDialogShowsUntilHidden() {
        WJUtils.cpp_actionvoid(WJUtils.ACTION_VOID_DIALOG_SHOW_WAITING, "Loading");
        StartedGame.idle(0);
        // The waiting dialog is a ProgressDialog, not an AlertDialog, so the generic latest-dialog
        // lookup is used.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertTrue(waiting.isIndeterminate());
        assertEquals("Loading", shadowOf(waiting).getMessage().toString());

        WJUtils.cpp_actionvoid(WJUtils.ACTION_VOID_DIALOG_HIDE_WAITING, "");
        StartedGame.idle(0);
        assertFalse(waiting.isShowing());
        // Showing and hiding the waiting dialog makes no call back into the game.
        assertTrue(NativeGame.received.isEmpty());
    }

    @Test
    public void confirmQuitYesFinishesTheGame() {
        AlertDialog dialog = show(WJUtils.ACTION_VOID_CONFIRM_QUIT, 16, "");
        assertEquals("Quit", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
        assertFalse(game.isFinishing());
        // Clicked directly rather than through click(), because this dialog answers by finishing
        // the activity, not with a callback.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartedGame.idle(0);
        assertTrue(game.isFinishing());
    }

    @Test
    public void savedToAlbumShowsTheMessage() {
        AlertDialog dialog = show(WJUtils.ACTION_IOS_SAVEPHOTO_TO_ALBUM, 34, "");
        assertEquals("Saved to the album.", shadowOf(dialog).getMessage().toString());
    }
}
