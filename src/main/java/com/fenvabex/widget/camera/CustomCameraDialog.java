/*
 * Shows either a chosen picture or a live back-camera preview, and turns a shutter tap into one
 * saved JPEG. Callers set the Uri, params and callback before show(), because onCreate runs inside
 * the first show() and reads the Uri to hide the preview surface or hook the surface callback.
 * show() then decodes the picture or opens the camera, and the preview starts on that camera once
 * the surface exists. A save and every failure both end in dismiss() before the callback, and
 * onStop hands the camera back.
 */
package com.fenvabex.widget.camera;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ff.base.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The AR camera screen: the back camera's preview, or the picture picked from the album when a
 * background Uri is given, with a shutter button. The shot is saved as a JPEG in the app's files
 * and its path goes to onSuccess; a camera or file failure goes to onFailed, and the dialog closes
 * either way.
 */
public class CustomCameraDialog extends Dialog {

    public interface CameraCallBack {
        void onSuccess(String sourceFile);

        void onFailed(Exception e);
    }

    /**
     * A fixed name, so each shot overwrites the previous one in getFilesDir().
     */
    private static final String SHOT_FILE_NAME = "arcamera.jpg";

    private Uri backgroundImageUri;
    /**
     * The game's "|"-separated AR parameters, kept as given; this plain screen draws no overlay.
     */
    private String params;
    private CameraCallBack callBack;
    private Camera camera;
    /**
     * Set only in picture mode; when non-null, takeShot uses it instead of the camera.
     */
    private Bitmap picture;

    public CustomCameraDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setParams(Uri backgroundImageUri, String params) {
        this.backgroundImageUri = backgroundImageUri;
        this.params = params;
    }

    public void setCameraCallBack(CameraCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fenvabex_camera_dialog);
        LogUtils.D("camera dialog params: " + params);
        findViewById(R.id.camera_shutter).setOnClickListener(v -> takeShot());
        // With a background Uri the preview surface is hidden and previewCallback is never added;
        // show() also returns before opening a camera.
        if (backgroundImageUri != null) {
            findViewById(R.id.camera_preview).setVisibility(View.GONE);
        } else {
            ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(previewCallback);
        }
    }

    /**
     * The picture or the camera opens once the dialog is showing, so that a failure can close it
     * again.
     */
    @Override
    public void show() {
        super.show();
        if (backgroundImageUri != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(backgroundImageUri)) {
                picture = BitmapFactory.decodeStream(in);
                // decodeStream returns null rather than throwing for data it cannot read, so that
                // case becomes an IOException and takes the same fail() path.
                if (picture == null) {
                    throw new IOException("Cannot decode " + backgroundImageUri);
                }
            } catch (IOException | RuntimeException e) {
                fail(e);
                return;
            }
            ImageView background = findViewById(R.id.camera_background);
            background.setImageBitmap(picture);
            background.setVisibility(View.VISIBLE);
            return;
        }
        try {
            // Opening throws a RuntimeException when the camera cannot be opened, or when
            // backCameraId finds no camera; either way fail() closes the dialog and camera stays
            // null.
            camera = Camera.open(backCameraId());
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (camera != null) {
            // Releasing here covers both dismiss() paths and the user leaving the dialog; nulling
            // the field makes surfaceDestroyed and takeShot skip the released camera.
            camera.release();
            camera = null;
        }
    }

    /**
     * The first back-facing camera, else the first camera.
     */
    private static int backCameraId() {
        // For example, a front camera at id 0 and a back camera at id 1 gives 1, and a device with
        // only a front camera gives 0.
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new RuntimeException("This device has no camera.");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return 0;
    }

    private final SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Null when opening failed, so there is nothing to preview.
            if (camera == null) {
                return;
            }
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                fail(e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
            }
        }
    };

    /**
     * A tap with neither a picture nor an open camera does nothing.
     */
    private void takeShot() {
        if (picture != null) {
            // Picture mode re-encodes the decoded bitmap at JPEG quality 90, so the saved file is
            // a JPEG whatever format the album held.
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            save(jpeg.toByteArray());
        } else if (camera != null) {
            try {
                // The third argument is the JPEG callback, so data already holds encoded bytes and
                // goes to save() unchanged.
                camera.takePicture(null, null, (data, c) -> save(data));
            } catch (RuntimeException e) {
                fail(e);
            }
        }
    }

    private void save(byte[] jpeg) {
        File file = new File(getContext().getFilesDir(), SHOT_FILE_NAME);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            fail(e);
            return;
        }
        // A write failure has already gone to fail(), so only a complete file reaches onSuccess,
        // as an absolute path.
        dismiss();
        if (callBack != null) {
            callBack.onSuccess(file.getAbsolutePath());
        }
    }

    private void fail(Exception e) {
        // Logs the exception, then closes the dialog and reports it; with no callBack set the
        // failure is only logged.
        LogUtils.E("camera dialog failed: " + e);
        dismiss();
        if (callBack != null) {
            callBack.onFailed(e);
        }
    }
}
