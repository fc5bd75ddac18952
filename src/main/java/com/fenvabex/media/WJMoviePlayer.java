/*
 * Full-view player that shows one video, taken from the app's assets or from an absolute file
 * path, on a SurfaceView, with an optional image overlay that works as a skip button. play records
 * the path and releases any earlier player. The MediaPlayer itself is built in _play only once the
 * video surface exists, so a request made earlier is started from surfaceCreated. onPrepared sizes
 * and centers the surface and then starts playback. Reaching the end, a setup failure and a skip
 * tap each release the player, clear the path and call the Callback. Tapping the view toggles the
 * skip image, which is drawn by locking the overlay surface's canvas.
 */
package com.fenvabex.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

public class WJMoviePlayer extends FrameLayout implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private SurfaceView surfaceView;
    /**
     * play checks this to decide whether to start now or leave the start to surfaceCreated.
     */
    private boolean surfaceCreated = false;

    /**
     * Null whenever no player exists; releasePlayer puts it back to null.
     */
    private MediaPlayer mediaPlayer = null;
    private Callback onCallback = null;
    /**
     * Asset-relative or absolute path of the requested video; cleared when playback ends or is
     * skipped.
     */
    private String assetVideoPath = null;

    private Handler handler = null;
    /**
     * Set only when pause actually paused a playing video, so resume never starts a player that
     * was not running.
     */
    private boolean isPause;

    public interface Callback {
        void onPlayCompleted(WJMoviePlayer instance);
    }

    /**
     * The overlay does nothing until showSkipButtonOnClick sets assetSkipPath; the width and
     * height are the pixel size the image is drawn at.
     */
    private SurfaceView surfaceViewSkip = null;
    private boolean surfaceViewSkipCreated = false;
    private String assetSkipPath = null;
    private int skipButtonWidth = 0, skipButtonHeight = 0;

    public WJMoviePlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);

        // Bound to the constructing thread's Looper; resume and onCompletion post their work onto
        // it.
        handler = new Handler();

        surfaceView = new SurfaceView(context);
        // Before Honeycomb a SurfaceView fed by MediaPlayer needed the push-buffers type; later
        // versions set this automatically.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.D("movieplayer surface destroyed." );
                surfaceCreated = false;
            }

            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                LogUtils.D( "movieplayer surface created." );
                surfaceCreated = true;
                // A recreated surface is a new holder, so an existing player is pointed at it
                // again.
                if (mediaPlayer != null) {
                    Log.d("wjutils", "reset display." );
                    mediaPlayer.setDisplay(holder);
                }
                // Starts a play() request that arrived before the surface existed. The null check
                // stops a surface being recreated from starting a second player, and an ended
                // video has no path left to start again.
                if (mediaPlayer == null && assetVideoPath != null) {
                    Log.d("wjutils", " create mediaPlayer" );
                    _play(assetVideoPath);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.D( "movieplayer surface changed." );
            }
        });


        surfaceViewSkip = new SurfaceView(getContext());
        surfaceViewSkip.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.D( "movieplayer surface skip destroyed." );
                surfaceViewSkipCreated = false;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils.D( "movieplayer surface skip created." );
                surfaceViewSkipCreated = true;
                // The overlay surface can appear after showSkipButtonOnClick ran, so size and
                // image are applied here as well; both calls do nothing while no skip path is set.
                resetSurfaceSkipSize();
                refreshSurfaceSkip();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });

        surfaceViewSkip.setVisibility(INVISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.D( "root group click" + (surfaceViewSkip != null) + " " + (assetSkipPath != null) );
                // Taps toggle the overlay only after an image path has been set.
                if (surfaceViewSkip != null && assetSkipPath != null) {
                    // toggle
                    surfaceViewSkip.setVisibility(surfaceViewSkip.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                    // refreshSurfaceSkip draws only if the overlay surface exists at that moment;
                    // otherwise its surfaceCreated callback draws it.
                    if (surfaceViewSkip.getVisibility() == VISIBLE) {
                        refreshSurfaceSkip();
                        surfaceViewSkip.setZOrderMediaOverlay(true);
                    }
                }
            }
        });
        addView(surfaceViewSkip);
        surfaceViewSkip.setZOrderMediaOverlay(true);

        addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
    }

    public void setFullScreen() {
        DisplayMetrics metrics = ActivityUtils.getScreenMetrics();
        setFrame(new Rect(0, 0, metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Whatever rectangle is passed, the view gets MATCH_PARENT params and so fills its parent.
     */
    public void setFrame(Rect rt) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    public void play(final String path, Callback cb) {
        isPause = false;
        onCallback = cb;
        String actualPath = path;
        // Turns "assets/intro.mp4" into "intro.mp4", the form AssetManager expects; a path
        // beginning with "/" is kept and later read as a file URI.
        if (actualPath.startsWith("assets/")) {
            actualPath = path.substring("assets/".length());
        }
        assetVideoPath = actualPath;
        Log.d("WJUtils", "reset play" );
        // Releasing first means a new request stops the old video, including one still preparing.
        releasePlayer();
        if (surfaceCreated) {
            _play(actualPath);
        } else {
            LogUtils.D("movieplayer wait surface created, " + actualPath);
        }
    }

    public void pause() {
        Log.d("wjutils", "pause play. check null. " + (mediaPlayer != null));
        Log.d("wjutils", "pause play. si playing. " + (mediaPlayer != null && mediaPlayer.isPlaying()));
        // Pausing before onPrepared has started the player leaves isPause false, so a later resume
        // does nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    public void resume() {
        // Runs 800 ms later and checks the player and isPause again at that point, so a release or
        // a new play in between stops it from restarting anything.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("wjutils", "resume ");
                if (mediaPlayer != null && isPause) {
                    mediaPlayer.start();
                    isPause = false;
                }
            }
        }, 800);
    }

    /**
     * Callers reach this only with the video surface available and no live player, because play
     * releases first and surfaceCreated checks for null.
     */
    private void _play(String path) {
        LogUtils.D( "movieplayer play: " + path );
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setDisplay(surfaceView.getHolder());

        // AudioAttributes exist from Lollipop; older versions set the stream type instead, both
        // marking this as media playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        mediaPlayer.setScreenOnWhilePlaying(true);
        try {
            // An absolute path is given as a URI. Any other path is opened as an asset file
            // descriptor, whose offset and length locate the asset inside the APK.
            if (path.startsWith("/")) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(path));
            } else {
                AssetFileDescriptor afd = getContext().getAssets().openFd(path);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            // Playback starts in onPrepared. A setup exception ends playback as completion does.
            mediaPlayer.prepareAsync();
        }
        catch (Exception ex) {
            LogUtils.E("movieplayer play video error:" + ex.getMessage());
            ex.printStackTrace();
            onCompletion(mediaPlayer);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // scale the video to fit inside the view and center it.
        LogUtils.D("movieplayer prepared, startplay.");
        int w = mediaPlayer.getVideoWidth();
        int h = mediaPlayer.getVideoHeight();
        // Dividing by the larger ratio makes the video fit on both axes. A 1920x1080 video in a
        // 1080x1920 view gives scale = max(1.778, 0.5625) = 1.778, so the size becomes 1080x608 at
        // x = 0, y = (1920 - 608) / 2 = 656.
        float scale = Math.max(w/(float)getWidth(), h/(float)getHeight());
        w = (int) Math.ceil(w / scale);
        h = (int) Math.ceil(h / scale);
        int x = (getWidth() - w) / 2;
        int y = (getHeight() - h) / 2;

        // The fixed buffer size matches the scaled size, and the left and top margins center the
        // surface in the frame.
        surfaceView.getHolder().setFixedSize(w, h);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.setMargins(x, y, 0, 0);
        surfaceView.setLayoutParams(lp);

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
        // Returning false makes MediaPlayer call onCompletion next, so an error ends playback the
        // same way as reaching the end.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtils.D("movieplayer video play completion.");
        // The cleanup is posted instead of run inline, so the player is not released inside its
        // own callback; _play's catch block goes through this path too.
        handler.post(new Runnable() {
            @Override
            public void run() {
                releasePlayer();
                assetVideoPath = null;
                if(onCallback != null)
                    onCallback.onPlayCompleted(WJMoviePlayer.this);
            }
        });
    }

    public void releasePlayer() {
        // Does nothing when no player exists; reset stops any playback or pending prepare before
        // release.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Rect(20, 40, 220, 120) gives a 200x80 overlay placed 20 px from the left and 40 px from the
     * top.
     */
    public void showSkipButtonOnClick(String path, Rect rt) {
        assetSkipPath = path;
        if (assetSkipPath.startsWith("assets/")) {
            assetSkipPath = assetSkipPath.substring("assets/".length());
        }
        skipButtonWidth = rt.width();
        skipButtonHeight = rt.height();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(skipButtonWidth, skipButtonHeight);
        lp.setMargins(rt.left, rt.top, rt.right, rt.bottom);
        surfaceViewSkip.setLayoutParams(lp);

        // Both calls do nothing until the overlay surface exists.
        resetSurfaceSkipSize();
        refreshSurfaceSkip();

        // reset click.
        surfaceViewSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.D( "skip view is clicked.");
                releasePlayer();
                assetVideoPath = null;
                if (onCallback != null) {
                    onCallback.onPlayCompleted( WJMoviePlayer.this );
                }
            }
        });
    }

    private void resetSurfaceSkipSize() {
        if (surfaceViewSkipCreated && assetSkipPath != null) {
            // Matching the buffer to the button size lets the image map onto the overlay pixel for
            // pixel.
            surfaceViewSkip.getHolder().setFixedSize(skipButtonWidth, skipButtonHeight);
        }
    }

    private void refreshSurfaceSkip() {
        if (surfaceViewSkipCreated && assetSkipPath != null) {
            AssetManager am = getContext().getAssets();
            Bitmap bitmap = null;
            // The stream is closed by try-with-resources; on a read error nothing is drawn and the
            // overlay keeps its previous content.
            try (InputStream in = am.open(assetSkipPath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.E("surfaceViewSkip assetsError: " + e.getMessage());
                return;
            }

            surfaceViewSkip.setBackgroundColor(Color.TRANSPARENT);
            SurfaceHolder holder = surfaceViewSkip.getHolder();
            // A transparent format keeps the image's transparent parts see-through.
            holder.setFormat(PixelFormat.TRANSPARENT);
            Canvas canvas = holder.lockCanvas();

            // Stretches the whole bitmap into the button rectangle, so a 100x40 image in a 200x80
            // button is drawn at twice its size.
            Rect rtSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect rtDst = new Rect(0, 0, skipButtonWidth, skipButtonHeight);
            canvas.drawBitmap(bitmap, rtSrc, rtDst, null);

            holder.unlockCanvasAndPost(canvas);
            // The bitmap is decoded again on each refresh, so it is recycled once the frame is
            // posted.
            bitmap.recycle();
            LogUtils.E("surfaceViewSkip draw finish");
        }
    }
}
