/*
 * Stand-in for the AppLovin SDK's AppLovinAd: one served ad, numbered in the order served.
 */
package com.applovin.sdk;

import java.util.concurrent.atomic.AtomicLong;

public final class AppLovinAd {

    private static final AtomicLong nextAdIdNumber = new AtomicLong(1);

    private final long adIdNumber = nextAdIdNumber.getAndIncrement();

    AppLovinAd() {
    }

    public long getAdIdNumber() {
        return adIdNumber;
    }
}
