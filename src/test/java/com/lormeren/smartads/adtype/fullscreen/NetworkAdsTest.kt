/*
 * Checks that ControllerHelper builds a network ad for every supported network and format and
 * rejects unsupported pairs. It also checks that banners reset and map unrecognised Google errors
 * to OTHER. create() passes parallel network and tag lists to createNetworkAds with a shared no-op
 * viewer, optionally with one rewarded type per ad. Load results are collected through each ad's
 * adLoaderListener, set before loadAd is called.
 */
package com.lormeren.smartads.adtype.fullscreen

import com.lormeren.smartads.TestApp
import com.lormeren.smartads.TestApp.Companion.config
import com.lormeren.smartads.TestApp.Companion.section
import com.lormeren.smartads.TestApp.Companion.tag
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.AdTypeModel.INTERSTITIAL
import com.lormeren.smartads.entity.AdTypeModel.REWARDED
import com.lormeren.smartads.entity.AdTypeModel.STANDARD
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.StandardNetworkAd
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouter
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkAdsTest {
    private var app: TestApp? = null

    @After
    fun tearDown() {
        app?.stop()
    }

    private val viewer = object : RewardNetworkAdViewerListener {
        override fun onNetworkAdRewarded(networkAd: NetworkAd, rewardName: String?, rewardAmount: Int) {}
        override fun onNetworkAdOpened(networkAd: NetworkAd) {}
        override fun onNetworkAdClicked(networkAd: NetworkAd) {}
        override fun onNetworkAdClosed(networkAd: NetworkAd) {}
        override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {}
    }

    private fun create(type: AdTypeModel, ads: List<Pair<String, String>>, rewardedTypes: List<String>? = null) =
            ControllerHelper.createNetworkAds(type, ads.map { it.first }, ads.map { it.second }, listOf(), viewer, rewardedTypes)

    @Test
    fun eachNetworkLoadsForTheFormatsItsFactoryNames() {
        // Start-up takes Unity's gameId and IronSource's appKey from the config's tags.
        app = TestApp(config(rewarded = section(listOf(tag("UNITY_ADS", "gameId=game&placementId=config", "rewarded_interstitial"),
                tag("IRON_SOURCE", "appKey=key")), mapOf("life" to 100))))
        assertTrue(IronSourceRouter.initialized)
        // Seven networks that take both the standard and the interstitial format. The interstitial
        // list adds UNITY_ADS.
        val standard = listOf("ADMOB" to "admob", "ADX" to "adx", "AD_MANAGER" to "manager", "APPLOVIN" to "zone=zone",
                "AUDIENCE_NETWORK" to "fan", "MOPUB" to "mopub", "LORMEREN_TEST" to "tag=test")
        // Rewarded types pair with ads by position: MOPUB with rewarded_video, UNITY_ADS with
        // rewarded_interstitial, and ADMOB with interstitial_adapted_for_rewarded.
        val ads = create(STANDARD, standard) + create(INTERSTITIAL, standard + ("UNITY_ADS" to "placementId=unity")) +
                create(REWARDED, listOf("MOPUB" to "mopubvideo", "UNITY_ADS" to "placementId=unity2", "ADMOB" to "adapted"),
                        listOf("rewarded_video", "rewarded_interstitial", "interstitial_adapted_for_rewarded"))
        val loaded = mutableListOf<NetworkAd>()
        ads.forEach {
            it.adLoaderListener = object : NetworkAdLoaderListener {
                override fun onNetworkFinishLoadAd(networkAd: NetworkAd) { loaded.add(networkAd) }
                override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {}
            }
            it.loadAd()
        }
        TestApp.idle(2)
        // Filtering ads by membership in loaded keeps their creation order. Equality therefore
        // means every created ad, all 18 (7 standard, 8 interstitial, 3 rewarded), loaded within 2
        // s.
        assertEquals(ads.map { "${it.definedNetwork}:${it.definedTag}" }, ads.filter { it in loaded }.map { "${it.definedNetwork}:${it.definedTag}" })

        // Each pair here must throw UnsupportedAdNetworkException: UNITY_ADS and IRON_SOURCE
        // banners, IRON_SOURCE interstitials, ADMOB as rewarded_video and IRON_SOURCE as
        // rewarded_interstitial. ADMOB is accepted above only as
        // interstitial_adapted_for_rewarded.
        for ((type, network, rewardedType) in listOf(Triple(STANDARD, "UNITY_ADS", null), Triple(STANDARD, "IRON_SOURCE", null),
                Triple(INTERSTITIAL, "IRON_SOURCE", null), Triple(REWARDED, "ADMOB", "rewarded_video"),
                Triple(REWARDED, "IRON_SOURCE", "rewarded_interstitial"))) {
            assertThrows(UnsupportedAdNetworkException::class.java) {
                create(type, listOf(network to "tag"), rewardedType?.let { listOf(it) })
            }
        }
    }

    @Test
    fun aResetBannerIsNoLongerLoadedAndAnUnknownGoogleErrorFailsTheLoad() {
        app = TestApp()
        val ads = create(STANDARD, listOf("ADMOB" to "admob", "AD_MANAGER" to "manager", "APPLOVIN" to "zone=zone",
                "AUDIENCE_NETWORK" to "fan", "MOPUB" to "mopub"))
        val failures = mutableListOf<String>()
        ads.forEach {
            it.adLoaderListener = object : NetworkAdLoaderListener {
                override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {}
                override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) { failures.add("${networkAd.definedNetwork}:${error.type}") }
            }
            it.loadAd()
        }
        TestApp.idle()
        // All five banners load, and reset then returns isLoaded to false for each.
        assertEquals(ads.map { true }, ads.map { it.isLoaded })
        ads.forEach { it.reset() }
        assertEquals(ads.map { false }, ads.map { it.isLoaded })

        // The Google SDKs may answer with a code outside the four known ones.
        ads.take(2).forEach { ((it as StandardNetworkAd).view as AdView).adListener.onAdFailedToLoad(9) }
        // The code goes straight to the AdView listener of the first two ads, ADMOB and
        // AD_MANAGER. Each is reported once with error type OTHER, and no other failure is
        // recorded.
        assertEquals(listOf("ADMOB:OTHER", "AD_MANAGER:OTHER"), failures)
    }
}
