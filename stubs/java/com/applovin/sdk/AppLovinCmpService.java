/*
 * Stand-in for the AppLovin MAX SDK's consent (CMP) service (served as an AAR, and the consent
 * service is not rebuilt). AppLovinSdk.getCmpService gives one whose form completes with no error.
 */
package com.applovin.sdk;

import android.app.Activity;

public interface AppLovinCmpService {
    void showCmpForExistingUser(Activity activity, OnCompletedListener listener);

    interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }
}
