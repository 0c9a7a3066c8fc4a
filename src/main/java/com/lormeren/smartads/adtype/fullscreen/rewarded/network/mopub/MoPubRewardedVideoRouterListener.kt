package com.lormeren.smartads.adtype.fullscreen.rewarded.network.mopub

import com.mopub.mobileads.MoPubErrorCode

/**
 * MoPub rewarded video events of one ad unit id, as routed by MoPubRewardedVideoRouter.
 */
interface MoPubRewardedVideoRouterListener {
    fun onRewardedVideoLoadSuccess()
    fun onRewardedVideoLoadFailure(errorCode: MoPubErrorCode)
    fun onRewardedVideoStarted()
    fun onRewardedVideoPlaybackError(errorCode: MoPubErrorCode)
    fun onRewardedVideoClicked()
    fun onRewardedVideoClosed()
    fun onRewardedVideoCompleted(rewardAmount: Int, rewardName: String)
}
