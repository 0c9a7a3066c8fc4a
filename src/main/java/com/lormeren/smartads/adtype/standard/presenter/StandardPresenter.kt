package com.lormeren.smartads.adtype.standard.presenter

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lormeren.smartads.R
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard.ExhibitionState
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.StandardNetworkAd
import kotlin.math.roundToInt

/**
 * Shows the standard banner over the activity's content, in a container with the id
 * `ad_container`, at the position and offset asked. Each banner stays for
 * bannerRefreshIntervalInSec seconds of visible time; then the listener is told, and the
 * controller hands over the next one.
 *
 * Nothing is shown until enable() is called. Without an activity the ad is only held.
 */
open class StandardPresenter(
    activity: Activity?,
    bannerRefreshIntervalInSec: Int,
    private val listener: StandardPresenterListener
) : NetworkAdViewerListener {

    interface StandardPresenterListener {
        fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String)
        fun onAdLeaveApplication(networkAd: StandardNetworkAd, placement: String)
        fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String)
        fun onAdPresentationTimeFinish()
        fun onAdPresentationClick(networkAd: StandardNetworkAd, placement: String)
    }

    var activity: Activity? = activity
        private set

    private val logger: SmartAdsLogger = DefaultLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue)

    /**
     * No constructor gives the presenter a placement, so every banner is reported under the
     * format's own name.
     */
    private val placement: String = AdTypeModel.STANDARD.eventValue

    private var position: SmartStandardPosition = SmartStandardPosition.BOTTOM_CENTER
    private var offset: Int = 0
    private var offsetUnit: SmartStandardPosition.OffsetUnit = SmartStandardPosition.OffsetUnit.PX

    private var isEnabled = false
    private var isPaused = false

    private var exhibition: OnExhibitionStandard? = null
    private var container: FrameLayout? = null

    private val refreshTimer = StateConsciousTimer(bannerRefreshIntervalInSec * 1000L)

    init {
        refreshTimer.listener = object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() = onPresentationTimeFinished()
        }
    }

    open fun enable() {
        if (isEnabled) return
        logger.debug("Enabling standard")
        isEnabled = true
        present()
    }

    /**
     * The banner leaves the screen and its refresh time stops counting; enable() puts the same
     * banner back.
     */
    open fun disable() {
        isEnabled = false
        refreshTimer.pause()
        removeBannerView()
    }

    open fun setPosition(position: SmartStandardPosition) {
        this.position = position
        updateBannerLayout()
    }

    open fun setOffset(offset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        this.offset = offset
        this.offsetUnit = offsetUnit
        updateBannerLayout()
    }

    /**
     * The container, with the banner in it, moves to the new activity.
     */
    open fun setActivity(activity: Activity) {
        this.activity = activity
        container?.let { attachContainer(activity) }
        if (isEnabled) present()
    }

    /**
     * A newer ad replaces the one held, on screen or not. Its refresh time starts when it is
     * shown.
     */
    open fun setReadyNetworkAd(networkAd: StandardNetworkAd) {
        logger.debug("Received ad to present")
        refreshTimer.reset()
        removeBannerView()
        exhibition = OnExhibitionStandard(networkAd)
        if (isEnabled) present()
    }

    open fun pause() {
        isPaused = true
        refreshTimer.pause()
        exhibition?.pause()
    }

    open fun resume() {
        isPaused = false
        exhibition?.resume()
        if (isEnabled && exhibition?.state == ExhibitionState.SHOWING) {
            refreshTimer.resume()
        }
    }

    open fun destroy() {
        refreshTimer.reset()
        refreshTimer.listener = null
        removeBannerView()
        container?.let { (it.parent as? ViewGroup)?.removeView(it) }
        container = null
        exhibition = null
        // With no activity, the controller sends no more events for this presenter.
        activity = null
    }

    // ---- Presentation ---- //

    private fun present() {
        val exhibition = exhibition ?: return
        val activity = activity ?: return
        val container = attachContainer(activity)

        val view = exhibition.view
        (view.parent as? ViewGroup)?.removeView(view)
        // Some networks build their banner view hidden.
        view.visibility = View.VISIBLE
        container.addView(view, bannerLayoutParams(activity))

        // A banner taken off by disable() and put back is not a new presentation.
        if (exhibition.state == ExhibitionState.NOT_STARTED) {
            exhibition.state = ExhibitionState.SHOWING
            exhibition.presentAd()
            listener.onAdStartPresentation(exhibition.networkAd, placement)
        }
        if (exhibition.state == ExhibitionState.SHOWING && !isPaused) {
            refreshTimer.resume()
        }
    }

    private fun onPresentationTimeFinished() {
        exhibition?.takeIf { it.state == ExhibitionState.SHOWING }?.let {
            logger.debug("Presentation time finished")
            // The banner stays on screen until the controller hands over the next one.
            it.state = ExhibitionState.SHOWING_EXPIRED
            listener.onAdPresentationTimeFinish()
        }
    }

    /**
     * Puts the container over the activity's content, moving it from a previous activity, and
     * returns it.
     */
    private fun attachContainer(activity: Activity): FrameLayout {
        val container = container ?: FrameLayout(activity).apply { id = R.id.ad_container }
        this.container = container
        val content: ViewGroup? = activity.findViewById(android.R.id.content)
        if (container.parent == null || container.parent !== content) {
            (container.parent as? ViewGroup)?.removeView(container)
            activity.addContentView(container, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        return container
    }

    private fun removeBannerView() {
        exhibition?.view?.let { view ->
            if (container != null && view.parent === container) {
                container?.removeView(view)
            }
        }
    }

    private fun updateBannerLayout() {
        val activity = activity ?: return
        exhibition?.view?.let { view ->
            if (container != null && view.parent === container) {
                view.layoutParams = bannerLayoutParams(activity)
            }
        }
    }

    /**
     * The offset is a left margin, as AdTypeManager.setStandardOffset names it (leftOffset).
     */
    private fun bannerLayoutParams(activity: Activity): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            gravity(position)
        ).apply {
            leftMargin = when (offsetUnit) {
                SmartStandardPosition.OffsetUnit.PX -> offset
                SmartStandardPosition.OffsetUnit.DP -> (offset * activity.resources.displayMetrics.density).roundToInt()
            }
        }

    private fun gravity(position: SmartStandardPosition): Int = when (position) {
        SmartStandardPosition.TOP_LEFT -> Gravity.TOP or Gravity.LEFT
        SmartStandardPosition.TOP_CENTER -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        SmartStandardPosition.TOP_RIGHT -> Gravity.TOP or Gravity.RIGHT
        SmartStandardPosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.LEFT
        SmartStandardPosition.BOTTOM_CENTER -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        SmartStandardPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.RIGHT
    }

    // ---- NetworkAdViewerListener ---- //

    /**
     * Banners report a click as opened.
     */
    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        shownAd(networkAd)?.let { listener.onAdPresentationClick(it, placement) }
    }

    /**
     * Banners report leaving the application as clicked.
     */
    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        shownAd(networkAd)?.let { listener.onAdLeaveApplication(it, placement) }
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        shownAd(networkAd)?.let { listener.onAdPresentationClose(it, placement) }
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.error("Error presenting ad: ${error.msg}; ${error.type}")
    }

    /**
     * The ad held, when the callback is about it. The ads call back with themselves, which may be
     * the wrapped ad rather than the one handed over, so tag and level identify it too.
     */
    private fun shownAd(networkAd: NetworkAd): StandardNetworkAd? {
        val ad = exhibition?.networkAd ?: return null
        val isSameAd = ad === networkAd ||
                (ad.definedTag == networkAd.definedTag && ad.level == networkAd.level)
        return if (isSameAd) ad else null
    }
}
