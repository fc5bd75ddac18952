/*
 * Stand-in for the AppLovin MAX SDK's error (served as an AAR, and no ad network is reached). The
 * stand-in's house ad always loads and shows, so no error is ever made.
 */
package com.applovin.mediation;

public interface MaxError {
}
