/*
 * Stand-in for the Facebook SDK's dialog type (the SDK is served as AARs, and Facebook's services
 * are not rebuilt).
 */
package com.facebook;

public interface FacebookDialog<CONTENT, RESULT> {
    void show(CONTENT content);

    void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback);
}
