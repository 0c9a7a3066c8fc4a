// Stand-in for MoPub's com.mopub.mobileads.MoPubRewardedVideos (rewarded video ad service without network):
// a load is answered on the main looper, a non-blank ad unit id fills and a blank one fails with NO_FILL;
// show answers started, completed with a reward, then closed, on the main looper.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    // Read by MoPubRewardedVideoManager, which relays custom event reports to it.
    static MoPubRewardedVideoListener rewardedVideoListener;

    // Ad unit ids loaded and not yet shown.
    private static final Set<String> loadedAdUnitIds = new HashSet<>();

    private MoPubRewardedVideos() {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loadedAdUnitIds.contains(adUnitId);
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final boolean fills = adUnitId != null && !adUnitId.trim().isEmpty();
        post(new Runnable() {
            @Override
            public void run() {
                if (fills) {
                    loadedAdUnitIds.add(adUnitId);
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
                    }
                } else if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public static void showRewardedVideo(final String adUnitId) {
        // Removed at once, so the video counts as shown and a second show finds nothing.
        if (!loadedAdUnitIds.remove(adUnitId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoStarted(adUnitId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoCompleted(new HashSet<>(Collections.singleton(adUnitId)),
                            MoPubReward.success("", MoPubReward.NO_REWARD_AMOUNT));
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoClosed(adUnitId);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
