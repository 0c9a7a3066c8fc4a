/*
 * Stand-in for the Audience Network SDK's RewardedVideoAdListener: an AdListener also told when
 * the video is completed (reward earned) and closed.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
