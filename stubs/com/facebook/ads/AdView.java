/*
 * Stand-in for the Audience Network SDK's AdView (banner), for building and running SmartAds here:
 * a real (empty) Android view, no network. A load is answered on the main looper, filled for a
 * non-blank placement id and failed with AdError.NO_FILL otherwise. The impression is logged once
 * a filled banner is attached to a window; a tap on a filled banner reports a click.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight(Math.round(adSize.getHeight() * context.getResources().getDisplayMetrics().density));
        setOnClickListener(v -> {
            if (loaded && adListener != null) {
                adListener.onAdClicked(this);
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The listener is read when the answer arrives, so one detached meanwhile hears nothing.
     */
    public void loadAd() {
        final boolean filled = placementId != null && !placementId.trim().isEmpty();
        handler.post(() -> {
            loaded = filled;
            impressionLogged = false;
            if (adListener == null) {
                return;
            }
            if (filled) {
                adListener.onAdLoaded(this);
                logImpressionIfOnScreen();
            } else {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /**
     * The stand-in never refreshes by itself.
     */
    public void disableAutoRefresh() {
    }

    /**
     * Drops any answer still pending.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpressionIfOnScreen();
    }

    private void logImpressionIfOnScreen() {
        if (loaded && !impressionLogged && isAttachedToWindow() && adListener != null) {
            impressionLogged = true;
            adListener.onLoggingImpression(this);
        }
    }
}
