/*
 * Builds the standard, interstitial and rewarded ad controllers from parsed property models. Each
 * builder pulls numeric and boolean settings out of attribute maps and passes them, along with the
 * model's tags, networks and placements, to a controller constructor. Every builder first requires
 * a waterfall model and yields null without one. Construction runs inside a try, so a thrown
 * exception is logged and becomes a null result instead of reaching the caller. The factory keeps
 * no state between calls beyond its logger, so the builders can be called in any order.
 */
package com.lormeren.smartads.adtype

import android.app.Activity

import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialController
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenter
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedController
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenter
import com.lormeren.smartads.adtype.standard.controller.CachedStandardController
import com.lormeren.smartads.adtype.standard.controller.NoCacheStandardController
import com.lormeren.smartads.adtype.standard.controller.StandardController
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.AttributeModel
import com.lormeren.smartads.entity.InterstitialPropertiesModel
import com.lormeren.smartads.entity.RewardedPropertiesModel
import com.lormeren.smartads.entity.StandardPropertiesModel
import com.lormeren.smartads.entity.getBoolean
import com.lormeren.smartads.entity.getInt

object AdTypeControllerFactory {
    /**
     * Log lines from every builder share the SmartAds tag, with the factory's simple class name as
     * their source.
     */
    private val logger = Logger.getLogger("SmartAds", AdTypeControllerFactory::class.java.simpleName)

