/*
 * Stand-in for the Audience Network SDK's AdSettings. The stand-in serves the same ads whatever is
 * set here, so the settings are accepted and have nothing to change.
 */
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    public static void setIsChildDirected(boolean isChildDirected) {
    }

    public static void setMediationService(String mediationService) {
    }
}
