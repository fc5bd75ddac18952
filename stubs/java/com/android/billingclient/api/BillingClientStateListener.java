/*
 * Stand-in for Play Billing's BillingClientStateListener (Play Billing is served only as an AAR from Google's own
 * repository, and the store behind it is not rebuilt).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
