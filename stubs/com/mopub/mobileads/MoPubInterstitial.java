// Stand-in for MoPub's com.mopub.mobileads.MoPubInterstitial (ad service without network): a load is
// answered on the main looper, a non-blank ad unit id fills and a blank one fails with NO_FILL; show
// answers shown, then dismissed, on the main looper.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        /**
         * This stub never calls this, since no ad appears on screen to tap; MoPub's interstitial
         * calls it when the user clicks the ad.
         */
        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    public void load() {
        final boolean fills = adUnitId != null && !adUnitId.trim().isEmpty();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ready = fills;
                if (interstitialAdListener == null) {
                    return;
                }
                if (fills) {
                    interstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    interstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad once; returns false, answering nothing, when none is ready. */
    public boolean show() {
        if (!ready || destroyed) {
            return false;
        }
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialShown(MoPubInterstitial.this);
                }
            }
        });
        // Dismissed is posted straight after shown, so it follows at once with nothing on screen;
        // MoPub's interstitial reports dismissal only when the user closes the ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        interstitialAdListener = null;
    }
}
