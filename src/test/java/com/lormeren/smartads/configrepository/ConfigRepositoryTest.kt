/*
 * Tests how the ad configuration is obtained and turned into the ad model, under Robolectric. The
 * first two tests start a TestApp with a served body, then restart AdTypeManager with the config
 * server unreachable, to see which source wins: the served config, the copy saved in default
 * shared preferences, or the bundled file. The last two tests send JSON straight through
 * GsonHelper and AdModelMapper to check how tags, placements, request limits, attributes and
 * satisfaction policies are mapped. tearDown stops any running app, destroys the AdTypeManager
 * singleton and clears the server property, so each test starts fresh.
 */
package com.lormeren.smartads.configrepository

import android.app.Activity
import android.preference.PreferenceManager
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.http.UrlLoader
import com.lormeren.smartads.TestApp
import com.lormeren.smartads.TestApp.Companion.attr
import com.lormeren.smartads.TestApp.Companion.config
import com.lormeren.smartads.TestApp.Companion.section
import com.lormeren.smartads.TestApp.Companion.tag
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.AdTypeManagerListener
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.entity.AdModelMapper
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigRepositoryTest {
    /**
     * Held so tearDown can stop an app that a failed assertion left running; tests set it back to
     * null once they have stopped the app themselves.
     */
    private var app: TestApp? = null

    @After
    fun tearDown() {
        app?.stop()
        // Destroying the shared AdTypeManager keeps one test's manager out of the next test's
        // init.
        AdTypeManager.instance?.destroy()
        // Cleared so a later test does not inherit the unreachable address that
        // startWithServerDown sets.
        System.clearProperty(UrlLoader.SERVER_PROPERTY)
        TestApp.idle()
    }

    /** Starts as TestApp does with `initialize(false, …)`, but with the config server unreachable. */
    private fun startWithServerDown(): AdTypeManager {
        // Any manager from an earlier start is destroyed first, because init is called again
        // below.
        AdTypeManager.instance?.destroy()
        // Nothing answers on port 1 of the loopback address, so the config request fails and the
        // repository has to fall back.
        System.setProperty(UrlLoader.SERVER_PROPERTY, "http://127.0.0.1:1")
        val manager = AdTypeManager.init(Robolectric.buildActivity(Activity::class.java).setup().get(), EventDispatcher())
        var done = false
        manager.listener = object : AdTypeManagerListener {
            override fun onManagerInitialized() { done = true }
        }
        manager.initialize(false, false, false)
        // Initialization finishes asynchronously and reports through the listener, so this polls
        // for up to 10 seconds, idling the main looper between 10 ms sleeps.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < deadline) { TestApp.idle(); Thread.sleep(10) }
        // Fails the test if initialization did not finish before the deadline.
        assertTrue(done)
        return manager
    }

    /**
     * Maps raw JSON as the repository does after parsing, with no manager or server involved.
     */
    private fun map(json: String) = AdModelMapper.fromConfigDataToAdModel(GsonHelper.fromJson(json, ConfigData::class.java))

    @Test
    fun servedConfigIsUsedAndCachedThenCacheThenBundledFile() {
        // The served config has one ADMOB banner tag and a single placement, "home", shown with
        // probability 100.
        val served = TestApp(config(standard = section(listOf(tag("ADMOB", "banner")), mapOf("home" to 100)))).also { app = it }
        assertEquals(listOf("home"), served.manager.getStandardPlacements())
        assertEquals(7, served.manager.globalAttributesModel?.configVersion)
        // The served config stays saved in shared preferences after the stop, so the next start
        // can read it without the server.
        served.stop()
        app = null

        val cached = startWithServerDown()
        assertEquals(listOf("home"), cached.getStandardPlacements())
        assertEquals(7, cached.globalAttributesModel?.configVersion)

        // Clearing default shared preferences removes the saved copy, so only the bundled file is
        // left: placement "standard", version 1.
        PreferenceManager.getDefaultSharedPreferences(cached.activity.applicationContext).edit().clear().commit()
        val bundled = startWithServerDown()
        assertEquals(listOf("standard"), bundled.getStandardPlacements())
        assertEquals(1, bundled.globalAttributesModel?.configVersion)
    }

    @Test
    fun anEmptyOrMalformedServedBodyFallsBackLikeAFailure() {
        // An empty body and a body cut off mid-object must both be treated like a failed request.
        // The body is also the assertion message, so a failure names its case.
        for (body in listOf("", "{\"standard\": ")) {
            val started = TestApp(body).also { app = it }
            assertEquals(body, listOf("standard"), started.manager.getStandardPlacements())
            started.stop()
            app = null
        }
    }

    @Test
    fun tagsPlacementsAndRequestLimitsAreMapped() {
        // Request limits follow '&' in a tag value. "maxRequests=3&cooldown=60" gives ADMOB a
        // RequestCounterModel(3, 60), MOPUB's maxRequests without a cooldown gets no entry, and
        // the percent-encoded "50%25off" is decoded to "50%off".
        val tags = listOf(tag("ADMOB", "unit1&maxRequests=3&cooldown=60"), tag("MOPUB", "unit2&maxRequests=3"), tag("APPLOVIN", "zone"),
                tag("AUDIENCE_NETWORK", "50%25off"))
        // The replace marks the "off" placement inactive, so only "on", with probability 40, is
        // left after mapping.
        val fullscreen = section(tags, mapOf("on" to 40, "off" to 100))
                .replace("\"name\":\"off\",\"active\":true", "\"name\":\"off\",\"active\":false")
        // ConfigRepository prints every model it maps.
        val props = map(config(interstitial = fullscreen)).apply { print() }.interstitialProperties
        assertEquals(listOf("on"), props.placements)
        assertEquals(listOf(40), props.displayProbabilities)
        assertEquals(listOf("unit1", "unit2", "zone", "50%off"), props.tags)
        assertEquals(mapOf(NetworkModel.ADMOB to RequestCounterModel(3, 60)), props.networkRequestCounterConfigs)
    }

    @Test
    fun attributesAndSatisfactionPoliciesAreMapped() {
        // The assertion below records the mapping. The untyped 5 stays 5 and the untyped "x"
        // becomes null, TEXT keeps "a b", and each BOOLEAN_VALUE input gives the value shown
        // there.
        val standard = section(listOf(), attributes = listOf(attr("n", 5), attr("bad", "x"), attr("t", "a b", "TEXT"),
                attr("empty", "", "BOOLEAN_VALUE"), attr("one", 1, "BOOLEAN_VALUE"), attr("word", "true", "BOOLEAN_VALUE")))
        // A satisfactory_level of 0 in the interstitial waterfall gives the single "Best ad
        // loaded" policy.
        val best = map(config(standard = standard, interstitial = section(listOf(), waterfall = listOf(attr("satisfactory_level", 0)))))
        assertEquals(listOf("n" to 5, "bad" to null, "t" to "a b", "empty" to true, "one" to true, "word" to false),
                best.standardProperties.attributes.map { it.name to it.value })
        assertEquals(listOf("Best ad loaded"), best.interstitialProperties.satisfactionPolicies.map { it.description() })

        // A nonzero level together with must_show_adnetworks gives two policies in this order, and
        // the comma-separated networks become a list.
        val forced = map(config(interstitial = section(listOf(), waterfall = listOf(attr("satisfactory_level", 2),
                attr("must_show_adnetworks", "ADMOB,MOPUB", "TEXT")))))
        assertEquals(listOf("Satisfactory Ad loaded (level loaded is equal or better than 2)", "Ad network listed in: [ADMOB, MOPUB]"),
                forced.interstitialProperties.satisfactionPolicies.map { it.description() })
    }
}
