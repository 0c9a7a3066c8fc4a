/*
 * Stand-in for the IronSource SDK's IronSource (demand-only mode), for building and running
 * SmartAds here: no network. A load is answered on the main looper, filled for a non-blank instance
 * id and failed with a no-fill error otherwise; a filled instance is ready until shown. A show of a
 * ready instance plays it once, posted on the main looper: interstitial opened, then closed;
 * rewarded opened, then rewarded and closed. A show of an instance that is not ready fails with a
 * show error. Consent, mediation type and the app key change nothing here.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

public final class IronSource {

    public enum AD_UNIT {
        INTERSTITIAL, REWARDED_VIDEO
    }

    private static final int NO_FILL_ERROR_CODE = 1;
    private static final int SHOW_FAIL_ERROR_CODE = 2;

    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    /**
     * Instance ids whose last load filled and that have not been shown since.
     */
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewardedVideos = new HashSet<>();

    private IronSource() {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setConsent(boolean consent) {
    }

    public static void setMediationType(String mediationType) {
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    // Listeners are read as each answer runs, so the one set last hears it.

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        final boolean filled = isFilled(instanceId);
        post(() -> {
            if (filled) {
                readyInterstitials.add(instanceId);
            } else {
                readyInterstitials.remove(instanceId);
            }
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onInterstitialAdReady(instanceId);
            } else {
                listener.onInterstitialAdLoadFailed(instanceId, noFillError());
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        if (!readyInterstitials.remove(instanceId)) {
            post(() -> {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdShowFailed(instanceId, showFailError());
                }
            });
            return;
        }
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdOpened(instanceId);
            }
        });
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        final boolean filled = isFilled(instanceId);
        post(() -> {
            if (filled) {
                readyRewardedVideos.add(instanceId);
            } else {
                readyRewardedVideos.remove(instanceId);
            }
            ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onRewardedVideoAdLoadSuccess(instanceId);
            } else {
                listener.onRewardedVideoAdLoadFailed(instanceId, noFillError());
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        if (!readyRewardedVideos.remove(instanceId)) {
            post(() -> {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, showFailError());
                }
            });
            return;
        }
        post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
            }
        });
        post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
                rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
            }
        });
    }

    private static boolean isFilled(String instanceId) {
        return instanceId != null && !instanceId.trim().isEmpty();
    }

    private static IronSourceError noFillError() {
        return new IronSourceError(NO_FILL_ERROR_CODE, "No ads to show");
    }

    private static IronSourceError showFailError() {
        return new IronSourceError(SHOW_FAIL_ERROR_CODE, "No ad ready to show");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
