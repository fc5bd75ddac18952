/*
 * Opens CustomCameraDialog on a plain activity, records what its CameraCallBack receives and
 * presses the shutter view. show takes an optional background picture Uri. With null, the dialog
 * uses the camera, which needs a camera registered on ShadowCamera. With a file Uri, the picked
 * picture is what gets saved. On success the result is written as a JPEG file and its path goes to
 * onSuccess; with no camera, onFailed gets a RuntimeException and the dialog closes.
 */
package com.fenvabex.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.fenvabex.utils.ff.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The AR camera dialog as WJUtils.showCameraDialog opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomCameraDialogTest {

    private Activity activity;
    /**
     * savedFile and failure are set only by the callback, so a null one shows that its branch was
     * never taken.
     */
    private String savedFile;
    private Exception failure;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CustomCameraDialog show(Uri backgroundImageUri) {
        CustomCameraDialog dialog = new CustomCameraDialog(activity, R.style.CustomDialogTheme);
        dialog.setParams(backgroundImageUri, "0|0|0|0|0|0|NONE,0");
        dialog.setCameraCallBack(new CustomCameraDialog.CameraCallBack() {
            @Override
            public void onSuccess(String sourceFile) {
                savedFile = sourceFile;
            }

            @Override
            public void onFailed(Exception e) {
                failure = e;
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void pressShutter(CustomCameraDialog dialog) {
        dialog.findViewById(R.id.camera_shutter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraShotIsSavedInFilesAndHandedToOnSuccess() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera with id 0 so that the dialog has a camera to open.
        ShadowCamera.addCameraInfo(0, back);

        CustomCameraDialog dialog = show(null);
        pressShutter(dialog);

        assertEquals(new File(activity.getFilesDir(), "arcamera.jpg").getAbsolutePath(), savedFile);
        assertTrue(new File(savedFile).exists());
        // A successful shot also dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertNull(failure);
    }

    @Test
    public void pickedPictureIsSavedAsJpeg() throws Exception {
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        pressShutter(show(Uri.fromFile(picked)));

        byte[] jpeg = Files.readAllBytes(new File(savedFile).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG that was picked was re-encoded
        // as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void deviceWithoutCameraGoesToOnFailed() {
        // With no camera info registered, opening the camera fails while the dialog is being
        // shown.
        ShadowCamera.clearCameraInfo();

        CustomCameraDialog dialog = show(null);

        assertTrue(failure instanceof RuntimeException);
        assertFalse(dialog.isShowing());
        assertNull(savedFile);
    }
}
