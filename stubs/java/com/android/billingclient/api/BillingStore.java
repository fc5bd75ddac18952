/*
 * Stand-in only (no such class in Play Billing): the store behind the BillingClient stand-in, since
 * Google Play's store is not rebuilt. It starts empty and unpaid: no product in the catalogue, no
 * purchase owned, product-detail queries answer OK, and the next billing flow ends with
 * USER_CANCELED. Only a test's own call changes that, through the static methods below.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingStore {
    static final List<SkuDetails> catalogue = new ArrayList<>();
    // Owned purchase -> its sku type (BillingClient.SkuType).
    static final Map<Purchase, String> owned = new LinkedHashMap<>();
    static int nextFlowCode = BillingClient.BillingResponseCode.USER_CANCELED;
    static final List<Purchase> nextFlowPurchases = new ArrayList<>();
    static int detailsCode = BillingClient.BillingResponseCode.OK;

    private BillingStore() {
    }

    /** Replaces the products the store has details for. */
    public static void setCatalogue(SkuDetails... details) {
        catalogue.clear();
        catalogue.addAll(Arrays.asList(details));
    }

    /** Replaces the owned purchases of one sku type. */
    public static void setOwnedPurchases(String skuType, Purchase... purchases) {
        owned.values().removeIf(skuType::equals);
        for (Purchase purchase : purchases) {
            owned.put(purchase, skuType);
        }
    }

    /** Sets how the next billing flow ends; later flows end with USER_CANCELED again. */
    public static void setNextFlowResult(int responseCode, Purchase... purchases) {
        nextFlowCode = responseCode;
        nextFlowPurchases.clear();
        nextFlowPurchases.addAll(Arrays.asList(purchases));
    }

    /**
     * Sets the response code of product-detail queries, e.g. 2 (SERVICE_UNAVAILABLE) for a store out
     * of reach; OK again after reset.
     */
    public static void setDetailsAnswer(int responseCode) {
        detailsCode = responseCode;
    }

    /** Back to an empty, unpaid store. */
    public static void reset() {
        catalogue.clear();
        detailsCode = BillingClient.BillingResponseCode.OK;
        owned.clear();
        setNextFlowResult(BillingClient.BillingResponseCode.USER_CANCELED);
    }

    static Purchase ownedWithToken(String token) {
        for (Purchase purchase : owned.keySet()) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }
}
