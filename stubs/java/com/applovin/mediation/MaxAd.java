/*
 * Stand-in for the AppLovin MAX SDK's loaded ad (served as an AAR, and no ad network is reached).
 * The only ad the stand-in fills is its own house ad.
 */
package com.applovin.mediation;

public interface MaxAd {
}
