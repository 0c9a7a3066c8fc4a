package com.lormeren.smartads.adtype.fullscreen.rewarded.network.mopub

import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos

// TODO Understand each ad unity id will appear here in rewardedEventsListeners but will
//  rewards for each ad unity be shown based on current
//  implementation?

/**
 * <p>This object is a router for MoPub RewardedVideo Ad events.
 * The combination between MoPub implementation for RewardedVideo and this class
 * works as a mediator for the correct propagation of these events to the correct listener.</p>
 *
 * <p>This means that each MoPubRewardedVideoNetworkAd will register itself with this object
 * so their 'onRewarded' methods will be called upon a MoPub Rewarded event.</p>
 */
object MoPubRewardedVideoRouter : MoPubRewardedVideoListener {

    private val logger = DefaultLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue)

    /**
     * Holds at most one listener per ad unit id. A later subscriber for the same id replaces the
     * earlier one.
     */
    var rewardedEventsListener = hashMapOf<String, MoPubRewardedVideoRouterListener>()

    init {
        // A Kotlin object initialises on first access. MoPub events are routed here only once the
        // router has been used at least once.
        MoPubRewardedVideos.setRewardedVideoListener(this)
    }

    /**
     * Check if an ad for that definedTag is ready to be shown.
     * <p></p>
     * @return Whether or not a RewardedVideo is already loaded and ready to be presented
     * for determined definedTag
     */
    fun isReady(adUnitId: String): Boolean = MoPubRewardedVideos.hasRewardedVideo(adUnitId)

    fun subscribeAndLoadRewardedVideo(adUnitId: String,
                                      listener: MoPubRewardedVideoRouterListener) {
        subscribe(adUnitId, listener)
        MoPubRewardedVideos.loadRewardedVideo(adUnitId)
    }

    private fun subscribe(adUnitId: String,
                          listener: MoPubRewardedVideoRouterListener) {
        // Subscribing the same listener again does nothing. A different listener replaces the
        // existing one.
        if (rewardedEventsListener.containsKey(adUnitId)) {
            if (rewardedEventsListener[adUnitId] == listener) {
                return
            }
            unsubscribe(adUnitId)
        }
        rewardedEventsListener[adUnitId] = listener
    }

    fun unsubscribe(adUnitId: String) {
        if (rewardedEventsListener.containsKey(adUnitId)) {
            rewardedEventsListener.remove(adUnitId)
        }
    }

    fun presentVideoAd(adUnitId: String): Boolean {
        logger.verbose("Request to present videoAd with definedTag $adUnitId")
        // Checks availability first, so callers get false rather than a show call with no ad.
        return if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            logger.verbose("MoPubRewardedVideos has ad available for definedTag $adUnitId")
            MoPubRewardedVideos.showRewardedVideo(adUnitId)
            true
        } else {
            logger.verbose("MoPubRewardedVideos doesn't have ad available for definedTag $adUnitId")
            false
        }
    }

    override fun onRewardedVideoLoadSuccess(adUnitId: String) {
        // Events for an ad unit id with no subscriber are dropped.
        rewardedEventsListener[adUnitId]?.onRewardedVideoLoadSuccess()
    }

    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        logger.verbose("onRewardedVideoLoadFailure for definedTag $adUnitId")
        rewardedEventsListener[adUnitId]?.onRewardedVideoLoadFailure(errorCode)
    }

    override fun onRewardedVideoStarted(adUnitId: String) {
        rewardedEventsListener[adUnitId]?.onRewardedVideoStarted()
    }

    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
        rewardedEventsListener[adUnitId]?.onRewardedVideoPlaybackError(errorCode)
    }

    override fun onRewardedVideoClicked(adUnitId: String) {
        rewardedEventsListener[adUnitId]?.onRewardedVideoClicked()
    }

    override fun onRewardedVideoClosed(adUnitId: String) {
        rewardedEventsListener[adUnitId]?.onRewardedVideoClosed()
    }

    override fun onRewardedVideoCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward) {
        val amount = reward.amount
        val label = reward.label
        adUnitIds.forEach {
            rewardedEventsListener[it]?.let { listener ->
                listener.onRewardedVideoCompleted(amount, label)
                // This return leaves the whole function. Only the first subscribed id, in the
                // set's iteration order, receives the completion; later ids get nothing.
                return
            }
        }
    }
}
