/*
 * Stand-in for the AppLovin SDK's AppLovinErrorCodes: the load error codes the callers test for.
 */
package com.applovin.sdk;

public final class AppLovinErrorCodes {

    public static final int NO_FILL = 204;
    public static final int UNSPECIFIED_ERROR = -1;
    public static final int FETCH_AD_TIMEOUT = -102;
    public static final int NO_NETWORK = -103;

    private AppLovinErrorCodes() {
    }
}
