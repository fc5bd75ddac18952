/*
 * Checks that the SDKs start only after the privacy-policy answer. Agreeing sets status 1 and
 * starts each SDK with the recorded calls, refusing sets status 2 and starts none, and a fresh
 * PPManager init reads either answer back.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.HandlerThread;
import android.os.Looper;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.privacypolicy.PPManager;
import com.fenvabex.statistics.FenvabexTracking;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/**
 * The application as Robolectric creates it from the manifest, up to the user's answer to the
 * privacy-policy dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private MyApplication app;

    @Before
    public void setUp() {
        // The stand-ins keep what they were given across tests; nothing starts before an answer.
        UMConfigure.isInit = false;
        UMConfigure.given.clear();
        MobclickAgent.given.clear();
        PromoteSDK.given.clear();
        AdManager.given.clear();
        FenvabexTracking.given.clear();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Resuming any activity, even a bare Activity, is expected to bring up the privacy-policy
     * dialog; if the latest alert dialog is not showing, the test fails here.
     */
    private AlertDialog resumeFirstActivity() {
        Robolectric.buildActivity(Activity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The state expected before any answer and after a refusal.
     */
    private void assertNoSdkStarted() {
        assertFalse(UMConfigure.isInit);
        assertTrue(MobclickAgent.given.isEmpty());
        assertTrue(PromoteSDK.given.isEmpty());
        assertTrue(AdManager.given.isEmpty());
        assertTrue(FenvabexTracking.given.isEmpty());
    }

    @Test
    public void agreeStartsTheSdksOnce() {
        assertEquals("GOOGLE_PLAY", app.getCurrentChannel());
        assertEquals(14501, app.getVersionCode());
        assertEquals("1.45.101", app.getVersionName());
        // Status 0 means no answer yet.
        assertEquals(0, PPManager.getStatus());

        AlertDialog dialog = resumeFirstActivity();
        assertNoSdkStarted();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the records are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, PPManager.getStatus());
        // Each list holds exactly one init entry, so a second start would add entries and break
        // these equalities.
        assertEquals(Collections.singletonList("init deviceType=1 pushSecret=null"), UMConfigure.given);
        assertEquals(Arrays.asList("setPageCollectionMode LEGACY_AUTO", "setSessionContinueMillis 120000"),
                MobclickAgent.given);
        assertEquals(Arrays.asList("setDebugModule false", "privacyPolicyStatus 1", "init com.fenvabex.dressupworld"),
                PromoteSDK.given);
        // AdManager gets no privacy status or package name, unlike PromoteSDK and
        // FenvabexTracking; only FenvabexTracking also gets setDeviceIdSource 1.
        assertEquals(Arrays.asList("setDebugModule false", "init"), AdManager.given);
        assertEquals(Arrays.asList("setDebugModule false", "privacyPolicyStatus 1", "setDeviceIdSource 1",
                "init com.fenvabex.dressupworld"), FenvabexTracking.given);
        // The OAID was asked for, and the MSA SDK answered with one.
        assertTrue(ShadowLog.getLogsForTag("FFUtilsBase").stream()
                .anyMatch(log -> log.msg.equals("Oaid get success.")));
        // On GOOGLE_PLAY the device id is looked up on the work thread: "" until that runs.
        HandlerThread workThread = ReflectionHelpers.getField(app, "workThread");
        // Idling that looper runs the lookup, after which the device id is no longer empty.
        shadowOf(workThread.getLooper()).idle();
        assertNotEquals("", app.getDeviceId_2());

        // The next launch reads the answer back and asks no more.
        PPManager.INSTANCE.init(app);
        // init reads the stored status 1 back, so alreadyAuthorized holds.
        assertTrue(PPManager.alreadyAuthorized());
    }

    @Test
    public void refuseStartsNoSdk() {
        // The negative button is the refusal.
        resumeFirstActivity().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, PPManager.getStatus());
        assertNoSdkStarted();
        PPManager.INSTANCE.init(app);
        // A re-init reads status 2 back instead of resetting it to 0.
        assertEquals(2, PPManager.getStatus());
    }
}
