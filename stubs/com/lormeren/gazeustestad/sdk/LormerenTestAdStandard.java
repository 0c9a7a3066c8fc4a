/*
 * Stand-in for the Lormeren test-ad SDK's standard banner (the LORMEREN_TEST network), simulated
 * from its parameters (see LormerenTestAd). The banner is a TextView showing the tag. When it is
 * first attached to a window the presentation is drawn (onAdOpened or onAdFailedToPresent); a click
 * on it gives onAdClicked; destroy() of a loaded banner gives onAdClosed with dismissCallbackProbability.
 */
package com.lormeren.gazeustestad.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class LormerenTestAdStandard extends LormerenTestAd<LormerenTestAdStandard.StandardLormerenTestAdListener> {

    public interface StandardLormerenTestAdListener {
        void onAdLoaded(View banner);

        void onAdFailedToLoad(int errorCode);

        void onAdClicked();

        void onAdOpened();

        void onAdClosed();

        void onAdFailedToPresent();
    }

    public LormerenTestAdStandard(Activity activity, String tag, long loadDelay, long expirationTime,
                                  int dismissCallbackProbability, int loadSuccessProbability,
                                  boolean loadCallbackShouldBeFired, int presentationSuccessProbability,
                                  boolean presentationCallbackShouldBeFired, int skipLoad, boolean forceCache,
                                  StandardLormerenTestAdListener listener) {
        super(activity, tag, loadDelay, expirationTime, dismissCallbackProbability, loadSuccessProbability,
                loadCallbackShouldBeFired, presentationSuccessProbability, presentationCallbackShouldBeFired,
                skipLoad, forceCache, listener);
    }

    @Override
    void onLoadSucceeded() {
        TextView banner = new TextView(activity);
        banner.setText(tag);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setOnClickListener(v -> fire(StandardLormerenTestAdListener::onAdClicked));
        banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // One presentation per banner, answered on the next looper turn.
                v.removeOnAttachStateChangeListener(this);
                handler.post(() -> {
                    if (!chance(presentationSuccessProbability)) {
                        fire(StandardLormerenTestAdListener::onAdFailedToPresent);
                    } else if (presentationCallbackShouldBeFired) {
                        fire(StandardLormerenTestAdListener::onAdOpened);
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (loadCallbackShouldBeFired) {
            fire(l -> l.onAdLoaded(banner));
        }
    }

    @Override
    void onLoadFailed(int errorCode) {
        fire(l -> l.onAdFailedToLoad(errorCode));
    }

    @Override
    void onDestroyed(boolean wasLoaded) {
        if (wasLoaded && chance(dismissCallbackProbability)) {
            fire(StandardLormerenTestAdListener::onAdClosed);
        }
    }
}
