/*
 * Stand-in for Play Billing's PurchasesResponseListener (Play Billing is served only as an AAR from Google's own
 * repository, and the store behind it is not rebuilt).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
