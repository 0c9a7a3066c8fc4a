/*
 * Drives the ad manager through pause, resume, a change of activity and destroy. It also checks
 * that a fullscreen ad holds back the other controllers while it shows. Both tests watch the
 * standard banner through banner() and its impression events through impressions(), both taken
 * from StandardBannerTest.
 */
package com.lormeren.smartads.adtype

import android.app.Activity
import android.view.View
import com.lormeren.smartads.R
import com.lormeren.smartads.TestApp
import com.lormeren.smartads.TestApp.Companion.attr
import com.lormeren.smartads.TestApp.Companion.config
import com.lormeren.smartads.TestApp.Companion.idle
import com.lormeren.smartads.TestApp.Companion.section
import com.lormeren.smartads.TestApp.Companion.tag
import com.lormeren.smartads.adtype.StandardBannerTest.Companion.banner
import com.lormeren.smartads.adtype.StandardBannerTest.Companion.impressions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    private var app: TestApp? = null

    @After
    fun tearDown() {
        app?.stop()
    }

    @Test
    fun pauseResumeActivityChangeAndDestroy() {
        val app = TestApp().also { app = it }
        app.manager.enableStandard()
        app.manager.pause()
        // Enabled while paused, the banner stays off screen until resume.
        idle(5)
        assertNull(banner(app.activity))
        app.manager.resume()
        idle(2)
        assertTrue(banner(app.activity)!!.isShown)
        app.manager.pause()
        // A 60 s pause brings no refresh. After resume, a second impression follows within 30 s.
        idle(60)
        assertEquals(1, impressions(app).size)
        app.manager.resume()
        idle(30)
        assertEquals(2, impressions(app).size)

        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Setting another activity moves the ad container to it and removes it from the first
        // activity.
        app.manager.activity = other
        idle()
        assertTrue(banner(other)!!.isShown)
        assertNull(app.activity.findViewById<View>(R.id.ad_container))

        val events = app.events.size
        app.manager.destroy()
        // Destroy clears the singleton and the container, and for the next 120 s no event at all
        // is recorded.
        idle()
        assertNull(AdTypeManager.instance)
        assertNull(other.findViewById<View>(R.id.ad_container))
        idle(120)
        assertEquals(events, app.events.size)
    }

    @Test
    fun otherControllersWaitWhileAFullscreenAdShows() {
        val app = TestApp(config(
                standard = section(listOf(tag("LORMEREN_TEST", "tag=b")), mapOf("standard" to 100), listOf(attr("banner_refresh_sec", 30))),
                interstitial = section(listOf(tag("LORMEREN_TEST", "tag=i&dismissCallbackProbability=0")), mapOf("end" to 100)),
                rewarded = section(listOf(tag("LORMEREN_TEST", "tag=r&loadDelay=10", "rewarded_interstitial")), mapOf("life" to 100))))
                .also { app = it }
        app.manager.enableStandard()
        idle(2)
        // The interstitial's test tag never sends its own close, so the presentation stays open
        // until the close is sent by hand below.
        assertTrue(app.manager.tryToShowInterstitial("end", "trigger"))
        idle()
        assertEquals(1, app.named("SmartAdsEvent_OnAdPresentation").size)
        // While the interstitial is open, the banner gets no refresh past its 30 s period. The
        // rewarded ad, with a 10 s load, is still reported unavailable after more than 60 s.
        idle(60)
        assertEquals(1, impressions(app).size)
        assertFalse(app.manager.checkRewardedAvailable(false))

        // The interstitial never closes by itself here: its close arrives as the network would send it.
        val presenter = app.manager.interstitialController!!.presenter
        presenter.onNetworkAdClosed(presenter.presentedAd!!)
        idle()
        assertEquals(1, app.named("SmartAdsEvent_OnAdPresentationFinished").size)
        // Once the presentation finishes, rewarded becomes available and the banner refreshes
        // within its 30 s period.
        assertTrue(app.manager.checkRewardedAvailable(false))
        idle(30)
        assertEquals(2, impressions(app).size)
    }
}