    /**
     * Convert [StandardPropertiesModel] into [StandardController]
     * @param adModelProperties: the composed properties used on the controller creation
     * @param activity: the main activity
     * @param controllerListener: the implementation of [AdTypeControllerListener] to be added to the controller
     * @param presenter: the custom implementation of [StandardPresenter], null for default
     */
    fun fromAdModelPropertiesToStandardController(
        adModelProperties: StandardPropertiesModel,
        activity: Activity,
        controllerListener: AdTypeControllerListener,
        presenter: StandardPresenter? = null,
        eventDispatcher: EventDispatcher
    ): StandardController? {
        // The let block's last expression becomes the result, so a missing waterfall model skips
        // all work and returns null; inside the block the waterfall model is read directly through
        // a smart cast rather than through it.
        return adModelProperties.waterfallModel?.let {
            logger.verbose("Preparing ${AdTypeModel.STANDARD.logValue} ...")
            var controller: StandardController? = null

            // Refresh interval, request timeout and preload come from the ad type's own
            // attributes, while the retry delay comes from the waterfall's attributes; these reads
            // sit before the try, so only the constructor and positioning calls are guarded.
            val bannerRefreshInterval =
                adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.BANNER_REFRESH_SEC)
            val retryDelaySec =
                adModelProperties.waterfallModel.attributes.getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC)
            val requestTimeoutSec =
                adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.REQUEST_TIMEOUT_SEC)
            val preload =
                adModelProperties.attributes.getBoolean(AttributeModel.KnownAttributes.STANDARD_PRELOAD)
            try {
                // Only an explicit false picks the non-caching controller, and any other preload
                // result falls to the else branch: preload = false gives
                // NoCacheStandardController, while preload = true gives CachedStandardController.
                // Both receive the same eleven arguments in the same order.
                controller = when (preload) {
                    false -> NoCacheStandardController(
                        activity,
                        adModelProperties.tags,
                        adModelProperties.netWorks,
                        adModelProperties.placements,
                        controllerListener,
                        eventDispatcher,
                        bannerRefreshInterval,
                        retryDelaySec,
                        adModelProperties.networkRequestCounterConfigs,
                        requestTimeoutSec,
                        presenter
                    )
                    else -> CachedStandardController(
                        activity,
                        adModelProperties.tags,
                        adModelProperties.netWorks,
                        adModelProperties.placements,
                        controllerListener,
                        eventDispatcher,
                        bannerRefreshInterval,
                        retryDelaySec,
                        adModelProperties.networkRequestCounterConfigs,
                        requestTimeoutSec,
                        presenter
                    )
                }

                // Every new standard controller starts anchored at bottom centre with a zero pixel
                // offset, so callers wanting another layout reposition it after the factory
                // returns.
                controller.setPositionConstraint(SmartStandardPosition.BOTTOM_CENTER)
                controller.setOffset(0, SmartStandardPosition.OffsetUnit.PX)
            } catch (e: Exception) {
                logger.error("Trying to create a StandardController, but got an error: ${e.message}")
                // The controller may already be assigned when a positioning call throws, so it is
                // reset here to keep a half-configured controller from being returned.
                controller = null
            }
            controller
        }
    }

    /**
     * Convert [InterstitialPropertiesModel] into [InterstitialController]
     * @param adModelProperties: the composed properties used on the controller creation
     * @param activity: the main activity
     * @param controllerListener: the implementation of [AdTypeControllerListener] to be added to the controller
     * @param presenter: the custom implementation of [InterstitialPresenter], null for default
     */
    fun fromAdModelPropertiesToInterstitialController(
        adModelProperties: InterstitialPropertiesModel,
        activity: Activity,
        controllerListener: AdTypeControllerListener,
        presenter: InterstitialPresenter? = null,
        eventDispatcher: EventDispatcher
    ): InterstitialController? {
        return adModelProperties.waterfallModel?.let {
            logger.verbose("Preparing ${AdTypeModel.INTERSTITIAL.logValue} ...")
            var controller: InterstitialController? = null
            // Unlike the standard builder, the attribute reads here are inside the try, so a
            // failing lookup also ends in a logged error and a null result.
            try {
                val requestTimeoutSec =
                    adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.REQUEST_TIMEOUT_SEC)
                val retryDelaySec =
                    adModelProperties.waterfallModel.attributes.getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC)
                // Both retry delays come from the waterfall attributes, whereas the timeout, event
                // count and cooldown come from the interstitial's own attributes.
                val retryDelaySecWithAd =
                    adModelProperties.waterfallModel.attributes.getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC_WITH_AD)
                val eventsBeforePresentation =
                    adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.EVENTS_BEFORE_PRESENTATION)
                val cooldownSecBetweenPresentations =
                    adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.COOLDOWN_SEC_BETWEEN_PRESENTATIONS)

                // Satisfaction policies, such as the level and network policies, and the display
                // probabilities are passed straight from the model; the rewarded builder passes
                // neither.
                controller = InterstitialController(
                    activity,
                    controllerListener,
                    eventDispatcher,
                    adModelProperties.tags,
                    adModelProperties.netWorks,
                    adModelProperties.placements,
                    adModelProperties.displayProbabilities,
                    eventsBeforePresentation,
                    cooldownSecBetweenPresentations,
                    retryDelaySec,
                    retryDelaySecWithAd,
                    adModelProperties.satisfactionPolicies,
                    adModelProperties.networkRequestCounterConfigs,
                    requestTimeoutSec,
                    presenter
                )
            } catch (e: Exception) {
                // The assignment is the try's last statement, so when the constructor throws,
                // controller keeps its initial null and no reset is needed.
                logger.error("Trying to create a InterstitialController, but got an error: ${e.message}")
            }
            controller
        }
    }

    /**
     * Convert [RewardedPropertiesModel] into [RewardedController]
     * @param adModelProperties: the composed properties used on the controller creation
     * @param activity: the main activity
     * @param controllerListener: the implementation of [AdTypeControllerListener] to be added to the controller
     * @param presenter: the custom implementation of [RewardedPresenter], null for default
     */
    fun fromAdModelPropertiesToRewardedController(
        adModelProperties: RewardedPropertiesModel,
        activity: Activity,
        controllerListener: AdTypeControllerListener,
        presenter: RewardedPresenter? = null,
        eventDispatcher: EventDispatcher
    ): RewardedController? {
        return adModelProperties.waterfallModel?.let {
            // An empty rewardedTypes list rejects the configuration before any logging or
            // attribute reads, so a model with a waterfall but no rewarded types returns null
            // without attempting construction.
            if (adModelProperties.rewardedTypes.isEmpty()) {
                logger.warn("RewardedTypes must have at least one item to be initialized. Returning null")
                // Because let is inline, this return leaves the whole factory method, not only the
                // lambda.
                return null
            }
            logger.verbose("Preparing  ${AdTypeModel.REWARDED.logValue} ...")
            var controller: RewardedController? = null
            try {
                // Only the waterfall retry delay and the ad type's request timeout are read here;
                // the rewarded controller gets no presentation-pacing values.
                val retryDelaySec =
                    adModelProperties.waterfallModel.attributes.getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC)
                val requestTimeoutSec =
                    adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.REQUEST_TIMEOUT_SEC)
                // The trailing arguments are named, binding them by parameter name rather than by
                // position.
                controller = RewardedController(
                    activity,
                    controllerListener,
                    eventDispatcher,
                    adModelProperties.tags,
                    adModelProperties.netWorks,
                    adModelProperties.rewardedTypes,
                    adModelProperties.placements,
                    retryDelaySec,
                    networkRequestCounterConfigs = adModelProperties.networkRequestCounterConfigs,
                    networkRequestTimeoutInSec = requestTimeoutSec,
                    presenter = presenter
                )
            } catch (e: Exception) {
                // As in the interstitial builder, a throwing constructor leaves controller null,
                // so the error is logged and null is returned.
                logger.error("Trying to create a RewardedController, but got an error: ${e.message}")
            }
            controller
        }
    }
}
