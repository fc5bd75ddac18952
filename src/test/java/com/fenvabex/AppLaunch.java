/*
 * Prints rather than asserts what a launch does: each screen in the chain of started activities,
 * the last dialog, the splash state, and the calls the game side received.
 */
package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stub.engine.NativeGame;
import wj.utils.WJUtils;

/**
 * The start example: does the host's part and no more. Opens the launcher activity with the
 * MAIN/LAUNCHER intent, follows the activity it starts, then sends game-init-complete (action 14)
 * as the game does once loaded. Run it with `mvn -q test -Dtest=AppLaunch`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each pass builds the screen the last intent named and takes the next intent that screen
        // started; the loop stops at the first screen that starts none.
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("screen shown: " + screen.getName() + (activity.isFinishing() ? " (finished)" : ""));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Only the latest alert dialog is checked, and it is printed only while it is still
        // showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog shown: " + shadowOf(dialog).getTitle());
        }
        WJUtils.cpp_actionvoid_callback(WJUtils.ACTION_VOID_GAME_INIT_COMPLETE, 0, "");
        // Runs the main-looper tasks due in the next four seconds; LauncherTest shows the splash
        // still visible after one second and hidden after four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Child 0 of the layout is read as the splash, the same position LauncherTest checks.
        View splash = ((ViewGroup) WJUtils.getInstance().getAbsLayout()).getChildAt(0);
        System.out.println("splash after game-init-complete: " + (splash.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("the game received " + NativeGame.received.size() + " calls: " + NativeGame.received);
    }
}
