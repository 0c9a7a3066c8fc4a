/*
 * Drives an AdMob custom event the way the mediation host would. The event's interface picks the
 * request call. A listener counts and prints each callback, and on load it either adds the banner
 * view to the activity or shows the interstitial straight away. The caller resets and reads the
 * shared `callbacks` counter around each event, and calls `destroy` once it is done with the
 * event.
 */
package com.lormeren.smartads.example

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener

/**
 * The AdMob host's part: requests an ad from a custom event it created by class name, with the
 * server parameter as given (an ad unit / placement id, or `zone=…` for AppLovin), shows it where
 * its format shows, and prints every callback.
 */
object AdMobHost {

    /** How many callbacks the host has heard. */
    var callbacks = 0

    /**
     * Counting as well as printing lets the caller tell a silent event from one that answered,
     * since it compares the counter with zero after the looper has run.
     */
    private fun callback(name: String) {
        callbacks++
        println("  AdMob host <- $name")
    }

    /** Returns false when the object is no AdMob custom event. */
    fun request(activity: Activity, event: Any, serverParameter: String): Boolean {
        // One request object, built from a lambda, serves whichever format the event turns out to
        // be.
        val request = MediationAdRequest { 0 }
        // The banner branch is tested first, so an object that is both a banner and an
        // interstitial event is only asked for a banner.
        when (event) {
            is CustomEventBanner -> event.requestBannerAd(activity, object : CustomEventBannerListener {
                override fun onAdLoaded(view: View) {
                    // The view is sized to AdSize.BANNER in this activity's pixels and anchored
                    // bottom-centre; addContentView lays it over the existing content rather than
                    // replacing it.
                    activity.addContentView(view, FrameLayout.LayoutParams(AdSize.BANNER.getWidthInPixels(activity),
                            AdSize.BANNER.getHeightInPixels(activity), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
                    // Printing isAttachedToWindow shows whether adding the view actually took
                    // effect under the test runtime.
                    callback("onAdLoaded(${view.javaClass.name}): banner view added to the activity: ${view.isAttachedToWindow}")
                }
                override fun onAdFailedToLoad(errorCode: Int) = callback("onAdFailedToLoad($errorCode)")
                override fun onAdClicked() = callback("onAdClicked")
                override fun onAdOpened() = callback("onAdOpened")
                override fun onAdLeftApplication() = callback("onAdLeftApplication")
                override fun onAdClosed() = callback("onAdClosed")
            }, serverParameter, AdSize.BANNER, request, Bundle())
            is CustomEventInterstitial -> event.requestInterstitialAd(activity, object : CustomEventInterstitialListener {
                // The interstitial is shown as soon as it loads, with no user step, so the
                // show-side callbacks are exercised in the same run.
                override fun onAdLoaded() {
                    callback("onAdLoaded: showInterstitial()")
                    event.showInterstitial()
                }
                override fun onAdFailedToLoad(errorCode: Int) = callback("onAdFailedToLoad($errorCode)")
                override fun onAdClicked() = callback("onAdClicked")
                override fun onAdOpened() = callback("onAdOpened")
                override fun onAdLeftApplication() = callback("onAdLeftApplication")
                override fun onAdClosed() = callback("onAdClosed")
            }, serverParameter, request, Bundle())
            else -> return false
        }
        // True means a request was handed to the event, not that an ad arrived; the outcome shows
        // up only through the callbacks.
        return true
    }

    /**
     * Each safe cast skips objects of the other kind or of neither kind, so any object may be
     * passed; an object of both kinds gets both onDestroy calls.
     */
    fun destroy(event: Any) {
        (event as? CustomEventBanner)?.onDestroy()
        (event as? CustomEventInterstitial)?.onDestroy()
    }
}
