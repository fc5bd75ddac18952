/*
 * Stand-in for the AppLovin MAX SDK's reward (served as an AAR, and no ad network is reached).
 */
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();
}
