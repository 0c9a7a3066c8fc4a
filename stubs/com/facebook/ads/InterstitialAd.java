/*
 * Stand-in for the Audience Network SDK's InterstitialAd, for building and running SmartAds here:
 * no network. A load is answered on the main looper, filled for a non-blank placement id and failed
 * with AdError.NO_FILL otherwise. A loaded ad is invalidated an hour after it loaded (clock:
 * SystemClock). show plays a loaded, valid ad once, posted on the main looper: displayed and
 * impression, then dismissed. Showing an invalidated ad returns false and posts an error with code
 * 2009 (what the caller reads as expired); showing an ad that never loaded returns false and tells
 * nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class InterstitialAd implements Ad {

    private static final long VALIDITY_MILLIS = 60 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;
    private long loadedAtMillis;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Listeners are read as each answer runs, so one detached meanwhile hears nothing.
     */
    public void loadAd() {
        final boolean filled = placementId != null && !placementId.trim().isEmpty();
        handler.post(() -> {
            loaded = filled;
            loadedAtMillis = SystemClock.elapsedRealtime();
            if (adListener == null) {
                return;
            }
            if (filled) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return loaded && SystemClock.elapsedRealtime() - loadedAtMillis >= VALIDITY_MILLIS;
    }

    public boolean show() {
        if (isAdInvalidated()) {
            handler.post(() -> {
                if (adListener != null) {
                    adListener.onError(this, new AdError(2009, "Ad expired"));
                }
            });
            return false;
        }
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(() -> {
            if (adListener != null) {
                adListener.onInterstitialDisplayed(this);
                adListener.onLoggingImpression(this);
            }
        });
        handler.post(() -> {
            if (adListener != null) {
                adListener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    /**
     * Drops any answer still pending.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
    }
}
