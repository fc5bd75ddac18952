/*
 * Stand-in for the AppLovin MAX SDK's consent error (served as an AAR, and the consent service is
 * not rebuilt). The stand-in's consent form never fails, so no error is ever made.
 */
package com.applovin.sdk;

public interface AppLovinCmpError {
}
