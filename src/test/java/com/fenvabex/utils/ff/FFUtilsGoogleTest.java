/*
 * Checks the rewarded-ad and consent actions through WJUtils after StartedGame has started the
 * game. Action 52 answers "1" or "0" for whether an ad is ready, 51 shows one, and the test reads
 * the native callbacks that result. A load failure is driven by calling onAdLoadFailed directly on
 * the LBMaxRewardedVideo field and then moving the main looper clock. Consent answers follow the
 * user geography set on AppLovinSdkConfiguration, which tearDown puts back to OTHER so that it
 * does not carry into other tests.
 */
package com.fenvabex.utils.ff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentFlowUserGeography;
import com.fenvabex.AppActivity;
import com.fenvabex.StartedGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stub.engine.NativeGame;
import wj.utils.WJUtils;

/** The rewarded ad (51/52) and the consent queries (1310/1311) of the Google Play layer. */
@RunWith(RobolectricTestRunner.class)
public class FFUtilsGoogleTest {

    /**
     * Exact match, so "video reload.." must be the whole log message.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals(text));
    }

    @After
    public void tearDown() {
        AppLovinSdkConfiguration.setUserGeography(ConsentFlowUserGeography.OTHER);
    }

    @Test
    public void aLoadedAdIsReadyAndShowingItRewardsTheGame() {
        StartedGame.start();
        assertEquals("1", WJUtils.cpp_action_retstring(52, ""));

        WJUtils.cpp_actionvoid(51, "");
        StartedGame.idle(0);
        // Showing gives three callbacks in this order, with actions 54, 53 (tag 1) and 55;
        // afterwards 52 reports "1" again, so an ad is ready once more.
        assertEquals(Arrays.asList("cppcallback action=54 tag=0 value=", "cppcallback action=53 tag=1 value=",
                "cppcallback action=55 tag=0 value="), NativeGame.received);
        assertEquals("1", WJUtils.cpp_action_retstring(52, ""));
    }

    @Test
    public void aLoadFailureRetriesAfterFiveSeconds() {
        StartedGame.start();
        // Reads the private rewardedVideo field of the WJUtils instance, so the test can call its
        // listener method.
        LBMaxRewardedVideo ad = ReflectionHelpers.getField(WJUtils.getInstance(), "rewardedVideo");
        ShadowLog.clear();

        ad.onAdLoadFailed("dressupworld-max-rewarded", new MaxError() {
        });
        // At 4999 ms there is no reload yet; one more millisecond reaches 5000 and the reload log
        // appears.
        StartedGame.idle(4999);
        assertFalse(logged("video reload.."));
        StartedGame.idle(1);
        assertTrue(logged("video reload.."));
    }

    @Test
    public void beforeAppLovinHasInitialisedTheAdIsNotThere() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, launcher).setup().get();
        // Only create() runs, not the full setup(), so at first 52 answers "0".
        Robolectric.buildActivity(AppActivity.class, shadowOf(check).getNextStartedActivity()).create();
        ShadowLog.clear();
        NativeGame.received.clear();

        assertEquals("0", WJUtils.cpp_action_retstring(52, ""));
        Message show = new Message();
        show.what = 51;
        show.setData(new Bundle());
        // Message 51 with an empty bundle is handled at once; it only logs that the ad is empty
        // and sends nothing to the game.
        WJUtils.getInstance().handleMessage(show);
        assertTrue(logged("rewarded video is empty"));
        assertTrue(NativeGame.received.isEmpty());
        // Running the pending main-looper work is what makes the ad ready, so 52 then answers "1".
        StartedGame.idle(0);
        assertEquals("1", WJUtils.cpp_action_retstring(52, ""));
    }

    @Test
    public void consentAppliesOnlyToGdprUsers() {
        StartedGame.start();
        assertEquals("0", WJUtils.cpp_action_retstring(1311, ""));

        AppLovinSdkConfiguration.setUserGeography(ConsentFlowUserGeography.GDPR);
        // The game is started a second time after GDPR is set, and 1311 then answers "1".
        StartedGame.start();
        assertEquals("1", WJUtils.cpp_action_retstring(1311, ""));
    }

    @Test
    public void consentActionShowsTheConsentForm() {
        StartedGame.start();
        ShadowLog.clear();

        WJUtils.cpp_actionvoid(1310, "");
        // The consent form is shown through work posted to the main looper, so the success log
        // appears only after the idle.
        StartedGame.idle(0);
        assertTrue(logged("The CMP alert was shown successfully."));
    }
}
