/*
 * Plays one video inside a black FrameLayout and reports its end through a Callback. play stores
 * the path, and once the video SurfaceView's surface exists, _play builds a MediaPlayer that
 * prepares asynchronously. onPrepared then fits the surface inside frameRect, keeps the aspect
 * ratio and starts playback. Normal completion, a failed data source and playback errors all reach
 * onCompletion, which posts the callback to the handler. A second SurfaceView can show a skip
 * image from assets, toggled by tapping the player. setFrame or setFullScreen has to run before
 * the video is prepared, since onPrepared divides by frameRect's size.
 */
package com.fenvabex.utils.ff;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvabex.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

import wj.utils.WJUtils;

public class MoviePlayer extends FrameLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Receives this player when the video ends, fails, or the skip image is tapped, so one method
     * handles all three outcomes.
     */
    public interface Callback {
        void onPlayCompleted(MoviePlayer moviePlayer);
    }

    private SurfaceView surfaceView = null;
    /**
     * Whether the video surface exists right now; play checks it to choose between starting at
     * once and waiting for surfaceCreated.
     */
    private boolean surfaceCreated = false;
    private MediaPlayer mediaPlayer = null;
    private Callback onCallback = null;
    /**
     * Path last given to play, with any assets/ prefix removed; it is kept after playback starts
     * so a recreated surface can start it again.
     */
    private String assetVideoPath = null;
    private Handler handler = null;
    /**
     * Set only by setFrame; onPrepared fits the video against its width and height.
     */
    private Rect frameRect;
    private SurfaceView surfaceViewSkip = null;
    private boolean surfaceViewSkipCreated = false;
    /**
     * Null until showSkipButtonOnClick runs; while null, the skip view is never drawn and taps on
     * the player do nothing.
     */
    private String assetSkipPath = null;
    /**
     * Skip image size in pixels, taken from the rect given to showSkipButtonOnClick; the bitmap is
     * scaled to fill it.
     */
    private int skipButtonWidth = 0;
    private int skipButtonHeight = 0;

    public MoviePlayer(Context context) {
        super(context);

        this.setBackgroundColor(Color.BLACK);

        // Created on the constructing thread, so the completion callbacks posted to it run on that
        // thread's looper.
        handler = new Handler();

        surfaceView = new SurfaceView(context);
        // Before Honeycomb, a SurfaceView that MediaPlayer draws into needed the push-buffer type
        // set by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                LogUtils.D("movieplayer surface created.");
                // If play() ran before the surface existed, the path was stored and playback
                // starts here. surfaceDestroyed only clears the flag, so a surface made again
                // releases the player that drew to the old one and plays the video from its start.
                surfaceCreated = true;
                if (assetVideoPath != null) {
                    releasePlayer();
                    _play(assetVideoPath);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                LogUtils.D("movieplayer surface changed.");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                LogUtils.D("movieplayer surface destroyed.");
                surfaceCreated = false;
            }
        });

        surfaceViewSkip = new SurfaceView(getContext());
        surfaceViewSkip.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                LogUtils.D("movieplayer surface skip created.");
                surfaceViewSkipCreated = true;
                // The skip surface may appear after showSkipButtonOnClick has run, so sizing and
                // drawing are redone here; both return early while no skip image is set.
                resetSurfaceSkipSize();
                refreshSurfaceSkip();
            }
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                LogUtils.D("movieplayer surface skip destroyed.");
                surfaceViewSkipCreated = false;
            }
        });
        // Hidden until the player is tapped.
        surfaceViewSkip.setVisibility(View.INVISIBLE);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.D("root group click" + (surfaceViewSkip != null) + " " + (assetSkipPath != null));
                // Taps are ignored until a skip image is configured; after that, each tap flips
                // the skip view between shown and hidden and redraws it when it is shown.
                if (surfaceViewSkip == null || assetSkipPath == null) return;
                surfaceViewSkip.setVisibility(surfaceViewSkip.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                if (surfaceViewSkip.getVisibility() == View.VISIBLE) {
                    refreshSurfaceSkip();
                    surfaceViewSkip.setZOrderMediaOverlay(true);
                }
            }
        });

        this.addView(surfaceViewSkip);
        surfaceViewSkip.setZOrderMediaOverlay(true);
        this.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
    }

    public void setFullScreen() {
        Point size = WJUtils.getScreenSize();
        this.setFrame(new Rect(0, 0, size.x, size.y));
    }

    public void setFrame(Rect rect) {
        frameRect = rect;
        // Only the rect's width and height reach the layout params; its left and top are not used
        // for placement.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        this.setLayoutParams(params);
    }

    public void play(String videoPath, Callback callback) {
        onCallback = callback;
        // For example, assets/movies/intro.mp4 becomes movies/intro.mp4, the relative form openFd
        // needs; paths starting with a slash are kept and later read through a Uri.
        if (videoPath.startsWith("assets/")) {
            videoPath = videoPath.substring(7);
        }
        // The earlier player is released first, so calling play again replaces the running video
        // instead of playing two at once.
        releasePlayer();
        assetVideoPath = videoPath;
        if (surfaceCreated) {
            _play(assetVideoPath);
        } else {
            LogUtils.D("movieplayer wait surface created, " + videoPath);
        }
    }

    /**
     * Call this only while the surface exists. A failing setDataSource is logged and ends playback
     * through onCompletion, as a playback error does.
     */
    private void _play(String videoPath) {
        LogUtils.D("movieplayer play: " + videoPath);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        try {
            // A leading slash selects a file path; anything else is opened from the APK's assets,
            // with an offset and length so the player reads only that entry.
            if (videoPath.startsWith("/")) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(videoPath));
            } else {
                AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd(videoPath);
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            }
            // Preparation runs asynchronously; playback starts later, in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.E("movieplayer play video error:" + e.getMessage());
            e.printStackTrace();
            onCompletion(mediaPlayer);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogUtils.D("movieplayer prepared, startplay.");
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        // fit the video inside the frame keeping its aspect ratio, centered
        float zoom = Math.max((float) videoWidth / frameRect.width(), (float) videoHeight / frameRect.height());
        // For a 640x480 video in a 1920x1080 frame, the ratios are 0.333 and 0.444, so zoom is
        // 0.444 and the surface becomes about 1440x1080 at x 240, y 0; the larger ratio decides
        // which side touches the frame.
        int finalWidth = (int) Math.ceil(videoWidth / zoom);
        int finalHeight = (int) Math.ceil(videoHeight / zoom);

        int finalX = (frameRect.width() - finalWidth) / 2;
        int finalY = (frameRect.height() - finalHeight) / 2;

        // The buffer size and the view's layout size are both set to the fitted size, and the top
        // and left margins center it inside this layout.
        surfaceView.getHolder().setFixedSize(finalWidth, finalHeight);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(finalWidth, finalHeight);
        params.setMargins(finalX, finalY, 0, 0);
        surfaceView.setLayoutParams(params);

        mediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LogUtils.E("movieplayer video play error: MEDIA_ERROR_SERVER_DIED, " + what + "," + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogUtils.E("movieplayer video play error: MEDIA_ERROR_UNKNOWN, " + what + "," + extra);
                break;
            default:
                LogUtils.E("movieplayer video play error: Other, " + what + "," + extra);
                break;
        }
        // Returning false lets MediaPlayer go on to call onCompletion, so an error also ends in
        // the callback.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtils.D("movieplayer video play completion." );
        // Posting defers the callback until this listener, or the catch block in _play, has
        // returned, and runs it on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                doEventVideoCompleted();
            }
        });
    }

    /**
     * Fires the callback without releasing the player; the callback receives this view and can
     * call releasePlayer itself.
     */
    private void doEventVideoCompleted() {
        if (onCallback != null) {
            onCallback.onPlayCompleted(this);
        }
    }

    /**
     * Does nothing when no player exists, so it can be called repeatedly; clearing the field lets
     * _play build a fresh player.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stores the image path and size and places the skip view at the rect's position; the image is
     * drawn now if the skip surface already exists, otherwise when that surface is created.
     */
    public void showSkipButtonOnClick(String assetPath, Rect rect) {
        assetSkipPath = assetPath.startsWith("assets/") ? assetPath.substring(7) : assetPath;
        skipButtonWidth = rect.width();
        skipButtonHeight = rect.height();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(skipButtonWidth, skipButtonHeight);

        params.setMargins(rect.left, rect.top, rect.right, rect.bottom);
        surfaceViewSkip.setLayoutParams(params);
        resetSurfaceSkipSize();
        refreshSurfaceSkip();

        // Tapping the skip image ends playback through the callback directly, without the handler
        // post that onCompletion uses.
        surfaceViewSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doEventVideoCompleted();
            }
        });
    }

    /**
     * Fixes the skip surface's buffer to the button size so the destination rect in
     * refreshSurfaceSkip covers the whole view.
     */
    private void resetSurfaceSkipSize() {
        if (!surfaceViewSkipCreated || assetSkipPath == null) return;
        surfaceViewSkip.getHolder().setFixedSize(skipButtonWidth, skipButtonHeight);
    }

    /**
     * Decodes the image from assets on every call and draws it scaled over the whole surface; if
     * the image can't be opened, the error is logged and nothing is drawn.
     */
    private void refreshSurfaceSkip() {
        if (!surfaceViewSkipCreated || assetSkipPath == null) return;

        AssetManager assetManager = getContext().getAssets();
        Bitmap pic = null;
        try {
            InputStream inputStream = assetManager.open(assetSkipPath);
            pic = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.E("surfaceViewSkip assetsError: " + e.getMessage());
            return;
        }

        surfaceViewSkip.setBackgroundColor(Color.TRANSPARENT);
        SurfaceHolder holder = surfaceViewSkip.getHolder();
        // The transparent pixel format lets the video show through the image's transparent areas.
        holder.setFormat(PixelFormat.TRANSPARENT);
        Rect dstRect = new Rect(0, 0, skipButtonWidth, skipButtonHeight);
        Canvas c = holder.lockCanvas();
        c.drawBitmap(pic, new Rect(0, 0, pic.getWidth(),pic.getHeight()), dstRect, null);
        holder.unlockCanvasAndPost(c);
        // The bitmap is recycled right after drawing, because the next refresh decodes it again.
        pic.recycle();
        LogUtils.E("surfaceViewSkip draw finish");
    }
}
