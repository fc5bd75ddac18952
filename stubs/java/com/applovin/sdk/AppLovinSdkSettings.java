/*
 * Stand-in for the AppLovin MAX SDK's settings (served as an AAR, and the ad service is not
 * rebuilt): holds the terms and privacy policy flow settings.
 */
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private final AppLovinTermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings =
            new AppLovinTermsAndPrivacyPolicyFlowSettings();

    AppLovinSdkSettings() {
    }

    public AppLovinTermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }
}
