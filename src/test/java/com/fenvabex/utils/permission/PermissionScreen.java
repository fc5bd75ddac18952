/*
 * Plays the user on the permission screen that an activity's request opened. answer takes the next
 * activity started for result, checks that it is the system permission request, and sends back one
 * result for each name it asked for. A grant goes through the application's shadow, so later
 * permission checks see it. A denial marks the name denied and sets whether a rationale is due.
 */
package com.fenvabex.utils.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The system's permission screen in tests.
 */
public final class PermissionScreen {
    private PermissionScreen() {
    }

    /**
     * Answers the screen that a request opened on activity, as the user would; denied ones are
     * "don't ask again" unless rationaleDue.
     */
    public static void answer(Activity activity, boolean allow, boolean rationaleDue) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.intent.getAction());
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the denied entries
        // need setting.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], rationaleDue);
            }
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Idles the main looper so that the result callbacks have run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
