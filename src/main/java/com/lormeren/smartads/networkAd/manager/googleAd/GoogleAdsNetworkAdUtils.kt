/*
 * Builds Google ad requests, either a standard AdRequest (finished, or as a builder callers can
 * extend) or a PublisherAdRequest. Both paths attach the same AdMobAdapter extras bundle when
 * GdprManager reports that consent is needed but missing.
 */
package com.lormeren.smartads.networkAd.manager.googleAd

import android.os.Bundle

import com.lormeren.smartads.gdpr.GdprManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdRequest

internal object GoogleAdsNetworkAdUtils {

    fun createGoogleAdsAdRequest() : AdRequest {
        return createGoogleAdsAdRequestBuilder().build()
    }

    fun createGoogleAdsAdRequestBuilder() : AdRequest.Builder {
        val builder = AdRequest.Builder()
        // Extras are added only when consent is required and absent; if needGdpr is false or
        // hasGdpr is true, the builder is returned untouched.
        if (GdprManager.needGdpr && !GdprManager.hasGdpr) {
            val bundle = Bundle()
            bundle.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        }
        return builder
    }

    fun createPublisherAdRequest() : PublisherAdRequest {
        val builder = PublisherAdRequest.Builder()
        // This is the same consent check as the AdRequest path, so a change to one should be made
        // to both.
        if (GdprManager.needGdpr && !GdprManager.hasGdpr) {
            val bundle = Bundle()
            bundle.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        }
        return builder.build()
    }
}
