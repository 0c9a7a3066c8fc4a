/*
 * Checks request limits and request timeouts on the rewarded waterfall. Each test runs a TestApp
 * whose rewarded section lists test tags, one per waterfall level, and moves time forward with
 * idle. Tests count the availability events with isAdReady true to see when an ad became ready.
 */
package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.TestApp
import com.lormeren.smartads.TestApp.Companion.attr
import com.lormeren.smartads.TestApp.Companion.config
import com.lormeren.smartads.TestApp.Companion.idle
import com.lormeren.smartads.TestApp.Companion.section
import com.lormeren.smartads.TestApp.Companion.tag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestLimitsTest {
    private var app: TestApp? = null

    @After
    fun tearDown() {
        app?.stop()
    }

    /**
     * Every tag uses the LORMEREN_TEST network for rewarded_interstitial. Its value carries
     * options such as loadSuccessProbability, maxRequests, skipLoad and expirationTime.
     */
    private fun rt(value: String) = tag("LORMEREN_TEST", value, "rewarded_interstitial")

    /**
     * Placement p always displays (probability 100). request_timeout, 20 unless given, is a
     * section attribute, and retry_delay 5 goes in the waterfall.
     */
    private fun rewarded(vararg tags: String, timeout: Int = 20) = TestApp(config(rewarded = section(
            tags.map { rt(it) }, mapOf("p" to 100), listOf(attr("request_timeout", timeout)), listOf(attr("retry_delay", 5)))))
            .also { app = it }

    /**
     * Counts every readiness event, so repeated ready reports add up.
     */
    private fun TestApp.ready() = named("SmartAdsEvent_RewardedVideoAvailability").count { it["isAdReady"] == true }

    @Test
    fun requestsStopAtMaxRequestsUntilTheCooldownEndsAndAnImpressionClearsTheCount() {
        // Level a never loads and may be requested twice before a 60 s cooldown. Level b loads and
        // expires 3 s later.
        val app = rewarded("tag=a&loadSuccessProbability=0&maxRequests=2&cooldown=60", "tag=b&expirationTime=3")
        idle(3)
        assertEquals(1, app.ready())
        // Two requests made; the impression clears the count, so both levels are requested again.
        app.manager.tryToShowRewarded("p", "t", "c")
        idle(4)
        assertEquals(2, app.ready())
        // b expired; the reload is refused at both levels until the cooldown (armed at 4 s) ends.
        idle(3)
        assertFalse(app.manager.checkRewardedAvailable(true))
        // Time is now 62 s, and the cooldown armed at 4 s runs until 64 s, so there is no new
        // readiness yet. By 70 s there is.
        idle(52)
        assertEquals(2, app.ready())
        idle(8)
        assertEquals(3, app.ready())
    }

    @Test
    fun aSilentAdFailsAfterTheRequestTimeoutAndTheWaterfallMovesOn() {
        // Level s never answers, so only the 5 s timeout moves the waterfall on to b.
        val app = rewarded("tag=s&skipLoad=1", "tag=b", timeout = 5)
        idle(4)
        // At 4 s the timeout has not fired yet. By 7 s it has, and b is ready.
        assertEquals(0, app.named("AdvertisingEvent_RequestTimeout").size)
        idle(3)
        assertEquals(1, app.ready())
        // The event reaches the dispatcher the app gave AdTypeManager.init.
        val timeout = app.named("AdvertisingEvent_RequestTimeout").single()
        // The event carries the timeout, the level that timed out (1, the first) and the
        // connection state.
        assertEquals(listOf(5, 1, "online"), listOf("timeout_param", "ad_waterfall_level", "connection_status").map { timeout[it] })
    }
}
