/*
 * Stand-in for Play Billing's BillingResult (Play Billing is served only as an AAR from Google's own
 * repository, and the store behind it is not rebuilt).
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return "";
    }
}
