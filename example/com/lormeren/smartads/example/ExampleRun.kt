/*
 * A Robolectric run that exercises SmartAds in two ways. app() starts ExampleActivity, optionally
 * behind a local ConfigServer. It then advances the main looper's clock to let loading happen,
 * prints the banner container's children, and taps both buttons. hosts() creates each listed
 * custom event by class name and offers it first to AdMobHost, then to MoPubHost. It resets their
 * counters before each event and tears everything down after it. Two system properties choose
 * which parts run.
 */
package com.lormeren.smartads.example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.http.UrlLoader
import com.lormeren.configserver.ConfigServer
import com.lormeren.smartads.R
import com.lormeren.smartads.adtype.AdTypeManager
import com.mopub.mobileads.MoPubHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Runs the example under Robolectric (`mvn -B test -Pexample`): the app on the bundled config, then
 * the AdMob and MoPub hosts on a few custom events. `-Dexample.config=<file>` runs the app alone on
 * that config, served by the config server stand-in; `-Dexample.customEvent=<class>
 * -Dexample.serverParameter=<parameter>` runs the hosts alone on that custom event.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    /**
     * Both are null unless given with -D; their combination decides what example() runs.
     */
    private val config: String? = System.getProperty("example.config")
    private val customEvent: String? = System.getProperty("example.customEvent")

    /**
     * Advances the paused main looper's clock by the given seconds and runs every task due by
     * then; run(0) runs only tasks already due.
     */
    private fun run(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun example() {
        // With neither property set, both parts run. With only example.config, only the app runs.
        // With example.customEvent set, only the hosts run, whatever the config.
        if (customEvent == null) app()
        if (customEvent != null || config == null) hosts()
    }

    private fun app() {
        // The server is started on the file's text, and its baseUrl goes into the UrlLoader
        // property so that the manager fetches its config from it.
        val server = config?.let { ConfigServer(0, File(it).readText()).apply { start() } }
        server?.let { System.setProperty(UrlLoader.SERVER_PROPERTY, it.baseUrl) }
        println("== SmartAds in an app, on ${config?.let { "$it (config server ${server!!.baseUrl})" } ?: "the bundled config"}")
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
                .putExtra(ExampleActivity.FORCE_LOCAL_CONFIG, server == null)
        val controller = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup()
        val activity = controller.get()
        // A served config arrives from a background thread.
        val deadline = System.currentTimeMillis() + 10_000
        // Waits at most 10 s of wall-clock time. Each pass runs the tasks already due, then sleeps
        // 10 ms so the background thread can post its result.
        while (!activity.initialized && System.currentTimeMillis() < deadline) {
            run(0)
            Thread.sleep(10)
        }
        // Gives the banner ten seconds of looper time to load whether or not initialization
        // finished in time.
        run(10)
        val container = activity.findViewById<ViewGroup?>(R.id.ad_container)
        // The container may be absent, which prints "none" instead of failing.
        println("  banner views inside R.id.ad_container: ${container?.let { c -> (0 until c.childCount).map { c.getChildAt(it).javaClass.name } } ?: "none (no container)"}")
        println("-- tap Interstitial")
        activity.interstitialButton.performClick()
        run(10)
        println("-- tap Rewarded")
        activity.rewardedButton.performClick()
        run(10)
        // Drives the activity through pause, stop and destroy, so that the manager's pause and
        // destroy run before the server and its property go away.
        controller.pause().stop().destroy()
        server?.stop()
        // Clearing the property keeps later code from reaching the stopped server.
        System.clearProperty(UrlLoader.SERVER_PROPERTY)
    }

    private fun hosts() {
        // A single custom event given by property uses example.serverParameter, or an empty string
        // when that is absent; otherwise the fixed list of class and parameter pairs runs.
        val events = customEvent?.let { listOf(it to (System.getProperty("example.serverParameter") ?: "")) } ?: listOf(
                "com.lormeren.smartads.mediation.admob.AdMobMoPubStandardCustomEvent" to "mopub-banner",
                "com.lormeren.smartads.mediation.admob.AdMobAppLovinStandardCustomEvent" to "zone=applovin-zone",
                "com.lormeren.smartads.mediation.admob.AdMobAdxInterstitialCustomEvent" to "adx-interstitial",
                "com.lormeren.smartads.mediation.admob.AdMobMoPubInterstitialCustomEvent" to "",
                "com.lormeren.smartads.mediation.mopub.MoPubAdMobStandardCustomEvent" to """{"adUnitID":"admob-banner"}""",
                "com.lormeren.smartads.mediation.mopub.MoPubAdMobInterstitialCustomEvent" to """{"adUnitID":"admob-interstitial"}""",
                "com.lormeren.smartads.mediation.mopub.MoPubUnityAdsRewardedVideoCustomEvent" to "gameId=1234&placementId=rewardedVideo")
        for ((name, parameter) in events) {
            // A fresh activity per event keeps views and state from one event out of the next.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // The custom events run inside an app that has started SmartAds (they read its activity).
            AdTypeManager.init(activity, EventDispatcher.getInstance())
            println("== $name, server parameter '$parameter'")
            // Zeroed per event, so the later zero check counts only this event's callbacks.
            AdMobHost.callbacks = 0
            MoPubHost.callbacks = 0
            @Suppress("DEPRECATION")
            val event = Class.forName(name).newInstance()
            // The || short-circuits: MoPubHost is tried only when AdMobHost found no AdMob custom
            // event.
            val requested = AdMobHost.request(activity, event, parameter) ||
                    MoPubHost.load(activity, event, MoPubHost.serverExtras(parameter))
            if (!requested) println("  not an AdMob or MoPub custom event")
            run(10)
            if (requested && AdMobHost.callbacks + MoPubHost.callbacks == 0) println("  (no callback)")
            // Both cleanups are called on every event; each ignores objects that are not its kind.
            AdMobHost.destroy(event)
            MoPubHost.invalidate(event)
            // Destroys the manager that was started for this event, so the next event starts its
            // own.
            AdTypeManager.instance?.destroy()
        }
    }
}
