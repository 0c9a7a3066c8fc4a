/*
 * Checks interstitial presentation: showing and missing, the placement rules, the waterfall's
 * choice to keep an ad or retry, and an expired ad. start() builds an interstitial-only config
 * whose waterfall defaults to a 30 s retry_delay. show() calls tryToShowInterstitial with a fixed
 * trigger name.
 */
package com.lormeren.smartads.adtype.fullscreen

import com.lormeren.smartads.TestApp
import com.lormeren.smartads.TestApp.Companion.attr
import com.lormeren.smartads.TestApp.Companion.config
import com.lormeren.smartads.TestApp.Companion.section
import com.lormeren.smartads.TestApp.Companion.tag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    private var app: TestApp? = null

    @After
    fun tearDown() {
        app?.stop()
    }

    private fun start(tags: List<String>, placements: Map<String, Int> = mapOf("end" to 100),
                      attributes: List<String> = listOf(), waterfall: List<String> = listOf(attr("retry_delay", 30))) =
            TestApp(config(interstitial = section(tags, placements, attributes, waterfall))).also { app = it }

    private fun TestApp.show(placement: String) = manager.tryToShowInterstitial(placement, "trigger")

    @Test
    fun showsALoadedAdThenMissesUntilTheNextLoads() {
        // The ADMOB ad is ready as soon as the app starts, so the first show succeeds. The second
        // show, with no other ad loaded, is a miss.
        val app = start(listOf(tag("ADMOB", "interstitial")))
        assertTrue(app.show("end"))
        assertFalse(app.show("end"))
        TestApp.idle()
        val names = listOf("AdvertisingEvent_ImpressionMiss", "SmartAdsEvent_OnAdPresentation",
                "AdvertisingEvent_Impression", "SmartAdsEvent_OnAdPresentationFinished")
        // The miss from the second call is recorded ahead of the presentation, impression and
        // finish events of the first.
        assertEquals(names, app.events.map { it.first }.filter { it in names })
        val finished = app.named("SmartAdsEvent_OnAdPresentationFinished").single()
        assertEquals(listOf("end", "interstitial", true, "trigger"),
                listOf(finished["adPlacement"], finished["adFormat"], finished["presentationSuccess"], finished["triggerName"]))
        // After idling, a new ad has loaded and can be shown again.
        assertTrue(app.show("end"))
    }

    @Test
    fun presentsOnlyAfterEventsBeforePresentationCooldownAndProbability() {
        val app = start(listOf(tag("ADMOB", "interstitial")), mapOf("end" to 100, "never" to 0),
                listOf(attr("events_before_presentation", 1), attr("cooldown_between_presentations", 30)))
        // events_before_presentation 1 refuses the first call, and the 30 s cooldown refuses the
        // two calls after the shown ad. Probability 0 refuses "never" even once the cooldown has
        // passed.
        assertFalse(app.show("end"))
        assertTrue(app.show("end"))
        TestApp.idle()
        assertFalse(app.show("end"))
        assertFalse(app.show("end"))
        TestApp.idle(30)
        assertFalse(app.show("never"))
        assertTrue(app.show("end"))
        // Refusals by these rules are not counted as impression misses.
        assertEquals(0, app.named("AdvertisingEvent_ImpressionMiss").size)
    }

    @Test
    fun keepsAnAdThatMeetsNoPolicyAndRetriesAfterRetryDelayWithAd() {
        // Level 0 never answers and times out; level 1 fills, which meets BestAdPolicy only through must_show_adnetworks.
        for ((mustShow, expectedTimeouts) in listOf("" to 2, "ADMOB" to 1)) {
            val app = start(listOf(tag("LORMEREN_TEST", "tag=silent&skipLoad=1"), tag("ADMOB", "interstitial")),
                    attributes = listOf(attr("request_timeout", 5)),
                    waterfall = listOf(attr("retry_delay", 30), attr("retry_delay_with_ad", 10),
                            attr("satisfactory_level", 0), attr("must_show_adnetworks", mustShow, "TEXT")))
            // Level 0 times out once, after its 5 s request_timeout.
            TestApp.idle(5)
            assertEquals(1, app.named("AdvertisingEvent_RequestTimeout").size)
            // A pause across retry_delay_with_ad starts no load until resume.
            app.manager.pause()
            TestApp.idle(15)
            assertEquals(1, app.named("AdvertisingEvent_RequestTimeout").size)
            app.manager.resume()
            TestApp.idle(15)
            // The expected count traces to 2 timeouts with an empty must_show_adnetworks, where
            // the retry after resume asks level 0 again. With "ADMOB" listed no retry is made, so
            // the count stays at 1.
            assertEquals(expectedTimeouts, app.named("AdvertisingEvent_RequestTimeout").size)
            assertTrue(app.show("end"))
            TestApp.idle()
            // ad_waterfall_level counts from 1, so the ADMOB tag at index 1 is reported as level
            // 2.
            assertEquals(2, app.named("AdvertisingEvent_Impression").single()["ad_waterfall_level"])
            // Each pass stops its own app and clears the field, so tearDown does not stop it a
            // second time.
            app.stop()
            this.app = null
        }
    }

    @Test
    fun anAdThatExpiredBeforeItsShowEndsThePresentationAsFailed() {
        val app = start(listOf(tag("AUDIENCE_NETWORK", "fan")))
        // An hour of idling, after which the loaded AUDIENCE_NETWORK ad no longer presents
        // successfully.
        TestApp.idle(3600)
        // tryToShowInterstitial still returns true, and the failure shows only in the finish
        // event.
        assertTrue(app.show("end"))
        TestApp.idle()
        assertEquals(false, app.named("SmartAdsEvent_OnAdPresentationFinished").single()["presentationSuccess"])
        // A later show succeeds again.
        assertTrue(app.show("end"))
    }
}
