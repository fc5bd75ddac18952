/*
 * Stand-in for the Facebook SDK's entry point (the SDK is served as AARs, and Facebook's services
 * are not rebuilt). The real SDK initialises itself when the app starts; the stand-in has nothing
 * to set up, so it is always initialised.
 */
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
