/*
 * Stand-in for Play Billing's ConsumeResponseListener (Play Billing is served only as an AAR from Google's own
 * repository, and the store behind it is not rebuilt).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
