/*
 * Stand-in for the AppLovin SDK's AppLovinSdkSettings: the stand-in SDK has no setting to hold.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {

    public AppLovinSdkSettings() {
    }
}
