/*
 * Loads a MoPub custom event the way the MoPub host would. Banner, interstitial and rewarded
 * events are told apart by type, and each gets callbacks that count and print. A banner view is
 * added to the activity on load, while interstitials and rewarded videos are shown at once.
 * Rewarded callbacks come through the static MoPubRewardedVideos listener, not a passed one, so
 * invalidate clears that listener after each event. serverExtras turns the caller's string into
 * the map that load expects.
 */
package com.mopub.mobileads

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mopub.common.MoPubReward
import org.json.JSONObject

/**
 * The MoPub host's part (in MoPub's package, as the custom events' methods are protected): loads
 * an ad from a custom event it created by class name, with server extras given as JSON
 * (`{"adUnitID":"…"}`) or a query string (`adUnitID=…`), shows it where its format shows, and
 * prints every callback.
 */
object MoPubHost {

    /** How many callbacks the host has heard. */
    var callbacks = 0

    /**
     * The caller reads the count after running the looper to tell whether the event answered at
     * all.
     */
    private fun callback(name: String) {
        callbacks++
        println("  MoPub host <- $name")
    }

    /**
     * A string starting with "{" after trimming is read as a JSON object, taking each value as a
     * string; anything else is split on "&". For example `gameId=1234&placementId=rewardedVideo`
     * gives gameId→1234 and placementId→rewardedVideo. A piece with no "=" maps to "", empty
     * pieces such as the one from "" are dropped, and a repeated key keeps its last value.
     */
    fun serverExtras(parameter: String): Map<String, String> =
            if (parameter.trim().startsWith("{")) JSONObject(parameter).let { json -> json.keys().asSequence().associateWith { json.getString(it) } }
            else parameter.split("&").filter { it.isNotEmpty() }.associate { it.substringBefore("=") to it.substringAfter("=", "") }

    /** Returns false when the object is no MoPub custom event. */
    fun load(activity: Activity, event: Any, serverExtras: Map<String, String>): Boolean {
        // One empty local extras map is handed to every call made for this event.
        val localExtras = mutableMapOf<String, Any>()
        // Tested as banner, then interstitial, then rewarded; the first matching type alone is
        // loaded.
        when (event) {
            is CustomEventBanner -> event.loadBanner(activity, object : CustomEventBanner.CustomEventBannerListener {
                override fun onBannerLoaded(bannerView: View) {
                    // Wrap-content and bottom-centre, so the view keeps whatever size the event
                    // gave it.
                    activity.addContentView(bannerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
                    callback("onBannerLoaded(${bannerView.javaClass.name}): banner view added to the activity: ${bannerView.isAttachedToWindow}")
                }
                override fun onBannerFailed(errorCode: MoPubErrorCode) = callback("onBannerFailed($errorCode)")
                override fun onBannerClicked() = callback("onBannerClicked")
                override fun onBannerExpanded() = callback("onBannerExpanded")
                override fun onBannerCollapsed() = callback("onBannerCollapsed")
                override fun onLeaveApplication() = callback("onLeaveApplication")
            }, localExtras, serverExtras)
            is CustomEventInterstitial -> event.loadInterstitial(activity, object : CustomEventInterstitial.CustomEventInterstitialListener {
                override fun onInterstitialLoaded() {
                    callback("onInterstitialLoaded: showInterstitial()")
                    // Shown straight after loading, so that the shown, clicked and dismissed
                    // callbacks can follow in the same run.
                    event.showInterstitial()
                }
                override fun onInterstitialFailed(errorCode: MoPubErrorCode) = callback("onInterstitialFailed($errorCode)")
                override fun onInterstitialShown() = callback("onInterstitialShown")
                override fun onInterstitialClicked() = callback("onInterstitialClicked")
                override fun onLeaveApplication() = callback("onLeaveApplication")
                override fun onInterstitialDismissed() = callback("onInterstitialDismissed")
            }, localExtras, serverExtras)
            is CustomEventRewardedVideo -> {
                // Set before loading, so that the load result reaches this listener.
                MoPubRewardedVideos.setRewardedVideoListener(object : MoPubRewardedVideoListener {
                    override fun onRewardedVideoLoadSuccess(adUnitId: String) {
                        // hasVideoAvailable is printed as it stands at load time, before showVideo
                        // is called.
                        callback("onRewardedVideoLoadSuccess($adUnitId): hasVideoAvailable ${event.hasVideoAvailable()}, showVideo()")
                        event.showVideo()
                    }
                    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) =
                            callback("onRewardedVideoLoadFailure($adUnitId, $errorCode)")
                    override fun onRewardedVideoStarted(adUnitId: String) = callback("onRewardedVideoStarted($adUnitId)")
                    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) =
                            callback("onRewardedVideoPlaybackError($adUnitId, $errorCode)")
                    override fun onRewardedVideoClicked(adUnitId: String) = callback("onRewardedVideoClicked($adUnitId)")
                    override fun onRewardedVideoClosed(adUnitId: String) = callback("onRewardedVideoClosed($adUnitId)")
                    override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) =
                            callback("onRewardedVideoCompleted($adUnitIds, reward '${reward.label}' ${reward.amount})")
                })
                // The initialization result is only printed; loading goes ahead whatever it
                // returned.
                println("  MoPub host: checkAndInitializeSdk -> ${event.checkAndInitializeSdk(activity, localExtras, serverExtras)}")
                event.loadWithSdkInitialized(activity, localExtras, serverExtras)
            }
            else -> return false
        }
        // True means loading was started, not that an ad loaded.
        return true
    }

    /**
     * Every applicable onInvalidate runs, so an object of several kinds gets each of them.
     */
    fun invalidate(event: Any) {
        (event as? CustomEventBanner)?.onInvalidate()
        (event as? CustomEventInterstitial)?.onInvalidate()
        (event as? CustomEventRewardedVideo)?.onInvalidate()
        // Cleared for every object, rewarded or not, so no listener stays attached when the next
        // event is loaded.
        MoPubRewardedVideos.setRewardedVideoListener(null)
    }
}
