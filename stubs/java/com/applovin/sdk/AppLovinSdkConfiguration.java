/*
 * Stand-in for the AppLovin MAX SDK's configuration (served as an AAR, and AppLovin's service that
 * tells the user's region is not rebuilt). The consent region is OTHER (not GDPR) unless a test's
 * own call to setUserGeography sets another; each initialisation reports the region set then.
 */
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography {
        UNKNOWN,
        GDPR,
        OTHER
    }

    private static ConsentFlowUserGeography userGeography = ConsentFlowUserGeography.OTHER;

    private final ConsentFlowUserGeography consentFlowUserGeography = userGeography;

    AppLovinSdkConfiguration() {
    }

    /** Stand-in only: the region that later initialisations report. */
    public static void setUserGeography(ConsentFlowUserGeography geography) {
        userGeography = geography;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return consentFlowUserGeography;
    }
}
