/*
 * Exercises PermissionUtils' runtime request chain and its settings page on a plain Robolectric
 * activity. request builds the chain with the given rationale, collects what onGranted and
 * onDenied receive into granted and denied, and idles the main looper. PermissionScreen.answer
 * then plays the user's reply to the system screen. Whether a rationale is due is set on the
 * package manager's shadow. It decides whether RuntimeDefaultRationale shows its dialog before
 * asking, and whether a denial counts as always denied.
 */
package com.fenvabex.utils.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The permission library as WJUtils.requestPermission and showSettingDialog drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Activity activity;
    /**
     * Both lists keep what every request in one test added, so a test that requests twice clears
     * granted in between.
     */
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void request(Rationale<List<String>> rationale, String... permissions) {
        PermissionUtils.with(activity).runtime().permission(permissions).rationale(rationale)
                .onGranted(granted::addAll).onDenied(denied::addAll).start();
        // Idles the main looper so that whatever start posted has run before the test looks for
        // the system screen or the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(boolean allow, boolean rationaleDue) {
        PermissionScreen.answer(activity, allow, rationaleDue);
    }

    private void setRationaleDue(String permission, boolean due) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, due);
    }

    @Test
    public void grantedPermissionsGoStraightToOnGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, STORAGE);

        request(new RuntimeDefaultRationale(), CAMERA, STORAGE);

        assertEquals(List.of(CAMERA, STORAGE), granted);
        assertTrue(denied.isEmpty());
        // Nothing was started for result, so no system screen opened while every permission was
        // already held.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void systemAskedAndAnswerDecidesBetweenGrantedAndDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        request(new RuntimeDefaultRationale(), CAMERA, STORAGE);
        // STORAGE is already granted, so allowing the screen grants CAMERA and both come back in
        // the order they were requested.
        answer(true, false);
        assertEquals(List.of(CAMERA, STORAGE), granted);

        granted.clear();
        // CAMERA is revoked again while STORAGE stays held, so only CAMERA reaches onDenied; with
        // a rationale due, it does not count as always denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        request(new RuntimeDefaultRationale(), CAMERA, STORAGE);
        answer(false, true);
        assertTrue(granted.isEmpty());
        assertEquals(List.of(CAMERA), denied);
        assertFalse(PermissionUtils.hasAlwaysDeniedPermission(activity, denied));
    }

    @Test
    public void denialWithoutRationaleDueIsPermanent() {
        request(new RuntimeDefaultRationale(), CAMERA);
        answer(false, false);

        assertEquals(List.of(CAMERA), denied);
        // A denial after asking, with no rationale due, is how the screen reports "don't ask
        // again", and hasAlwaysDeniedPermission reports it as such.
        assertTrue(PermissionUtils.hasAlwaysDeniedPermission(activity, denied));
    }

    @Test
    public void rationaleContinueAsksTheSystem() {
        setRationaleDue(CAMERA, true);
        request(new RuntimeDefaultRationale(), CAMERA);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Camera"));
        // While the rationale dialog is up, the system screen has not yet been requested.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(true, false);

        assertEquals(List.of(CAMERA), granted);
    }

    @Test
    public void rationaleCancelEndsAsDeniedWithoutAsking() {
        setRationaleDue(CAMERA, true);
        request(new RuntimeDefaultRationale(), CAMERA);

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelling the rationale reports the permission as denied and never opens the system
        // screen.
        assertEquals(List.of(CAMERA), denied);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void settingsPageOpensAndComebackActs() {
        List<Boolean> comeback = new ArrayList<>();
        // The setting chain opens this app's details page for result; onComeback runs only once
        // that result arrives and here records whether CAMERA is held by then.
        PermissionUtils.with(activity).runtime().setting()
                .onComeback(() -> comeback.add(PermissionUtils.hasPermissions(activity, CAMERA))).start();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.intent.getDataString());
        assertTrue(comeback.isEmpty());

        // Granted while the settings page is open, so the comeback check sees true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The result code is RESULT_CANCELED with no data, and the comeback still runs.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(true), comeback);
    }
}
