// Stand-in for MoPub's com.mopub.mobileads.MoPubRewardedVideoManager: what rewarded video custom events
// report is relayed, at once, to the listener set through MoPubRewardedVideos.setRewardedVideoListener,
// with the custom event's ad network id standing for the ad unit id (no server maps one to the other here).
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;

public class MoPubRewardedVideoManager {

    private MoPubRewardedVideoManager() {
    }

    /**
     * The customEventClass argument is ignored by every method here; MoPub's manager uses it with
     * the network id to find the ad unit ids the custom event serves.
     */
    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEventClass,
                                                  String adNetworkId) {
        MoPubRewardedVideoListener listener = MoPubRewardedVideos.rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoLoadSuccess(adNetworkId);
        }
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEventClass,
                                                  String adNetworkId, MoPubErrorCode errorCode) {
        MoPubRewardedVideoListener listener = MoPubRewardedVideos.rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoLoadFailure(adNetworkId, errorCode);
        }
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEventClass,
                                              String adNetworkId) {
        MoPubRewardedVideoListener listener = MoPubRewardedVideos.rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoStarted(adNetworkId);
        }
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEventClass,
                                                    String adNetworkId, MoPubErrorCode errorCode) {
        MoPubRewardedVideoListener listener = MoPubRewardedVideos.rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoPlaybackError(adNetworkId, errorCode);
        }
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEventClass,
                                              String adNetworkId) {
        MoPubRewardedVideoListener listener = MoPubRewardedVideos.rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoClicked(adNetworkId);
        }
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEventClass,
                                             String adNetworkId) {
        MoPubRewardedVideoListener listener = MoPubRewardedVideos.rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoClosed(adNetworkId);
        }
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEventClass,
                                                String adNetworkId, MoPubReward moPubReward) {
        MoPubRewardedVideoListener listener = MoPubRewardedVideos.rewardedVideoListener;
        if (listener != null) {
            // The custom event's reward is passed on unchanged, in a set holding just the one id;
            // MoPub's manager can instead hand over a reward chosen from its server's settings.
            listener.onRewardedVideoCompleted(new HashSet<>(Collections.singleton(adNetworkId)), moPubReward);
        }
    }
}
