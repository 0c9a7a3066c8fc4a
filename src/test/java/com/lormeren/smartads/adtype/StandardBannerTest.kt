/*
 * Checks the standard banner controller with preloading on and off (preload_standard "1" or "0").
 * The tests cover showing, placement, refresh, click reporting, failing levels and re-enabling.
 * start() builds a standard-only config from test-network tags with a 30 s refresh unless another
 * is given, and keeps the app for tearDown. The companion helpers find the shown banner view and
 * the standard impression events, and LifecycleTest uses them too.
 */
package com.lormeren.smartads.adtype

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.lormeren.smartads.R
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.SmartStandardPosition.OffsetUnit
import com.lormeren.smartads.TestApp
import com.lormeren.smartads.TestApp.Companion.attr
import com.lormeren.smartads.TestApp.Companion.config
import com.lormeren.smartads.TestApp.Companion.idle
import com.lormeren.smartads.TestApp.Companion.section
import com.lormeren.smartads.TestApp.Companion.tag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class StandardBannerTest {
    private var app: TestApp? = null

    @After
    fun tearDown() {
        app?.stop()
    }

    /**
     * Every tag goes to the test network, and preload is passed as a boolean attribute.
     */
    private fun start(preload: String, vararg tags: String, refresh: Int = 30) = TestApp(config(standard = section(
            tags.map { tag("LORMEREN_TEST", it) }, mapOf("standard" to 100),
            listOf(attr("banner_refresh_sec", refresh), attr("preload_standard", preload, "BOOLEAN_VALUE")))))
            .also { app = it }

    @Test
    fun cachedControllerShowsRefreshesAndReportsTheBanner() = showsRefreshesAndReports("1")

    @Test
    fun noCacheControllerShowsRefreshesAndReportsTheBanner() = showsRefreshesAndReports("0")

    /** The cached controller swaps in its preloaded banner when the time is up; the other loads one then. */
    private fun showsRefreshesAndReports(preload: String) {
        val app = start(preload, "tag=b&loadDelay=5")
        app.manager.setStandardPositionConstraint(SmartStandardPosition.TOP_LEFT)
        app.manager.setStandardOffset(12, OffsetUnit.PX)
        app.manager.enableStandard()
        // The 5 s load ends within these 6 s, so the first banner shows its tag's text and one
        // impression is recorded.
        idle(6)
        val first = banner(app.activity)!!
        assertEquals("b", first.text)
        assertTrue(first.isShown)
        val params = (first.parent as ViewGroup).layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.TOP or Gravity.LEFT, params.gravity)
        // TOP_LEFT becomes Gravity.TOP or LEFT on the banner's parent, and a 12 px offset becomes
        // a 12 px left margin.
        assertEquals(12, params.leftMargin)
        assertEquals(1, impressions(app).size)
        assertEquals("b", impressions(app)[0]["ad_unit"])

        // Trace: the first impression comes near 5 s and the refresh falls due 30 s later, near 35
        // s. The cached controller swaps in its preloaded banner then, giving 2 impressions by 36
        // s. The other controller only starts its 5 s load at 35 s, giving 1 impression at 36 s
        // and 2 by 41 s.
        idle(30)
        assertEquals(if (preload == "1") 2 else 1, impressions(app).size)
        idle(5)
        assertEquals(2, impressions(app).size)
        val second = banner(app.activity)!!
        assertNotSame(first, second)
        // The new banner is a different view, and the old one is no longer shown.
        assertFalse(first.isShown)

        second.performClick()
        // The click is reported once, with ad_format "standard".
        assertEquals(listOf("standard"), app.named("AdvertisingEvent_Click").map { it["ad_format"] })
        app.manager.disableStandard()
        assertFalse(second.isShown)
    }

    @Test
    fun failedLevelsNeverShowAndOnlyAnEnabledBannerIsPresented() {
        val app = start("1", "tag=bad&loadSuccessProbability=0", "tag=good")
        // Level "bad" always fails. Even so, nothing shows while the banner is not enabled.
        idle(5)
        assertNull(banner(app.activity))
        assertEquals(0, impressions(app).size)
        app.manager.enableStandard()
        idle()
        // The banner is shown right after enabling with no further wait, because the preloaded
        // "good" level is already ready.
        val shown = banner(app.activity)!!
        assertEquals("good", shown.text)
        assertEquals(1, impressions(app).size)
        // Taken off and put back, the same banner is not a new impression, and its refresh time stood still.
        app.manager.disableStandard()
        idle(60)
        app.manager.enableStandard()
        assertSame(shown, banner(app.activity))
        assertTrue(shown.isShown)
        assertEquals(1, impressions(app).size)
        // Counted from re-enabling, the 30 s refresh falls within these 31 s and brings the second
        // impression.
        idle(31)
        assertEquals(2, impressions(app).size)
    }

    @Test
    fun cachedControllerShowsALatePreloadAsSoonAsItArrives() {
        val app = start("1", "tag=slow&loadDelay=15", refresh = 10)
        app.manager.enableStandard()
        // With 15 s loads and a 10 s refresh, the first banner shows at 15 s and the refresh falls
        // due at 25 s. There is still one impression at 26 s, and the second appears by 31 s, once
        // the slower load has arrived.
        idle(16)
        assertEquals(1, impressions(app).size)
        idle(10)
        assertEquals(1, impressions(app).size)
        idle(5)
        assertEquals(2, impressions(app).size)
        assertTrue(banner(app.activity)!!.isShown)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun positionAndDpOffsetMoveABannerAlreadyShown() {
        val app = start("1", "tag=b")
        app.manager.enableStandard()
        idle(2)
        // Changing position and offset after the banner is shown updates the layout params of the
        // banner already attached.
        app.manager.setStandardPositionConstraint(SmartStandardPosition.BOTTOM_RIGHT)
        app.manager.setStandardOffset(10, OffsetUnit.DP)
        val params = (banner(app.activity)!!.parent as ViewGroup).layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.BOTTOM or Gravity.RIGHT, params.gravity)
        assertEquals(20, params.leftMargin)
    }

    companion object {
        /** The test network's banner, inside the ad's view, inside the container. */
        fun banner(activity: Activity): TextView? =
                (activity.findViewById<ViewGroup>(R.id.ad_container)?.getChildAt(0) as? ViewGroup)?.getChildAt(0) as? TextView

        /**
         * Keeps only impressions whose ad_format is "standard", so impressions of other formats in
         * the same app are ignored.
         */
        fun impressions(app: TestApp) = app.named("AdvertisingEvent_Impression").filter { it["ad_format"] == "standard" }
    }
}
