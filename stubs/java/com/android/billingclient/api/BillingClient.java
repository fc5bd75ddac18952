/*
 * Stand-in for Play Billing's BillingClient (Play Billing is served only as an AAR from Google's
 * own repository, and the store behind it is not rebuilt). It is a store that answers unpaid:
 * setup succeeds, details come only for products in BillingStore's catalogue (none when a test made
 * BillingStore answer detail queries with an error), purchases are only those a test put in
 * BillingStore, and a billing flow ends as BillingStore says (USER_CANCELED unless a test set
 * another result). Listeners are called on the main looper, like the real client.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return answer(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : BillingStore.catalogue) {
            if (details.getType().equals(params.type) && params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        final BillingResult result = answer(BillingStore.detailsCode);
        if (result.getResponseCode() != BillingResponseCode.OK) {
            found.clear();
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, found));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        for (Map.Entry<Purchase, String> owned : BillingStore.owned.entrySet()) {
            if (owned.getValue().equals(skuType)) {
                found.add(owned.getKey());
            }
        }
        final BillingResult result = answer(BillingResponseCode.OK);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    /**
     * The flow itself launches (OK is returned); its outcome reaches the PurchasesUpdatedListener.
     * Purchases of an OK outcome become owned under the flow's sku type.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult launched = answer(BillingResponseCode.OK);
        if (launched.getResponseCode() != BillingResponseCode.OK) {
            return launched;
        }
        final BillingResult outcome = new BillingResult(BillingStore.nextFlowCode);
        final List<Purchase> purchases = new ArrayList<>(BillingStore.nextFlowPurchases);
        BillingStore.nextFlowCode = BillingResponseCode.USER_CANCELED;
        BillingStore.nextFlowPurchases.clear();
        if (outcome.getResponseCode() == BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                BillingStore.owned.put(purchase, params.skuDetails.getType());
            }
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases));
        return launched;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        Purchase owned = BillingStore.ownedWithToken(token);
        final BillingResult result = answer(owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            BillingStore.owned.remove(owned);
        }
        mainHandler.post(() -> listener.onConsumeResponse(result, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        Purchase owned = BillingStore.ownedWithToken(params.purchaseToken);
        final BillingResult result = answer(owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    // A client that is not connected answers SERVICE_DISCONNECTED, like the real one.
    private BillingResult answer(int code) {
        return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
