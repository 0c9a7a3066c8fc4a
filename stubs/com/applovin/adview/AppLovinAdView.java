/*
 * Stand-in for the AppLovin SDK's AppLovinAdView, for building and running SmartAds here: a real
 * (empty) Android view, no network. loadNextAd asks the SDK's ad service (by zone when the view has
 * one), so the answer comes on the main looper; a received ad is rendered at once. A tap on the view
 * reports a click and leaving the app, as a banner's landing page would.
 */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

public class AppLovinAdView extends FrameLayout {

    private final AppLovinSdk sdk;
    private final AppLovinAdSize adSize;
    private final String zoneId;

    private AppLovinAdLoadListener adLoadListener;
    private AppLovinAdDisplayListener adDisplayListener;
    private AppLovinAdClickListener adClickListener;
    private AppLovinAdViewEventListener adViewEventListener;

    /**
     * The ad on display, null before the first render and after destroy.
     */
    private AppLovinAd currentAd;
    private boolean destroyed;

    // The two constructors below are looked up by reflection with exactly these parameter types.
    public AppLovinAdView(AppLovinAdSize adSize, String zoneId, Context context) {
        this(AppLovinSdk.getInstance(context), adSize, zoneId, context);
    }

    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        this(AppLovinSdk.getInstance(context), adSize, null, context);
    }

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize adSize, Context context) {
        this(sdk, adSize, null, context);
    }

    private AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize adSize, String zoneId, Context context) {
        super(context);
        this.sdk = sdk;
        this.adSize = adSize;
        this.zoneId = zoneId;
        setMinimumHeight(AppLovinSdkUtils.dpToPx(context, Math.max(0, adSize.getHeight())));
        setOnClickListener(v -> onTapped());
    }

    public void setAdLoadListener(AppLovinAdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) {
        this.adDisplayListener = adDisplayListener;
    }

    public void setAdClickListener(AppLovinAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener adViewEventListener) {
        this.adViewEventListener = adViewEventListener;
    }

    /**
     * Listeners are read when the answer arrives, so one detached meanwhile hears nothing; a view
     * destroyed meanwhile drops the answer.
     */
    public void loadNextAd() {
        AppLovinAdLoadListener relay = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (destroyed) {
                    return;
                }
                if (adLoadListener != null) {
                    adLoadListener.adReceived(ad);
                }
                renderAd(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (!destroyed && adLoadListener != null) {
                    adLoadListener.failedToReceiveAd(errorCode);
                }
            }
        };
        if (zoneId != null) {
            sdk.getAdService().loadNextAdForZoneId(zoneId, relay);
        } else {
            sdk.getAdService().loadNextAd(adSize, relay);
        }
    }

    /**
     * Puts the ad on display in place of the one shown so far.
     */
    public void renderAd(AppLovinAd ad) {
        hideCurrentAd();
        currentAd = ad;
        if (adDisplayListener != null) {
            adDisplayListener.adDisplayed(ad);
        }
    }

    /**
     * The stand-in never refreshes by itself, so there is nothing to pause or resume.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        hideCurrentAd();
        destroyed = true;
    }

    private void hideCurrentAd() {
        AppLovinAd shown = currentAd;
        currentAd = null;
        if (shown != null && adDisplayListener != null) {
            adDisplayListener.adHidden(shown);
        }
    }

    private void onTapped() {
        AppLovinAd ad = currentAd;
        if (ad == null) {
            return;
        }
        if (adClickListener != null) {
            adClickListener.adClicked(ad);
        }
        if (adViewEventListener != null) {
            adViewEventListener.adLeftApplication(ad, this);
        }
    }
}
