/*
 * Checks the ad loader's waterfall, both through a whole TestApp and directly on a RegularAdLoader
 * built over test-network ads. Results reach the test through listener, which records each loaded
 * ad as its level paired with its load method, and counts whole-waterfall failures in allFailed.
 * The direct tests build their ads with ads(), which first initializes AdTypeManager. tearDown
 * stops any app, destroys the manager and drains what is still queued, so no state carries into
 * the next test. Time moves only through TestApp.idle, whose argument the timings below count in
 * seconds.
 */
package com.lormeren.smartads.adloader

import android.app.Activity
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.TestApp
import com.lormeren.smartads.TestApp.Companion.attr
import com.lormeren.smartads.TestApp.Companion.config
import com.lormeren.smartads.TestApp.Companion.section
import com.lormeren.smartads.TestApp.Companion.tag
import com.lormeren.smartads.adloader.AdLoaderListener.LoadMethod
import com.lormeren.smartads.adloader.AdLoaderListener.LoadMethod.LOOP_CACHE
import com.lormeren.smartads.adloader.AdLoaderListener.LoadMethod.REQUEST
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaterfallTest {
    private var app: TestApp? = null
    /**
     * Level is the ad's 0-based place in the list: the second ad passed to ads() is reported as
     * level 1.
     */
    private val got = mutableListOf<Pair<Int, LoadMethod>>()
    private var allFailed = 0
    private val listener = object : AdLoaderListener {
        override fun onAdLoaded(networkAd: NetworkAd, loadMethod: LoadMethod) { got.add(networkAd.level to loadMethod) }
        override fun onFailedToLoadAllTags() { allFailed++ }
    }

    @After
    fun tearDown() {
        app?.stop()
        // Needed even when no app was started, because ads() initializes the manager on its own.
        AdTypeManager.instance?.destroy()
        TestApp.idle()
    }

    /**
     * Builds a test-network tag typed as a rewarded interstitial, for the rewarded section of the
     * first test.
     */
    private fun rt(value: String) = tag("LORMEREN_TEST", value, "rewarded_interstitial")

    /** Interstitial ads of the test network, as the controllers build them (LORMEREN_TEST loads need the manager's activity). */
    private fun ads(vararg tags: String): List<NetworkAd> {
        AdTypeManager.init(Robolectric.buildActivity(Activity::class.java).setup().get(), EventDispatcher())
        val viewer = object : NetworkAdViewerListener {
            override fun onNetworkAdOpened(networkAd: NetworkAd) {}
            override fun onNetworkAdClicked(networkAd: NetworkAd) {}
            override fun onNetworkAdClosed(networkAd: NetworkAd) {}
            override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {}
        }
        // One "LORMEREN_TEST" name per tag keeps the network and tag lists the same length,
        // pairing every tag with the test network.
        return ControllerHelper.createNetworkAds(AdTypeModel.INTERSTITIAL, tags.map { "LORMEREN_TEST" }, tags.toList(), listOf(), viewer)
    }

    @Test
    fun waterfallMovesOnRetriesAfterTheLastLevelAndHoldsResultsWhilePaused() {
        val app = TestApp(config(
                interstitial = section(listOf(tag("LORMEREN_TEST", "tag=i&loadSuccessProbability=0")), mapOf("p" to 100),
                        waterfall = listOf(attr("retry_delay", 10))),
                rewarded = section(listOf(rt("tag=a&loadSuccessProbability=0"), rt("tag=b&loadDelay=20")), mapOf("p" to 100),
                        attributes = listOf(attr("request_timeout", 60))))).also { app = it }
        // Interstitial misses report the pass: (request_count, loop_count).
        fun miss(): Pair<Any?, Any?> {
            app.manager.tryToShowInterstitial("p", "t")
            return app.named("AdvertisingEvent_ImpressionMiss").last().let { it["request_count"] to it["loop_count"] }
        }
        fun availability() = app.named("SmartAdsEvent_RewardedVideoAvailability").map { it["isAdReady"] }

        // The interstitial tag always fails and retries 10 s later. The misses at 5 s and 10 s
        // report one request and one loop, and the miss at 15 s reports two of each.
        TestApp.idle(5)
        assertEquals(1 to 1, miss())
        TestApp.idle(5)
        assertEquals(1 to 1, miss())
        TestApp.idle(5)
        assertEquals(2 to 2, miss())

        // Rewarded level b (requested at 1 s after a failed) answers at 21 s, while paused.
        app.manager.pause()
        // Paused from 15 s to 25 s, no availability event is sent and the interstitial's counts
        // stay at two. Both the interstitial retry and level b's answer fall inside that span.
        TestApp.idle(10)
        assertEquals(listOf<Any?>(), availability())
        assertEquals(2 to 2, miss())
        app.manager.resume()
        TestApp.idle()
        // Resuming delivers the held rewarded result as a single availability event with isAdReady
        // true.
        assertEquals(listOf<Any?>(true), availability())
        // The interstitial retry fell due while paused: it runs on resume.
        assertEquals(3 to 2, miss())

        app.manager.tryToShowRewarded("p", "t", "c")
        TestApp.idle()
        val start = app.named("AdvertisingEvent_RewardedVideoStart").single()
        // ad_waterfall_level counts from 1 here: b, the second tag, is level 2, reached after two
        // requests (a, then b).
        assertEquals(listOf(2, 2, 0, 0), listOf("ad_waterfall_level", "request_count", "loop_count", "iscached").map { start[it] })
    }

    @Test
    fun cachedAdIsFoundWhereTheWaterfallReachesIt() {
        val ads = ads("tag=a&loadSuccessProbability=0", "tag=b")
        // Level b is loaded before the loader exists. When a fails, the loader finds b ready and
        // reports it as LOOP_CACHE rather than REQUEST.
        ads[1].loadAd()
        TestApp.idle(2)
        RegularAdLoader(ads, 10, false, listener, AdTypeModel.INTERSTITIAL).fetch()
        TestApp.idle(2)
        assertEquals(listOf(1 to LOOP_CACHE), got)
    }

    @Test
    fun lateCallbacksAreIgnoredEachAdIsReportedOnceAndOnlyDestroyDropsTheListener() {
        val ads = ads("tag=a&loadDelay=3", "tag=b&loadSuccessProbability=0")
        val loader = RegularAdLoader(ads, 10, false, listener, AdTypeModel.INTERSTITIAL)
        loader.fetch()
        // fetch starts level a, which answers only after 3 s.
        TestApp.idle()
        // The last level fails while the first is loading: not the ad loading, so ignored.
        ads[1].loadAd()
        TestApp.idle(3)
        // a is reported once, as a fresh REQUEST at level 0, and allFailed stays 0 even though b
        // failed.
        assertEquals(listOf(0 to REQUEST), got)
        assertEquals(0, allFailed)

        loader.pause()
        loader.resume()
        TestApp.idle()
        // Pausing and resuming neither reloads the ad nor reports it a second time.
        assertEquals(listOf(0 to REQUEST), got)

        loader.reset()
        loader.fetch()
        TestApp.idle()
        // After reset, the ad a loaded earlier is found again, now reported as LOOP_CACHE.
        assertEquals(listOf(0 to REQUEST, 0 to LOOP_CACHE), got)

        loader.destroy()
        loader.fetch()
        TestApp.idle(5)
        // After destroy, fetch reports nothing more, so the two earlier results remain the only
        // ones.
        assertEquals(2, got.size)
    }
}
