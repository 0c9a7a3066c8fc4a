/*
 * Stand-in for the Audience Network SDK's AdSize: the full-width banners, 50 and 90 dp high.
 */
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /**
     * Height in dp.
     */
    int getHeight() {
        return height;
    }
}
