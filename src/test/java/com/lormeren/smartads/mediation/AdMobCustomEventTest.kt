/*
 * Drives the AdMob custom events under Robolectric as the AdMob host would. Each event is created
 * by class name through reflection and asked for a banner or an interstitial, and every callback
 * it makes to the host is recorded as a string. AdTypeManager is initialized before each test and
 * destroyed after it. StandardMediationInfo and InterstitialMediationInfo are reset after each
 * test, because each successful load records the mediating network, the mediated network and the
 * tag. Requests are followed by idling the main looper, so answers posted there arrive before the
 * assertions.
 */
package com.lormeren.smartads.mediation

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.NetworkModel.ADMOB
import com.lormeren.smartads.entity.NetworkModel.ADX
import com.lormeren.smartads.entity.NetworkModel.APPLOVIN
import com.lormeren.smartads.entity.NetworkModel.MOPUB
import com.mopub.mobileads.MoPubView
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

/** The AdMob host creates a custom event by class name and drives it through its own interfaces. */
@RunWith(RobolectricTestRunner::class)
class AdMobCustomEventTest {
    /**
     * Each host callback as one string: the method name followed by its arguments, with views cut
     * to their class's simple name, for example "onAdLoaded MoPubView".
     */
    private val calls = mutableListOf<String>()
    /**
     * One dynamic proxy implements both listener interfaces, so a single list keeps banner and
     * interstitial callbacks in call order. Every call returns null.
     */
    private val host = Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(CustomEventBannerListener::class.java, CustomEventInterstitialListener::class.java)) { _, method, args ->
        calls += (listOf(method.name) + args.orEmpty().map { if (it is View) it.javaClass.simpleName else it }).joinToString(" ")
        null
    }
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // AdTypeManager is set up with a fresh dispatcher before any custom event is created.
        AdTypeManager.init(activity, EventDispatcher())
    }

    @After
    fun tearDown() {
        AdTypeManager.instance?.destroy()
        StandardMediationInfo.reset()
        InterstitialMediationInfo.reset()
    }

    /**
     * Needs a public no-argument constructor, because the host makes events from a class name
     * alone.
     */
    private fun create(name: String) = Class.forName("com.lormeren.smartads.mediation.admob.$name").getDeclaredConstructor().newInstance()
    /**
     * Runs every task queued on the main looper, which is where the answers to ad requests are
     * posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * With idle = false the answer stays queued, so the test can act on the event before the
     * answer arrives.
     */
    private fun banner(name: String, parameter: String, size: AdSize = AdSize.BANNER, idle: Boolean = true) = (create(name) as CustomEventBanner).apply {
        requestBannerAd(activity, host as CustomEventBannerListener, parameter, size, MediationAdRequest { 0 }, Bundle())
        if (idle) idle()
    }

    private fun interstitial(name: String, parameter: String) = (create(name) as CustomEventInterstitial).apply {
        requestInterstitialAd(activity, host as CustomEventInterstitialListener, parameter, MediationAdRequest { 0 }, Bundle())
        idle()
    }

    @Test
    fun servesBannersAndInterstitialsToTheAdMobHost() {
        // Kept as a MoPubView.BannerAdListener so the test can later fire expand and collapse on
        // it directly.
        val mopub = banner("AdMobMoPubStandardCustomEvent", "mopub-unit") as MoPubView.BannerAdListener
        assertEquals(listOf(ADMOB, MOPUB, "mopub-unit"),
                StandardMediationInfo.run { listOf(mediationNetwork, mediatedNetwork, mediatedTag) })
        // An AppLovin banner records no mediated tag, unlike the MoPub and ADX requests.
        banner("AdMobAppLovinStandardCustomEvent", "my-zone")
        assertEquals(listOf(ADMOB, APPLOVIN, null),
                StandardMediationInfo.run { listOf(mediationNetwork, mediatedNetwork, mediatedTag) })
        // Shown as soon as the load completes. The open and close callbacks come through on the
        // next idle.
        val adx = interstitial("AdMobAdxInterstitialCustomEvent", "adx-unit").apply { showInterstitial() }
        assertEquals(listOf(ADMOB, ADX, "adx-unit"),
                InterstitialMediationInfo.run { listOf(mediationNetwork, mediatedNetwork, mediatedTag) })
        idle()
        // The host resumes after the interstitial closed: its request has ended, so nothing loads again.
        adx.onResume()
        // The MoPub banner expands and collapses back.
        mopub.onBannerExpanded(MoPubView(activity))
        mopub.onBannerCollapsed(MoPubView(activity))
        // The host destroys a banner whose answer is still on its way.
        banner("AdMobFANStandardCustomEvent", "fan", idle = false).onDestroy()
        // Drains the answer to the destroyed FAN banner. The expected list shows it never reaches
        // the host.
        idle()
        // Seven calls in order: the MoPub and AppLovin banner loads with their view classes, then
        // the ADX interstitial's load, open and close, then the MoPub banner's expand and
        // collapse, which reach the host as a second open and close.
        assertEquals(listOf("onAdLoaded MoPubView", "onAdLoaded AppLovinAdView", "onAdLoaded", "onAdOpened", "onAdClosed",
                "onAdOpened", "onAdClosed"), calls)
    }

    @Test
    fun failuresReachTheHostAsAdMobErrorCodes() {
        // Blank or malformed parameters and an unsupported banner size must each reach the host as
        // an AdMob error code.
        banner("AdMobMoPubStandardCustomEvent", " ")
        banner("AdMobAppLovinStandardCustomEvent", "zone=")
        banner("AdMobAppLovinStandardCustomEvent", "zone=z", AdSize.MEDIUM_RECTANGLE)
        interstitial("AdMobFANInterstitialCustomEvent", " ")
        interstitial("AdMobMoPubInterstitialCustomEvent", "")
        interstitial("AdMobAdxInterstitialCustomEvent", "").showInterstitial()
        // In call order: blank MoPub unit 3 (no fill), "zone=" 3, zone "z" with a medium rectangle
        // 0 (internal error), blank FAN 3, empty MoPub interstitial 3, empty ADX 1 (invalid
        // request), then showing that failed ADX interstitial 0.
        assertEquals(listOf(3, 3, 0, 3, 3, 1, 0).map { "onAdFailedToLoad $it" }, calls)
        // None of these failed requests records a mediated network.
        assertNull(StandardMediationInfo.mediatedNetwork)
        assertNull(InterstitialMediationInfo.mediatedNetwork)
    }
}
