/*
 * Runs the store jobs end to end. setUp gives BillingStore three products: two in-app and one
 * subscription. Each test sets what the store owns or answers, starts the game through
 * StartedGame, then sends action numbers through WJUtils as the game would. Results are read from
 * the product cache file, the userdatas preferences, the log, the latest alert dialog and
 * NativeGame.received, the calls back to the game. Several tests check that the latest dialog is
 * still the one from start, meaning the action showed nothing new.
 */
package com.fenvabex.utils.ff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenvabex.StartedGame;
import com.fenvabex.network.http.FixedHostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stub.engine.NativeGame;
import wj.utils.WJUtils;

/** The store jobs of the Google Play layer, from the game's call to what the game gets. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Product ids are this prefix plus a short name, for example ID + "coins".
     */
    private static final String ID = "com.fenvabex.dressupworld.";

    /**
     * Every product costs €0.99, given as 990000 micros in EUR; extra is spliced in before the
     * closing brace, as the subscription's period is.
     */
    private static SkuDetails details(String name, String type, String extra) throws Exception {
        return new SkuDetails("{\"productId\":\"" + ID + name + "\",\"type\":\"" + type + "\",\"price\":\"€0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"EUR\"" + extra + "}");
    }

    /**
     * Every purchase has order id GPA.1, a purchase time of 1700000000123 ms and the token "tok-"
     * plus its name; the same signature string comes back in the retry callback.
     */
    private static Purchase purchase(String name) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.fenvabex.dressupworld\",\"productId\":\""
                + ID + name + "\",\"purchaseTime\":1700000000123,\"purchaseToken\":\"tok-" + name
                + "\",\"developerPayload\":\"dev\",\"acknowledged\":true}", "c2lnbmF0dXJl");
    }

    private static SharedPreferences userdatas() {
        return WJUtils.activityObj.getSharedPreferences("userdatas", 0);
    }

    /**
     * Matches on a part of the message, unlike the exact match in FFUtilsGoogleTest.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Idling with no clock move runs whatever work the action posted to the main looper before the
     * test checks.
     */
    private static void action(int action, String param) {
        WJUtils.cpp_actionvoid_callback(action, 5, param);
        StartedGame.idle(0);
    }

    @Before
    public void setUp() throws Exception {
        // Reset before and after each test, so owned purchases and set answers don't leak between
        // tests.
        BillingStore.reset();
        BillingStore.setCatalogue(details("unlockall", SkuType.INAPP, ""), details("coins", SkuType.INAPP, ""),
                details("vip", SkuType.SUBS, ",\"subscriptionPeriod\":\"P1M\""));
    }

    @After
    public void tearDown() {
        BillingStore.reset();
    }

    @Test
    public void startSyncsTheProductsAndWritesTheCacheAtTheQueriedPath() throws Exception {
        BillingStore.setOwnedPurchases(SkuType.INAPP, purchase("unlockall"));
        StartedGame.start();

        // Action 400005 returns the cache path, which is expected at store/productInfo.plist under
        // the files directory.
        String path = WJUtils.cpp_action_retstring(400005, "");
        assertEquals(WJUtils.activityObj.getFilesDir() + "/store/productInfo.plist", path);
        String cache = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        for (String name : new String[] {"unlockall", "coins", "vip"}) {
            assertTrue(cache.contains("<key>productID</key>\n\t\t<string>" + ID + name + "</string>"));
        }
        // The expected productPrice of 0.99 matches 990000 micros over one million, while
        // productLocalizedPrice keeps the "€0.99" string.
        assertTrue(cache.contains("<key>productPrice</key>\n\t\t<string>0.99</string>\n\t\t<key>productLocalizedPrice"
                + "</key>\n\t\t<string>€0.99</string>\n\t\t<key>productCurrencyCode</key>\n\t\t<string>EUR</string>"));
        // With only an in-app product owned, OwnedEntitlement holds its id, the subscription keys
        // hold -1 and 0, and start sends nothing to the game.
        assertEquals(ID + "unlockall", userdatas().getString("OwnedEntitlement", null));
        assertEquals("-1", userdatas().getString("SubscriptionExpiryTime", null));
        assertEquals("0", userdatas().getString("SubscriptionPurchaseTime", null));
        assertTrue(NativeGame.received.isEmpty());
    }

    @Test
    public void anOwnedSubscriptionStoresItsPurchaseTimeAndExpiry() throws Exception {
        BillingStore.setOwnedPurchases(SkuType.SUBS, purchase("vip"));
        StartedGame.start();

        // The purchase time of 1700000000123 ms is stored in seconds; the expiry adds 31 days for
        // P1M, 31 × 86400 = 2678400 s, giving 1702678400.
        assertEquals("1700000000", userdatas().getString("SubscriptionPurchaseTime", null));
        assertEquals(String.valueOf(1700000000L + 31 * 86400), userdatas().getString("SubscriptionExpiryTime", null));
    }

    @Test
    public void purchaseIgnoresAnUnknownProductAndACancelledFlowShowsTheFailureDialog() {
        StartedGame.start();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();

        // "gems" is not in the catalogue, so the purchase shows no dialog at all.
        action(11, ID + "gems|||dev");
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());

        // After reset, with no flow result set, buying a known product ends in the failure dialog
        // and sends nothing to the game.
        action(11, ID + "coins|||dev");
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());
        assertEquals("Purchase failed", shadowOf(failed).getTitle());
        assertEquals("The purchase did not go through. Please try again later.", shadowOf(failed).getMessage());
        assertTrue(NativeGame.received.isEmpty());
    }

    @Test
    public void buyingAnOwnedEntitlementShowsTheOwnedDialog() {
        StartedGame.start();
        // A flow answer of ITEM_ALREADY_OWNED makes action 400001 show the "Purchase" dialog
        // instead of the failure one.
        BillingStore.setNextFlowResult(BillingResponseCode.ITEM_ALREADY_OWNED);

        action(400001, ID + "unlockall|||dev");
        AlertDialog owned = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Purchase", shadowOf(owned).getTitle());
        assertEquals("You already own this item.", shadowOf(owned).getMessage());
        assertTrue(NativeGame.received.isEmpty());
    }

    @Test
    public void aDeliveredPurchaseWhoseSignatureCannotBeVerifiedIsDropped() throws Exception {
        StartedGame.start();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLog.clear();
        // The flow returns OK with a purchase whose signature check fails; it must not be consumed
        // or acknowledged, and no dialog or callback may follow.
        BillingStore.setNextFlowResult(BillingResponseCode.OK, purchase("coins"));

        action(400001, ID + "coins|||dev");
        assertTrue(logged("but signature is bad. Skipping..."));
        assertFalse(logged("Consumed"));
        assertFalse(logged("Acknowledge"));
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(NativeGame.received.isEmpty());
    }

    @Test
    public void refreshSyncsAgainAfterTheStoreWasOutOfReach() {
        // A non-OK details answer at start leaves the cache unwritten, and buying then shows
        // nothing.
        BillingStore.setDetailsAnswer(2);
        StartedGame.start();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        File cache = new File(WJUtils.cpp_action_retstring(400005, ""));
        assertFalse(cache.exists());
        action(400001, ID + "coins|||dev");
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());

        BillingStore.setDetailsAnswer(BillingResponseCode.OK);
        // After the store answers OK, action 400003 syncs again and writes the cache, so the next
        // purchase reaches the flow and its failure dialog.
        action(400003, "");
        assertTrue(cache.exists());
        action(400001, ID + "coins|||dev");
        assertEquals("Purchase failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void retrySendsEveryOwnedPurchaseBackForValidation() throws Exception {
        BillingStore.setOwnedPurchases(SkuType.INAPP, purchase("coins"));
        StartedGame.start();

        action(400004, "");
        // Nothing goes to the game at once; the callback arrives only after the main looper clock
        // moves 200 ms.
        assertTrue(NativeGame.received.isEmpty());
        StartedGame.idle(200);
        String json = purchase("coins").getOriginalJson();
        // The value joins product id, order id, the Base64 of the original JSON with no line
        // wraps, the signature, "dev" and 1, each separated by "|||".
        assertEquals("iapCppCallback success=0 eventType=400001 value=" + ID + "coins|||GPA.1|||"
                + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP) + "|||c2lnbmF0dXJl|||dev|||1",
                String.join("\n", NativeGame.received));
    }

    @Test
    public void finishConsumesTheOwnedConsumableAndReportsIt() throws Exception {
        BillingStore.setOwnedPurchases(SkuType.INAPP, purchase("coins"));
        StartedGame.start();

        try (MockWebServer server = FixedHostServer.start(new MockResponse().setBody("ok"))) {
            // Action 400002 with order id GPA.1 consumes the owned purchase with that order, logs
            // its token, and posts the product report to the fixed-host server.
            action(400002, "GPA.1");
            assertTrue(logged("Purchase Successfully Consumed : tok-coins"));
            RecordedRequest report = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("no report reached the server", report);
            assertEquals("{\"packageName\":\"com.fenvabex.dressupworld\",\"productId\":\"" + ID + "coins\","
                    + "\"purchaseToken\":\"tok-coins\"}", report.getBody().readUtf8());
        }
        assertTrue(NativeGame.received.isEmpty());
    }
}
