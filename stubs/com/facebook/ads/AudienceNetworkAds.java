/*
 * Stand-in for the Audience Network SDK's AudienceNetworkAds: start-up has nothing to do (no
 * network, no listener to tell), and no ads process of its own exists.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
