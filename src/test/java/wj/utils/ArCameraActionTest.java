/*
 * Drives the AR camera action through WJUtils.cpp_actionvoid_callback with a tag and a |-separated
 * parameter, then follows the picture to the cppcallback line that NativeGame.received records for
 * that tag. Four paths are covered: the choice dialog whose positive button opens
 * CustomCameraDialog; device model names that skip that dialog and open the album first; and the
 * OPEN_ALBUM and OPEN_CAMERA commands, which pick or shoot a picture and scale it. setUp starts
 * the game, drops what the start launched for result and registers a back camera. TakingOver is a
 * host whose hooks answer true and so replace the dialogs and the callback.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.fenvabex.AppActivity;
import com.fenvabex.StartedGame;
import com.fenvabex.utils.ff.base.R;
import com.fenvabex.widget.camera.CustomCameraDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stub.engine.NativeGame;

/**
 * Action 30, the AR camera: the choice dialog, the camera dialog, the album and the explicit
 * commands, up to the picture's path reaching the tag that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class ArCameraActionTest {
    /**
     * The parameter that leads to the choice dialog in these tests; OPEN_ALBUM,1 or OPEN_CAMERA,1
     * in its last field selects an explicit command instead.
     */
    private static final String PARAM = "0|0|0|0|0|0|NONE,0";
    private Activity game;

    /** A host whose interface takes every AR step over: it notes each and answers true. */
    public static class TakingOver extends AppActivity {
        final List<String> hooks = new ArrayList<>();

        @Override
        public boolean onBeforeShowARDialogPrompt(String bodyText) {
            // List.add returns true here, so each hook both records its call and tells the caller
            // that the host handled the step.
            return hooks.add("prompt " + bodyText);
        }

        @Override
        public boolean onShowARCameraDialog(Uri uri, String factor) {
            return hooks.add("camera " + uri + " " + factor);
        }

        @Override
        public boolean onARCameraComplete(String screenshot) {
            return hooks.add("complete " + screenshot);
        }
    }

    @Before
    public void setUp() {
        game = StartedGame.start().get();
        // Consumes what starting the game launched for result, so the next one a test takes is the
        // one the action started.
        shadowOf(game).getNextStartedActivityForResult(); // the start of the game itself
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    private static void ask(int tag, String param) {
        WJUtils.cpp_actionvoid_callback(WJUtils._ACTION_VOID_CALLBACK_ARCAMERA, tag, param);
        StartedGame.idle(0);
    }

    /**
     * Encodes a blank square bitmap, size pixels wide, as PNG: the bytes the album or the camera
     * hands back.
     */
    private static byte[] png(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The album answers the picker that was opened with a content Uri of a picture. */
    private void pick(int requestCode, int size) {
        // Takes the picker the action opened and checks that it is a GET_CONTENT with the expected
        // request code, which tells the paths apart.
        ShadowActivity.IntentForResult asked = shadowOf(WJUtils.activityObj).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        assertEquals(requestCode, asked.requestCode);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] picture = png(size);
        // Registers the bytes behind the content Uri so the app's content resolver can open the
        // pick; the supplier gives a fresh stream on each open.
        shadowOf(WJUtils.activityObj.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
        shadowOf(WJUtils.activityObj).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        StartedGame.idle(0);
    }

    private static void pressShutter() {
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_shutter).performClick();
        StartedGame.idle(0);
    }

    /**
     * Checks that the file is a JPEG by its start-of-image marker and that it decodes to a width
     * above 0 and below the 1200-pixel source, so it was scaled down.
     */
    private static void assertScaledJpeg(String path) throws Exception {
        byte[] jpeg = Files.readAllBytes(Paths.get(path));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        int width = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
        assertTrue("width " + width, width > 0 && width < 1200);
    }

    @Test
    public void photoChoiceOpensTheCameraWhoseShotGoesToTheTagThatAsked() {
        ask(5, PARAM);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose a picture", shadowOf(choice).getTitle().toString());
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartedGame.idle(0);
        // Sends the hide-waiting action with tag 9 before the shot; the callback that follows
        // still names tag 5, the tag that asked.
        WJUtils.cpp_actionvoid_callback(WJUtils.ACTION_VOID_DIALOG_HIDE_WAITING, 9, "");
        StartedGame.idle(0);

        pressShutter();

        assertEquals(List.of("cppcallback action=-1 tag=5 value=" + new File(game.getFilesDir(), "arcamera.jpg")),
                NativeGame.received);
    }

    @Test
    public void kindleModelsGoStraightToTheAlbumWhosePickBacksTheCameraDialog() {
        // Keeps the latest alert dialog from before, to prove later that no choice dialog was
        // shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // With the model set here, the action opens the album picker for
        // REQUEST_CODE_CAMERA_GET_PICTURES at once.
        ShadowBuild.setModel("Kindle Fire");
        ask(5, PARAM);
        assertEquals(WJUtils.REQUEST_CODE_CAMERA_GET_PICTURES, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // A second model name takes the same path, and this time the album answers with an 8-pixel
        // picture.
        ShadowBuild.setModel("KFOT");
        ask(5, PARAM);
        pick(WJUtils.REQUEST_CODE_CAMERA_GET_PICTURES, 8);

        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // The pick fills the camera dialog's background view, and the shutter then saves
        // arcamera.jpg for tag 5, just as a camera shot is saved.
        View background = ShadowDialog.getLatestDialog().findViewById(R.id.camera_background);
        assertEquals(View.VISIBLE, background.getVisibility());
        pressShutter();
        assertEquals(List.of("cppcallback action=-1 tag=5 value=" + new File(game.getFilesDir(), "arcamera.jpg")),
                NativeGame.received);
    }

    @Test
    public void openAlbumCommandScalesThePickIntoScreenshot2cpp() throws Exception {
        // OPEN_ALBUM opens the picker with REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM; a 1200-pixel pick
        // comes back as screenshot2cpp.jpg in the files directory.
        ask(6, "0|0|0|0|0|0|OPEN_ALBUM,1");
        pick(WJUtils.REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM, 1200);

        String path = new File(game.getFilesDir(), "screenshot2cpp.jpg").getPath();
        assertEquals(List.of("cppcallback action=-1 tag=6 value=" + path), NativeGame.received);
        assertScaledJpeg(path);
    }

    @Test
    public void openCameraCommandScalesTheShotInPlace() throws Exception {
        ask(6, "0|0|0|0|0|0|OPEN_CAMERA,1");
        // OPEN_CAMERA asks for an image capture with an output Uri; the test writes the shot to
        // that path itself, and the same path comes back after scaling.
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        String path = ((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(png(1200));
        }
        // The capture returns RESULT_OK without data, because the picture is already at the output
        // path.
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, null);
        StartedGame.idle(0);

        assertEquals(List.of("cppcallback action=-1 tag=6 value=" + path), NativeGame.received);
        assertScaledJpeg(path);
    }

    @Test
    public void activityInterfaceTakesTheStepsOverWhenItAnswersTrue() {
        // Created after the game, this host is the activity whose hooks the following actions
        // reach, as host.hooks shows.
        TakingOver host = Robolectric.buildActivity(TakingOver.class).setup().get();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Clears what earlier starts sent, so the final check covers only these actions.
        NativeGame.received.clear();

        ask(5, PARAM);
        ShadowBuild.setModel("KFOT");
        ask(5, PARAM);
        pick(WJUtils.REQUEST_CODE_CAMERA_GET_PICTURES, 8);
        ask(5, "0|0|0|0|0|0|OPEN_ALBUM,1");
        pick(WJUtils.REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM, 8);

        // The prompt hook replaced the choice dialog and the camera hook replaced
        // CustomCameraDialog, so neither dialog appears.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomCameraDialog);
        // The prompt and camera hooks get the raw parameter, and the complete hook gets the pick's
        // path in place of a callback to the game.
        assertEquals(List.of("prompt " + PARAM, "camera content://media/external/images/media/7 " + PARAM,
                "complete " + new File(host.getFilesDir(), "screenshot2cpp.jpg")), host.hooks);
        assertTrue(NativeGame.received.isEmpty());
    }
}
