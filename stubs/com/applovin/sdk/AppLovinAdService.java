/*
 * Stand-in for the AppLovin SDK's ad service (what AppLovinSdk.getAdService() returns), for
 * building and running SmartAds here: no network; a load is answered on the main looper. A load by
 * size alone uses the SDK key's default zone and fills; a load by zone fills for a non-blank zone
 * id and fails with AppLovinErrorCodes.NO_FILL otherwise.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Public class with public methods: the custom events find loadNextAdForZoneId by reflection.
 */
public class AppLovinAdService {

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(new AppLovinAd()));
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        final boolean filled = zoneId != null && !zoneId.trim().isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                listener.adReceived(new AppLovinAd());
            } else {
                listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
            }
        });
    }
}
