/*
 * Stand-in for the AppLovin SDK's AppLovinAdViewEventListener: told of what a banner does beyond
 * showing (going full screen, leaving the app, failing to show). An interface: a caller implements
 * it with java.lang.reflect.Proxy, dispatching by method name.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;

public interface AppLovinAdViewEventListener {

    void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView);

    void adClosedFullscreen(AppLovinAd ad, AppLovinAdView adView);

    void adLeftApplication(AppLovinAd ad, AppLovinAdView adView);

    void adFailedToDisplay(AppLovinAd ad, AppLovinAdView adView, int errorCode);
}
