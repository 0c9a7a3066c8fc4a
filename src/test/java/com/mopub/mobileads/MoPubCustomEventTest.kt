/*
 * Drives the MoPub custom events under Robolectric as the MoPub host would: each event is created
 * by class name and then loaded, shown or SDK-initialized. Banner and interstitial events report
 * to a proxy listener they are given. Rewarded events report through MoPubRewardedVideos, whose
 * listener is set to the same proxy in setUp and cleared in tearDown. Every callback is recorded
 * as a string, so each test asserts the exact sequence. The three mediation-info objects are
 * checked for the networks and tag of the last successful load, and reset after each test.
 */
package com.mopub.mobileads

import android.app.Activity
import android.os.Looper
import android.view.View
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.NetworkModel.ADMOB
import com.lormeren.smartads.entity.NetworkModel.APPLOVIN
import com.lormeren.smartads.entity.NetworkModel.MOPUB
import com.mopub.common.MoPubReward
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * The MoPub host creates a custom event by class name and drives it through its protected
 * methods (hence this package); rewarded events report through MoPubRewardedVideoManager.
 */
@RunWith(RobolectricTestRunner::class)
class MoPubCustomEventTest {
    /**
     * Callbacks in order, formatted so argument kinds stay distinct: views by class name, rewards
     * as label:amount, strings in single quotes. For example, "onRewardedVideoCompleted
     * [rewarded-zone] coins:1".
     */
    private val calls = mutableListOf<String>()
    /**
     * The proxy implements all three listener interfaces and returns null from every call.
     */
    private val host = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CustomEventBanner.CustomEventBannerListener::class.java,
            CustomEventInterstitial.CustomEventInterstitialListener::class.java, MoPubRewardedVideoListener::class.java)) { _, method, args ->
        calls += (listOf(method.name) + args.orEmpty().map {
            when (it) { is View -> it.javaClass.simpleName; is MoPubReward -> "${it.label}:${it.amount}"; is String -> "'$it'"; else -> it }
        }).joinToString(" ")
        null
    }
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTypeManager.init(activity, EventDispatcher())
        // Rewarded events call this registered listener, not one passed in, so the proxy must be
        // registered before any rewarded load.
        MoPubRewardedVideos.setRewardedVideoListener(host as MoPubRewardedVideoListener)
    }

    @After
    fun tearDown() {
        AdTypeManager.instance?.destroy()
        // The listener is held statically, so it is cleared to keep this test's proxy from hearing
        // the next test's events.
        MoPubRewardedVideos.setRewardedVideoListener(null)
        StandardMediationInfo.reset()
        InterstitialMediationInfo.reset()
        RewardedMediationInfo.reset()
    }

    private fun create(name: String) = Class.forName("com.lormeren.smartads.mediation.mopub.$name").getDeclaredConstructor().newInstance()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun banner(name: String, extras: Map<String, String>) = (create(name) as CustomEventBanner).apply {
        // The first map is the local extras and the second the server extras, which carry the ad
        // unit or zone.
        loadBanner(activity, host as CustomEventBanner.CustomEventBannerListener, mutableMapOf(), extras)
        idle()
    }

    private fun interstitial(name: String, extras: Map<String, String>) = (create(name) as CustomEventInterstitial).apply {
        loadInterstitial(activity, host as CustomEventInterstitial.CustomEventInterstitialListener, mutableMapOf(), extras)
        idle()
    }

    private fun rewarded(name: String, extras: Map<String, String>) = (create(name) as CustomEventRewardedVideo).apply {
        // SDK initialization runs before the load, and both calls get the same server extras.
        checkAndInitializeSdk(activity, mutableMapOf(), extras)
        loadWithSdkInitialized(activity, mutableMapOf(), extras)
        idle()
    }

    @Test
    fun servesBannersInterstitialsAndRewardedToTheMoPubHost() {
        banner("MoPubAdMobStandardCustomEvent", mapOf("adUnitID" to "banner-unit"))
        assertEquals(listOf(MOPUB, ADMOB, "banner-unit"),
                StandardMediationInfo.run { listOf(mediationNetwork, mediatedNetwork, mediatedTag) })
        interstitial("MoPubAdMobInterstitialCustomEvent", mapOf("adUnitID" to "interstitial-unit")).showInterstitial()
        assertEquals(listOf(MOPUB, ADMOB, "interstitial-unit"),
                InterstitialMediationInfo.run { listOf(mediationNetwork, mediatedNetwork, mediatedTag) })
        idle()
        // Load and show play through on the following idle: loaded, started, completed with the
        // 1-coin reward, closed.
        rewarded("MoPubAppLovinRewardedVideoCustomEvent", mapOf("zone" to "rewarded-zone")).showVideo()
        assertEquals(listOf(MOPUB, APPLOVIN, "rewarded-zone"),
                RewardedMediationInfo.run { listOf(mediationNetwork, mediatedNetwork, mediatedTag) })
        idle()
        // Rewarded callbacks name the zone as the ad unit id. Completion gets the set of ids and
        // the reward.
        assertEquals(listOf("onBannerLoaded AdView", "onInterstitialLoaded", "onInterstitialShown", "onInterstitialDismissed",
                "onRewardedVideoLoadSuccess 'rewarded-zone'", "onRewardedVideoStarted 'rewarded-zone'",
                "onRewardedVideoCompleted [rewarded-zone] coins:1", "onRewardedVideoClosed 'rewarded-zone'"), calls)
    }

    @Test
    fun failuresReachTheHostAsMoPubErrorCodes() {
        // Empty or blank identifiers must each fail with a MoPub error code, and showing a
        // rewarded ad whose load failed must report a playback error.
        banner("MoPubAdxStandardCustomEvent", mapOf("adUnitID" to ""))
        banner("MoPubFANStandardCustomEvent", mapOf("placement_id" to " "))
        interstitial("MoPubAppLovinInterstitialCustomEvent", mapOf("zone" to " "))
        rewarded("MoPubUnityAdsRewardedVideoCustomEvent", mapOf("gameId" to "game", "placementId" to " "))
        rewarded("MoPubFANRewardedVideoCustomEvent", mapOf("placement_id" to " ")).showVideo()
        rewarded("MoPubAppLovinRewardedVideoCustomEvent", mapOf("zone" to " ")).showVideo()
        // The empty ADX unit is a configuration error and the blank ids are no-fills. The shows
        // after failed rewarded loads give VIDEO_NOT_AVAILABLE for FAN and NETWORK_INVALID_STATE
        // for AppLovin.
        assertEquals(listOf("onBannerFailed ADAPTER_CONFIGURATION_ERROR", "onBannerFailed NETWORK_NO_FILL",
                "onInterstitialFailed NETWORK_NO_FILL", "onRewardedVideoLoadFailure ' ' NO_FILL",
                "onRewardedVideoLoadFailure ' ' NETWORK_NO_FILL", "onRewardedVideoPlaybackError ' ' VIDEO_NOT_AVAILABLE",
                "onRewardedVideoLoadFailure ' ' NETWORK_NO_FILL", "onRewardedVideoPlaybackError ' ' NETWORK_INVALID_STATE"), calls)
        // No failed load records a mediated network in any of the three info objects.
        assertNull(StandardMediationInfo.mediatedNetwork)
        assertNull(InterstitialMediationInfo.mediatedNetwork)
        assertNull(RewardedMediationInfo.mediatedNetwork)
    }
}
