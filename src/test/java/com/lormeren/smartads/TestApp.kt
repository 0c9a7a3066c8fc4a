package com.lormeren.smartads

import android.app.Activity
import android.os.Looper
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.http.UrlLoader
import com.lormeren.configserver.ConfigServer
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.AdTypeManagerListener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts SmartAds the way an app does, on a config of the test's own (served by the config server
 * stand-in) or on the bundled file, and records every event the app receives.
 */
class TestApp(
        config: String? = null,
        needsGdpr: Boolean = false,
        hasGdpr: Boolean = false,
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
) {
    val events = mutableListOf<Pair<String, Map<String, Any>>>()
    private val eventListener = EventDispatcher.EventListener { name, params -> events.add(name to params) }
    val manager: AdTypeManager = AdTypeManager.init(activity, EventDispatcher.getInstance().apply { addEventListener(eventListener) })
    var initialized = false
        private set
    private val server = config?.let { ConfigServer(0, it).apply { start() } }

    init {
        server?.let { System.setProperty(UrlLoader.SERVER_PROPERTY, it.baseUrl) }
        manager.listener = object : AdTypeManagerListener {
            override fun onManagerInitialized() {
                initialized = true
            }
        }
        manager.initialize(config == null, needsGdpr, hasGdpr)
        // The remote config arrives from a background thread, so the main looper is turned until it does.
        val deadline = System.currentTimeMillis() + 10_000
        while (!initialized && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
        idle()
    }

    fun named(name: String) = events.filter { it.first == name }.map { it.second }

    fun stop() {
        AdTypeManager.instance?.destroy()
        EventDispatcher.getInstance().removeEventListener(eventListener)
        server?.stop()
        System.clearProperty(UrlLoader.SERVER_PROPERTY)
        idle()
    }

    companion object {
        /** Runs the main looper, and the simulated clock forward by the given seconds. */
        fun idle(seconds: Long = 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        }

        fun attr(name: String, value: Any, type: String = "NUMERIC") =
                """{"id":1,"name":"$name","value":"$value","required":false,"description":"","possibleValues":"","validatorType":"$type"}"""

        fun tag(network: String, value: String, bannerType: String? = null) =
                """{"network":"$network","value":"$value","bannerType":${bannerType?.let { "\"$it\"" } ?: "null"}}"""

        fun section(tags: List<String>, placements: Map<String, Int> = mapOf(), attributes: List<String> = listOf(),
                    waterfall: List<String> = listOf(attr("retry_delay", 30))) = """{
            "waterfall":{"attributes":[${waterfall.joinToString(",")}],"id":1,"name":"waterfall"},
            "placements":[${placements.entries.joinToString(",") { (name, probability) ->
            """{"name":"$name","active":true,"description":"","attributes":[${attr("probability", probability)}]}""" }}],
            "globalTagList":[${tags.joinToString(",")}],
            "attributes":[${attributes.joinToString(",")}]}"""

        /** A whole config; a format left out gets an empty section, which builds no controller. */
        fun config(standard: String = section(listOf()), interstitial: String = section(listOf()),
                   rewarded: String = section(listOf())) = """{
            "country":{"name":"default"},"applicationName":"test","configurationVersion":7,"environment":"PRODUCTION",
            "standard":$standard,"nativeAds":${section(listOf())},"fullscreen":$interstitial,"rewardedVideo":$rewarded}"""
    }
}
