package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the Google Mobile Ads SDK's PublisherAdView, for building and running SmartAds
 * here: no network; a load is answered on the main looper, filled for a non-blank ad unit id and
 * failed with AdRequest.ERROR_CODE_INVALID_REQUEST otherwise. The view itself stays empty.
 */
public class PublisherAdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Accepted for the callers' sake; the stand-in serves no content, so no size is kept.
     */
    public void setAdSizes(AdSize... adSizes) {
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest adRequest) {
        final boolean filled = adUnitId != null && !adUnitId.trim().isEmpty();
        handler.post(() -> {
            // The listener is read when the answer arrives, so one detached meanwhile hears nothing.
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Drops any answer still pending.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
