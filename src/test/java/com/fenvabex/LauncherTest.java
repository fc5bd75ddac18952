/*
 * Follows the launcher path. The launcher intent opens PermissionCheckActivity, which either hands
 * over to AppActivity at once or waits for an answer on basic permissions, and AppActivity's
 * splash stays until game-init-complete plus a delay. A launch that is not the task root ends
 * without starting anything.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.utils.ff.PermissionCheckActivity;
import com.fenvabex.utils.permission.PermissionScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * The intent Android uses for the app icon, taken from the manifest's launcher entry.
     */
    private static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launcherOpensTheGameWithTheSplashThatInitCompleteHides() {
        Intent launcher = launcherIntent();
        assertEquals(PermissionCheckActivity.class.getName(), launcher.getComponent().getClassName());
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, launcher).setup().get();
        Intent next = shadowOf(check).getNextStartedActivity();
        // With no basic permissions to ask for, the check starts the game and finishes during
        // setup.
        assertTrue(check.isFinishing());
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());

        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        // Creating AppActivity sets WJUtils' instance, and sets its activity reference to this
        // activity.
        assertTrue(WJUtils.getInstance() != null && WJUtils.activityObj == game);
        ViewGroup layer = game.getWindow().getDecorView().findViewWithTag("view_frame");
        assertNotNull(layer);
        View splash = layer.getChildAt(0);
        assertEquals(View.VISIBLE, splash.getVisibility());

        WJUtils.cpp_actionvoid_callback(WJUtils.ACTION_VOID_GAME_INIT_COMPLETE, 0, "");
        // After one second the splash is still up and by four it is hidden, so the delay falls
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, splash.getVisibility());
    }

    @Test
    public void basicPermissionsAreAskedForBeforeTheGameOpens() {
        ((MyApplication) RuntimeEnvironment.getApplication()).getBasicPermissions().add(Manifest.permission.CAMERA);
        // With CAMERA added to the basic permissions and not granted, the check stays open instead
        // of finishing.
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, launcherIntent()).setup().get();
        assertFalse(check.isFinishing());

        // The game starts only after this answer, and the check then finishes.
        PermissionScreen.answer(check, true, false);
        assertEquals(AppActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isFinishing());
    }

    @Test
    public void aSecondLauncherIntentOffTheTaskRootFinishesAtOnce() {
        ActivityController<PermissionCheckActivity> controller = Robolectric.buildActivity(PermissionCheckActivity.class, launcherIntent());
        // Set before create() so that onCreate already sees a non-root activity, as with a second
        // launcher tap while the task runs.
        shadowOf(controller.get()).setIsTaskRoot(false);
        PermissionCheckActivity check = controller.create().get();
        assertTrue(check.isFinishing());
        // It finishes without starting the game.
        assertNull(shadowOf(check).getNextStartedActivity());
    }
}
