/*
 * Stand-in for the Audience Network SDK's RewardedVideoAd, for building and running SmartAds here:
 * no network. A load (plain or from a bid) is answered on the main looper, filled for a non-blank
 * placement id and failed with AdError.NO_FILL otherwise. show plays a loaded ad once, posted on the
 * main looper: impression (the video starts), then completed (reward earned) and closed; without a
 * loaded ad it returns false and tells nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener adListener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Listeners are read as each answer runs, so one detached meanwhile hears nothing.
     */
    public void loadAd() {
        final boolean filled = placementId != null && !placementId.trim().isEmpty();
        handler.post(() -> {
            loaded = filled;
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

    /**
     * The bid payload names the ad to serve; the stand-in serves the placement's ad all the same.
     */
    public void loadAdFromBid(String adm) {
        loadAd();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(() -> {
            if (adListener != null) {
                adListener.onLoggingImpression(this);
            }
        });
        handler.post(() -> {
            if (adListener != null) {
                adListener.onRewardedVideoCompleted();
                adListener.onRewardedVideoClosed();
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
