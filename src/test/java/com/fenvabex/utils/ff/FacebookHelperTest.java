/*
 * Drives the Facebook helper through the bridge entry the game itself uses, WJUtils.cpp_actionvoid
 * with an action code. It then checks the callback strings that NativeGame.received collects,
 * along with the sent-request and event lists of the SDK classes. setUp signs the device account
 * out, logs the helper out, clears sent game requests and starts the game, so every test begins
 * with no session. Tests sign an account in on FacebookAccount when they need one. Login (700001)
 * must run before validate (700002) or the friend list (700005) can answer with user data.
 */
package com.fenvabex.utils.ff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.AccessToken;
import com.facebook.FacebookAccount;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.GameRequestDialog;
import com.fenvabex.StartedGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import stub.engine.NativeGame;
import wj.utils.WJUtils;

/** Facebook actions 700001-700005 and the event log, from the game's call to what the game gets. */
@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
    /**
     * The answer the tests expect from a successful login or validate for the account signed in as
     * 1001/Ann: event code 700101, with the user's fields written as key:value pairs joined by
     * semicolons.
     */
    private static final String ANN = "facebookCppCallback status=0 eventCode=700101 value=id:1001;name:Ann;email:ann@mail.example";

    /**
     * Sends one action with an empty parameter and then calls StartedGame.idle(0), so the answer
     * is already in NativeGame.received when the test reads it.
     */
    private static void action(int action) {
        WJUtils.cpp_actionvoid(action, "");
        StartedGame.idle(0);
    }

    @Before
    public void setUp() {
        // The helper is a singleton that outlives a test; start each one logged out, with no account.
        FacebookAccount.signOut();
        FacebookHelper.getInstance().logoutFacebookAccount();
        GameRequestDialog.sentRequests.clear();
        StartedGame.start();
    }

    @Test
    public void loginWithNoAccountOnTheDeviceIsCancelled() {
        // With no account on the device, login answers 700103 with an empty value rather than
        // 700101.
        action(700001);
        assertEquals(Collections.singletonList("facebookCppCallback status=0 eventCode=700103 value="), NativeGame.received);
    }

    @Test
    public void loginAndValidateGiveTheSignedInUser() {
        FacebookAccount.signIn("1001", "Ann", "ann@mail.example");
        action(700001);
        action(700002);
        assertEquals(Arrays.asList(ANN, ANN), NativeGame.received);
    }

    @Test
    public void friendListAnswersWithTheFriendsOnceLoggedIn() {
        FacebookAccount.signIn("1001", "Ann", "ann@mail.example", "2002", "3003");
        // Asked for before any login, the friend list comes back as 700104 with an empty value;
        // after login the same call lists the friend ids, comma-separated.
        action(700005);
        action(700001);
        action(700005);
        assertEquals(Arrays.asList("facebookCppCallback status=0 eventCode=700104 value=", ANN,
                "facebookCppCallback status=0 eventCode=700104 value=2002,3003"), NativeGame.received);
    }

    @Test
    public void logoutEndsTheSessionAndALaterLoginWorks() {
        FacebookAccount.signIn("1001", "Ann", "ann@mail.example", "2002");
        action(700001);
        // Logout (700003) clears the current access token, so the friend list that follows is
        // empty until the next login succeeds.
        action(700003);
        assertNull(AccessToken.getCurrentAccessToken());
        action(700005);
        action(700001);
        assertEquals(Arrays.asList(ANN, "facebookCppCallback status=0 eventCode=700104 value=", ANN), NativeGame.received);
    }

    @Test
    public void requestsRefusedAfterLoginAreReported() {
        FacebookAccount.signIn("1001", "Ann", "ann@mail.example", "2002");
        action(700001);
        // The account leaves the device, so Facebook refuses the session's token from now on.
        FacebookAccount.signOut();
        // Once the token is refused, validate answers 700102 with no user, and the friend list
        // falls back to an empty 700104.
        action(700002);
        action(700005);
        assertEquals(Arrays.asList(ANN, "facebookCppCallback status=0 eventCode=700102 value=",
                "facebookCppCallback status=0 eventCode=700104 value="), NativeGame.received);
    }

    @Test
    public void inviteShowsOneGameRequest() {
        action(700004);
        assertEquals(1, GameRequestDialog.sentRequests.size());
        assertEquals(Collections.emptyList(), NativeGame.received);
    }

    @Test
    public void eventsAreLoggedWithAndWithoutParamsAndPurchasesAsPurchases() {
        AppEventsLogger.events.clear();
        FacebookHelper.logFacebookEvent("level_up", "");
        // Parameters are name||value pairs, so level||3||mode||hard is logged as
        // level=3,mode=hard; an event named Purchase is logged as a purchase of Price in Currency
        // instead of as an event.
        FacebookHelper.logFacebookEvent("level_up", "level||3||mode||hard");
        FacebookHelper.logFacebookEvent("Purchase", "Price||0.99||Currency||EUR");
        assertEquals(Arrays.asList("logEvent level_up", "logEvent level_up level=3,mode=hard", "logPurchase 0.99 EUR"),
                AppEventsLogger.events);
    }
}
