/*
 * Stand-in for the AppLovin SDK's AppLovinPrivacySettings. The stand-in serves the same ads with
 * or without consent, so consent is accepted and has nothing to change.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
