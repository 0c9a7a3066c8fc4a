/*
 * Checks rewarded presentation through MoPub rewarded videos and test-network rewarded
 * interstitials: the event sequence, reward decisions, availability and misses. names lists the
 * tracked events in order. seen() returns the tracked events recorded so far, in order, and then
 * clears the app's event list, so each call covers only what came after the previous one. start()
 * builds a rewarded-only config with the placement "life".
 */
package com.lormeren.smartads.adtype.fullscreen

import com.lormeren.smartads.TestApp
import com.lormeren.smartads.TestApp.Companion.config
import com.lormeren.smartads.TestApp.Companion.section
import com.lormeren.smartads.TestApp.Companion.tag
import com.lormeren.smartads.adtype.fullscreen.rewarded.network.mopub.MoPubRewardedVideoRouter
import com.lormeren.smartads.mediation.mopub.MoPubUnityAdsRewardedVideoCustomEvent
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoManager
import com.mopub.mobileads.MoPubRewardedVideos
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedTest {
    private var app: TestApp? = null
    /**
     * Passed as the custom event class when the MoPub callbacks below are sent by hand.
     */
    private val customEvent = MoPubUnityAdsRewardedVideoCustomEvent::class.java
    private val finished = "SmartAdsEvent_OnAdPresentationFinished"
    private val names = listOf("SmartAdsEvent_OnAdPresentation", "AdvertisingEvent_RewardedVideoStart",
            "AdvertisingEvent_RewardedVideoClick", "AdvertisingEvent_RewardedVideoEnd",
            "AdvertisingEvent_RewardedVideoQuit", "AdvertisingEvent_ImpressionMiss", finished)

    @Before
    fun setUp() {
        // Other tests may have given MoPub another rewarded listener; SmartAds' router is the app's.
        MoPubRewardedVideos.setRewardedVideoListener(MoPubRewardedVideoRouter)
    }

    @After
    fun tearDown() {
        app?.stop()
    }

    private fun start(vararg tags: String) =
            TestApp(config(rewarded = section(tags.toList(), mapOf("life" to 100)))).also { app = it }

    private fun TestApp.seen() = events.map { it.first }.filter { it in names }.also { events.clear() }

    @Test
    fun showsALoadedRewardedVideoAndRewards() {
        val app = start(tag("MOPUB", "video", "rewarded_video"))
        // The MOPUB video is ready as the app starts, reported by a single availability event.
        assertEquals(true, app.named("SmartAdsEvent_RewardedVideoAvailability").single()["isAdReady"])
        assertTrue(app.manager.checkRewardedAvailable(false))
        app.manager.tryToShowRewarded("life", "trigger", "button")
        TestApp.idle()
        // Showing sends availability false, then true again once the next video is ready.
        assertEquals(listOf(false, true), app.named("SmartAdsEvent_RewardedVideoAvailability").drop(1).map { it["isAdReady"] })
        assertEquals("button", app.named("AdvertisingEvent_RewardedVideoStart").single()["ad_click_source"])
        val end = app.named(finished).single()
        assertEquals(listOf("life", "rewarded", true, true, "trigger"), listOf(end["adPlacement"], end["adFormat"],
                end["presentationSuccess"], end["shouldReward"], end["triggerName"]))
        // A completed video gives presentation, start, end and finish, with no click, quit or
        // miss.
        assertEquals(names.filter { it !in setOf("AdvertisingEvent_RewardedVideoClick",
                "AdvertisingEvent_RewardedVideoQuit", "AdvertisingEvent_ImpressionMiss") }, app.seen())

        // MoPub keeps the reloaded video after destroy: the next manager's ad finds it cached and must still hear it play.
        app.stop()
        val again = start(tag("MOPUB", "video", "rewarded_video"))
        again.manager.tryToShowRewarded("life", "trigger", "button")
        TestApp.idle()
        assertEquals(true, again.named(finished).single()["shouldReward"])
    }

    @Test
    fun aQuitOrAPlaybackErrorEndsWithoutRewardAndAMissWhenNoneIsReady() {
        val app = start(tag("MOPUB", "quit", "rewarded_video"))
        app.manager.tryToShowRewarded("life", "trigger", "button")
        // What a mediated network reports through MoPub: started, clicked, closed before completion.
        MoPubRewardedVideoManager.onRewardedVideoStarted(customEvent, "quit")
        MoPubRewardedVideoManager.onRewardedVideoClicked(customEvent, "quit")
        MoPubRewardedVideoManager.onRewardedVideoClosed(customEvent, "quit")
        // The finish event is already recorded right after the close callback, before any idling.
        assertEquals(false, app.named(finished).single()["shouldReward"])
        TestApp.idle()
        // The expected order is presentation, start, click, quit, finish.
        assertEquals(names.filter { it != "AdvertisingEvent_RewardedVideoEnd" && it != "AdvertisingEvent_ImpressionMiss" },
                app.seen())

        // The "quit" video is available again for the second show.
        assertTrue(app.manager.checkRewardedAvailable(false))
        app.manager.tryToShowRewarded("life", "trigger", "button")
        MoPubRewardedVideoManager.onRewardedVideoStarted(customEvent, "quit")
        MoPubRewardedVideoManager.onRewardedVideoPlaybackError(customEvent, "quit", MoPubErrorCode.VIDEO_PLAYBACK_ERROR)
        val failed = app.named(finished).single()
        // A playback error after start ends the presentation as a failure, without reward.
        assertEquals(listOf(false, false), listOf(failed["presentationSuccess"], failed["shouldReward"]))
        // The failed show also records a miss naming the "quit" ad unit.
        assertEquals("quit", app.named("AdvertisingEvent_ImpressionMiss").single()["ad_unit"])

        assertFalse(app.manager.checkRewardedAvailable(false))
        app.manager.tryToShowRewarded("life", "trigger", "button")
        // With nothing ready, the miss carries no ad_unit.
        assertNull(app.named("AdvertisingEvent_ImpressionMiss").last()["ad_unit"])
        TestApp.idle()
    }

    @Test
    fun aRewardedInterstitialRewardsOnlyWhenItOpened() {
        // Each pair gives a test tag and whether it should reward. With
        // presentationCallbackShouldBeFired=false the ad does not report its opening.
        for ((value, rewarded) in listOf("tag=ri" to true, "tag=ri&presentationCallbackShouldBeFired=false" to false)) {
            val app = start(tag("LORMEREN_TEST", value, "rewarded_interstitial"))
            // One second of idling lets the test ad load before the show.
            TestApp.idle(1)
            app.manager.tryToShowRewarded("life", "trigger", "button")
            TestApp.idle()
            assertEquals(rewarded, app.named(finished).single()["shouldReward"])
            val outcome = if (rewarded) "AdvertisingEvent_RewardedVideoEnd" else "AdvertisingEvent_RewardedVideoQuit"
            assertEquals("rewarded_interstitial", app.named(outcome).single()["ad_format"])
            // Without the opening there is no start event, and the outcome is a quit instead of an
            // end, both tagged rewarded_interstitial.
            assertEquals(rewarded, app.named("AdvertisingEvent_RewardedVideoStart").isNotEmpty())
            app.stop()
            // Each pass stops its app and clears the field, so tearDown does not stop it twice.
            this.app = null
        }
    }
}
