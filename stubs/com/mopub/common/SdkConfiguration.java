// Stand-in for MoPub's com.mopub.common.SdkConfiguration (start-up settings; no network).
package com.mopub.common;

/**
 * Only stores the ad unit id; MoPub's class returns it through getAdUnitId.
 */
public class SdkConfiguration {

    private final String adUnitId;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {

        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
