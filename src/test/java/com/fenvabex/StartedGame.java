package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvabex.utils.ff.PermissionCheckActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stub.engine.NativeGame;

/**
 * Starts the app as the start example does: the launcher intent opens PermissionCheckActivity,
 * which opens AppActivity. What the engine stand-in received before is cleared.
 */
public final class StartedGame {
    private StartedGame() {
    }

    public static ActivityController<AppActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, launcher).setup().get();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class,
                shadowOf(check).getNextStartedActivity()).setup();
        idle(0);
        NativeGame.received.clear();
        return game;
    }

    /** Runs the main looper's due tasks, after moving its clock on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
