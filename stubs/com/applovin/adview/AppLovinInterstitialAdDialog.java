/*
 * Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog, for building and running SmartAds
 * here: showAndRender plays the given ad through, posted on the main looper: displayed and video
 * began, then video ended (fully watched) and hidden.
 */
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private AppLovinAdDisplayListener adDisplayListener;
    private AppLovinAdVideoPlaybackListener adVideoPlaybackListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) {
        this.adDisplayListener = adDisplayListener;
    }

    /**
     * Nothing is tapped in the stand-in's full-screen ad, so this listener is never called.
     */
    public void setAdClickListener(AppLovinAdClickListener adClickListener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener adVideoPlaybackListener) {
        this.adVideoPlaybackListener = adVideoPlaybackListener;
    }

    /**
     * Only a dialog that loads by itself reports to it; showAndRender is given an ad already loaded.
     */
    public void setAdLoadListener(AppLovinAdLoadListener adLoadListener) {
    }

    /**
     * Listeners are read as each step runs, so one detached meanwhile hears nothing.
     */
    public void showAndRender(AppLovinAd ad) {
        handler.post(() -> {
            if (adDisplayListener != null) {
                adDisplayListener.adDisplayed(ad);
            }
            if (adVideoPlaybackListener != null) {
                adVideoPlaybackListener.videoPlaybackBegan(ad);
            }
        });
        handler.post(() -> {
            if (adVideoPlaybackListener != null) {
                adVideoPlaybackListener.videoPlaybackEnded(ad, 100d, true);
            }
            if (adDisplayListener != null) {
                adDisplayListener.adHidden(ad);
            }
        });
    }
}
