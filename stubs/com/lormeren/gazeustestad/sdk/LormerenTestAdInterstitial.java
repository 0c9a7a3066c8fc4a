/*
 * Stand-in for the Lormeren test-ad SDK's interstitial (the LORMEREN_TEST network), simulated from
 * its parameters (see LormerenTestAd). show() uses the ad up and, on the main looper, draws the
 * presentation: onAdOpened (when presentationCallbackShouldBeFired) then onAdClosed with
 * dismissCallbackProbability, or onAdFailedToPresent.
 */
package com.lormeren.gazeustestad.sdk;

import android.app.Activity;

public class LormerenTestAdInterstitial extends LormerenTestAd<LormerenTestAdInterstitial.InterstitialLormerenTestAdListener> {

    public interface InterstitialLormerenTestAdListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdClicked();

        void onAdOpened();

        void onAdClosed();

        void onAdFailedToPresent();
    }

    public LormerenTestAdInterstitial(Activity activity, String tag, long loadDelay, long expirationTime,
                                      int dismissCallbackProbability, int loadSuccessProbability,
                                      boolean loadCallbackShouldBeFired, int presentationSuccessProbability,
                                      boolean presentationCallbackShouldBeFired, int skipLoad, boolean forceCache,
                                      InterstitialLormerenTestAdListener listener) {
        super(activity, tag, loadDelay, expirationTime, dismissCallbackProbability, loadSuccessProbability,
                loadCallbackShouldBeFired, presentationSuccessProbability, presentationCallbackShouldBeFired,
                skipLoad, forceCache, listener);
    }

    /** An ad that is not loaded fails to present. */
    public void show() {
        boolean presented = loaded && chance(presentationSuccessProbability);
        loaded = false;
        if (!presented) {
            handler.post(() -> fire(InterstitialLormerenTestAdListener::onAdFailedToPresent));
            return;
        }
        handler.post(() -> {
            if (presentationCallbackShouldBeFired) {
                fire(InterstitialLormerenTestAdListener::onAdOpened);
            }
            if (chance(dismissCallbackProbability)) {
                handler.post(() -> fire(InterstitialLormerenTestAdListener::onAdClosed));
            }
        });
    }

    @Override
    void onLoadSucceeded() {
        if (loadCallbackShouldBeFired) {
            fire(InterstitialLormerenTestAdListener::onAdLoaded);
        }
    }

    @Override
    void onLoadFailed(int errorCode) {
        fire(l -> l.onAdFailedToLoad(errorCode));
    }
}
