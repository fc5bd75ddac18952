/*
 * Checks the permission query and request actions, with the user's answers on the system screens
 * simulated by PermissionScreen. A request carries comma-separated permission ids and a tag. Its
 * answer comes back as one callback with action 6002, the same tag, and Y or N. A denial with
 * askAgain false leads through a dialog to the app's settings page, and the answer is sent only
 * after the user returns from there.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.fenvabex.StartedGame;
import com.fenvabex.utils.permission.PermissionScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stub.engine.NativeGame;

/**
 * Query 6000 and action 6001 (answered with 6002), with the user answering the system's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActionTest {
    private Activity game;

    @Before
    public void setUp() {
        game = StartedGame.start().get();
        // The start of the game itself is on record; only what follows counts.
        shadowOf(game).getNextStartedActivityForResult();
    }

    private void request(String ids) {
        WJUtils.cpp_actionvoid_callback(WJUtils._ACTION_VOID_REQUEST_PERMISSION, 7, ids);
        StartedGame.idle(0);
    }

    private void answer(boolean allow, boolean askAgain) {
        PermissionScreen.answer(game, allow, askAgain);
    }

    @Test
    public void hasPermissionAnswersForAllIds() {
        assertEquals("N", WJUtils.cpp_action_retstring(WJUtils._ACTION_RETSTR_HAS_PERMISSION, "1,4"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera alone is not enough: id 1 is the camera and id 4 is external storage writing, so
        // both grants are needed.
        assertEquals("N", WJUtils.cpp_action_retstring(WJUtils._ACTION_RETSTR_HAS_PERMISSION, "1,4"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("Y", WJUtils.cpp_action_retstring(WJUtils._ACTION_RETSTR_HAS_PERMISSION, "1,4"));
    }

    @Test
    public void grantedRequestAnswersY() {
        request("1,4");
        answer(true, false);
        assertEquals(List.of("cppcallback action=6002 tag=7 value=Y"), NativeGame.received);
    }

    @Test
    public void deniedRequestAnswersN() {
        request("1");
        answer(false, true);
        assertEquals(List.of("cppcallback action=6002 tag=7 value=N"), NativeGame.received);
    }

    @Test
    public void permanentDenialGoesThroughTheSettingsPage() {
        request("1");
        // A denial with askAgain false opens an explanation dialog instead of answering N at once.
        answer(false, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", shadowOf(dialog).getTitle().toString());
        assertTrue(NativeGame.received.isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartedGame.idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result code is CANCELED, yet the answer is Y, so it comes from re-checking the
        // permission on return and not from the result code.
        shadowOf(game).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        StartedGame.idle(0);

        assertEquals(List.of("cppcallback action=6002 tag=7 value=Y"), NativeGame.received);
    }

    @Test
    public void emptyRequestDoesNothing() {
        // Unlike the query, an empty request does not throw; it starts no screen and sends no
        // answer.
        request("");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertTrue(NativeGame.received.isEmpty());
    }
}
