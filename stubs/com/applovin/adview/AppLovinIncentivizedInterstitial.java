/*
 * Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial (rewarded ad), for building and
 * running SmartAds here: preload asks the SDK's ad service (by zone when it has one), so the answer
 * comes on the main looper; show plays the loaded ad through, posted on the main looper: displayed
 * and video began, then the reward verified (REWARD_CURRENCY, REWARD_AMOUNT), video ended (fully
 * watched) and hidden. Each loaded ad is shown once.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {

    /**
     * The reward every verified view grants, as the "currency" and "amount" of the response.
     */
    static final String REWARD_CURRENCY = "coins";
    static final String REWARD_AMOUNT = "1";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private final AppLovinSdk sdk;

    private AppLovinAd loadedAd;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener relay = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                loadedAd = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        };
        if (zoneId != null) {
            sdk.getAdService().loadNextAdForZoneId(zoneId, relay);
        } else {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, relay);
        }
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    /**
     * Without a loaded ad there is nothing to show, and no listener is told anything. Nothing is
     * tapped in the stand-in's full-screen ad, so the click listener is never called.
     */
    public void show(Context context,
                     AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener videoPlaybackListener,
                     AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;

        handler.post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
            }
            if (videoPlaybackListener != null) {
                videoPlaybackListener.videoPlaybackBegan(ad);
            }
        });
        handler.post(() -> {
            if (rewardListener != null) {
                Map<String, String> response = new HashMap<>();
                response.put("currency", REWARD_CURRENCY);
                response.put("amount", REWARD_AMOUNT);
                rewardListener.userRewardVerified(ad, response);
            }
            if (videoPlaybackListener != null) {
                videoPlaybackListener.videoPlaybackEnded(ad, 100d, true);
            }
            if (displayListener != null) {
                displayListener.adHidden(ad);
            }
        });
    }
}
