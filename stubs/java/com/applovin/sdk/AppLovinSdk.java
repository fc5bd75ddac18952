/*
 * Stand-in for the AppLovin MAX SDK's entry point (served as an AAR, and its ad and consent
 * services are not rebuilt). Initialising always succeeds and reports the user's consent region
 * (AppLovinSdkConfiguration); the consent form for an existing user completes without an error.
 * Callbacks come on the main looper, like the real SDK's.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinCmpService getCmpService() {
        return (activity, listener) -> mainHandler.post(() -> listener.onCompleted(null));
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration,
                           final SdkInitializationListener listener) {
        final AppLovinSdkConfiguration sdkConfiguration = new AppLovinSdkConfiguration();
        mainHandler.post(() -> listener.onSdkInitialized(sdkConfiguration));
    }
}
