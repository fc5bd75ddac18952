/*
 * Stand-in for the Facebook SDK's result callback (the SDK is served as AARs, and Facebook's
 * services are not rebuilt).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
