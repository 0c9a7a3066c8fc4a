package com.lormeren.smartads

import android.app.Activity
import android.os.Looper
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.AdTypeManagerListener
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun startsFromBundledConfig() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        val dispatcher = EventDispatcher()
        dispatcher.addEventListener { name, params -> events.add("$name $params") }
        val manager = AdTypeManager.init(activity, dispatcher)
        var initialized = false
        manager.listener = object : AdTypeManagerListener {
            override fun onManagerInitialized() { initialized = true }
        }
        manager.initialize(true, false, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(initialized)
        assertNotNull(manager.standardController)
        assertNotNull(manager.interstitialController)
        assertNotNull(manager.rewardedController)
        manager.enableStandard()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        println(events.joinToString("\n"))
        println("interstitial: " + manager.tryToShowInterstitial("level_end", "t"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        manager.tryToShowRewarded("extra_life", "t", "button")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        println(events.joinToString("\n"))
    }
}
