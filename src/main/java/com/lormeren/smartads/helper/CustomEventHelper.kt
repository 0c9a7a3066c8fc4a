/*
 * Builds the key-value maps reported with ad events such as impression, click, timeout, impression
 * miss and rewarded. Each build function creates a ParamMapBuilder, which seeds its shared info
 * map with the ad format, device type, config version and library version. It then calls section
 * methods that write more keys into that same map, and returns the map. Order matters only where a
 * section reads a key written earlier: adSize reads ad_format from the constructor. A key written
 * twice keeps its last value.
 */
package com.lormeren.smartads.helper

import android.graphics.RectF
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.common.toInt
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd
import java.util.Date

/**
 * Helper class to generate custom event maps
 */
object CustomEventHelper {

    /**
     * The buffer needs a non-null loaderStartTime because timeToShowParam asserts it. If adType is
     * STANDARD, ad must be a StandardNetworkAd for adSize's cast to succeed.
     */
    fun buildImpressionParamMap(adType: AdTypeModel, placement: String, ad: NetworkAd, adLoaderMetrics: AdLoaderMetricsBuffer): Map<String, Any?> {
        return ParamMapBuilder(adType.eventValue)
            .run {
                placement(placement)
                adCacheInfo(adLoaderMetrics)
                timeToShowParam(adLoaderMetrics)
                adLoaderMetrics(adLoaderMetrics)
                adInfo(ad)
                adSize(ad)
                info
            }
    }

    fun buildClickParamMap(adType: AdTypeModel, placement: String, ad: NetworkAd): Map<String, Any?> {
        return ParamMapBuilder(adType.eventValue)
            .run {
                placement(placement)
                adInfo(ad)
                adSize(ad)
                info
            }
    }

    /**
     * Unlike the other builders, this one records no placement. It records the connection state
     * and the configured limit instead.
     */
    fun buildTimeoutParamMap(ad: NetworkAd, adType: AdTypeModel, connectionStatus: ConnectionHelper.ConnectionStatus, timeoutLimit: Int): Map<String, Any?> {
        return ParamMapBuilder(adType.eventValue)
            .run {
                adInfo(ad)
                connectionStatus(connectionStatus)
                timeoutParam(timeoutLimit)
                info
            }
    }

    /**
     * ad is optional. Without it, no ad_network, ad_unit or waterfall-level keys appear and only
     * loader metrics describe the miss. loaderStartTime must be non-null because missInfo asserts
     * it.
     */
    fun buildImpressionMissParamMap(ad: NetworkAd? = null, adType: AdTypeModel, placement: String, connectionStatus: ConnectionHelper.ConnectionStatus, adLoaderMetrics: AdLoaderMetricsBuffer, reasonToMiss: String? = null): Map<String, Any?> {
        return ParamMapBuilder(adType.eventValue)
            .run {
                placement(placement)
                connectionStatus(connectionStatus)
                adLoaderMetrics(adLoaderMetrics)
                missInfo(reasonToMiss, adLoaderMetrics)
                ad?.let { adInfo(ad) }
                info
            }
    }

    /**
     * The format comes from the ad's rewardedType rather than from an AdTypeModel, so these events
     * carry strings such as rewarded_video.
     */
    fun buildRewardedParamMap(placement: String, ad: NetworkAd, clickSource: String?, impressionCount: Int): Map<String, Any?> {
        return ParamMapBuilder(getRewardedAdFormatStr(ad.rewardedType))
            .run {
                placement(placement)
                adInfo(ad)
                clickSource(clickSource)
                impressionCount(impressionCount)
                info
            }
    }

    fun buildRewardedImpressionParamMap(placement: String, ad: NetworkAd, clickSource: String?, impressionCount: Int, adLoaderMetrics: AdLoaderMetricsBuffer): Map<String, Any?> {
        return ParamMapBuilder(getRewardedAdFormatStr(ad.rewardedType))
            .run {
                placement(placement)
                adLoaderMetrics(adLoaderMetrics)
                adInfo(ad)
                timeToShowParam(adLoaderMetrics)
                adCacheInfo(adLoaderMetrics)
                clickSource(clickSource)
                impressionCount(impressionCount)
                info
            }
    }

    /**
     * Both dimensions are truncated to whole numbers, so 320.7 by 50.0 gives "{320,50}". Any
     * exception in this block yields "{-1,-1}" instead.
     */
    private fun getFormattedSize(size: RectF): String =
        try{
            val width = size.width().toInt()
            val height = size.height().toInt()
            "{$width,$height}"
        } catch (e: Exception){
            "{-1,-1}"
        }

    /**
     * Every value not matched above is reported as "unknown" instead of failing.
     */
    private fun getRewardedAdFormatStr(rewardedType: RewardedTypeModel): String = when(rewardedType) {
        RewardedTypeModel.REWARDED_VIDEO -> "rewarded_video"
        RewardedTypeModel.REWARDED_INTERSTITIAL -> "rewarded_interstitial"
        RewardedTypeModel.INTERSTITIAL_ADAPTED_FOR_REWARDED -> "interstitial_adapted_for_rewarded"
        else -> "unknown"
    }

    /**
     * When AdTypeManager has no instance or no global attributes, the default config version is 0.
     */
    class ParamMapBuilder (adTypeFormat: String,
                           deviceType: String = ScreenMetrics.deviceType(AdTypeManager.instance?.activity),
                           configVersion: Int = AdTypeManager.instance?.globalAttributesModel?.configVersion ?: 0
    ) {
        /**
         * This is the one map that every section method mutates and that callers return. Each call
         * to a build function creates a new builder, so maps are never shared between calls.
         */
        val info = HashMap<String, Any?>()


        init {
            info["ad_format"] = adTypeFormat
            info["device_type"] = deviceType
            info["smartads_config_version"] = configVersion
            info["smartads_version"] = getVersion()
        }

        fun adInfo(ad: NetworkAd): ParamMapBuilder {
            info["ad_network"] = ad.requestedNetwork
            info["ad_unit"] = ad.requestedTag
            // This compares references with !==. The mediator keys are added only when the defined
            // and requested network objects differ, and they record the defined network and tag.
            if (ad.definedNetwork !== ad.requestedNetwork) {
                info["mediator_ad_network"] = ad.definedNetwork
                info["mediator_ad_unit"] = ad.definedTag
            }
            waterfallLevelParam("ad_waterfall_level", ad.level)
            return this
        }

        fun adCacheInfo(buffer: AdLoaderMetricsBuffer): ParamMapBuilder {
            info["iscached"] = buffer.adIsCached.toInt()
            return this
        }

        fun adSize(ad: NetworkAd): ParamMapBuilder {
            // This casts without a check, so any ad passed with a standard format must be a
            // StandardNetworkAd.
            if (info["ad_format"] == AdTypeModel.STANDARD.eventValue) {
                info["ad_size"] = getFormattedSize((ad as StandardNetworkAd).size)
            }
            return this
        }

        fun missInfo(reasonToMiss: String? = null, buffer: AdLoaderMetricsBuffer): ParamMapBuilder {
            info["reason_to_miss"] = buildReasonToMiss(reasonToMiss, buffer.loopCount)
            info["time_to_miss"] = timeDiff(buffer.loaderStartTime!!)
            // The cache flag is recorded only when the caller supplied an explicit reason.
            reasonToMiss?.let {
                adCacheInfo(buffer)
            }
            waterfallLoadingLevel(buffer.requestAdLevel)
            return this
        }

        fun placement(placement: String): ParamMapBuilder {
            info["ad_placement"] = placement
            return this
        }

        fun clickSource(clickSource: String?): ParamMapBuilder {
            info["ad_click_source"] = clickSource
            return this
        }

        fun impressionCount(impressionCount: Int): ParamMapBuilder {
            info["ad_impression_count"] = impressionCount
            return this
        }

        fun connectionStatus(connectionStatus: ConnectionHelper.ConnectionStatus): ParamMapBuilder {
            info["connection_status"] = connectionStatus.logValue
            return this
        }

        fun adLoaderMetrics(buffer: AdLoaderMetricsBuffer): ParamMapBuilder {
            info["loop_count"] = buffer.loopCount
            info["waterfall_size"] = buffer.loaderSize
            // A value of -1 means no match was recorded, so the key is left out rather than sent
            // as -1.
            if(buffer.requestCountLastMatch != -1) {
                info["request_count_last_match"] = buffer.requestCountLastMatch
            }
            info["request_count"] = buffer.requestCount

            return firstMatchParams(buffer)
        }

        /**
         * Each first-match key is written only when its value is present: not -1 for counts, not
         * null for the unit and network.
         */
        private fun firstMatchParams(buffer: AdLoaderMetricsBuffer): ParamMapBuilder {
            if(buffer.loopCountFirstMatch != -1) {
                info["loop_count_first_match"] = buffer.loopCountFirstMatch
            }
            if (buffer.requestCountFirstMatch != -1) {
                info["request_count_first_match"] = buffer.requestCountFirstMatch
            }
            buffer.adUnitFirstMatch?.let {
                info["ad_unit_first_match"] = it
            }
            buffer.adNetworkFirstMatch?.let {
                info["ad_network_first_match"] = it
            }
            return this
        }

        private fun waterfallLoadingLevel(waterfallLevel: Int): ParamMapBuilder = waterfallLevelParam("ad_waterfall_loading_level",  waterfallLevel)

        /**
         * Levels are stored 1-based and -1 means unknown. Level 0 is sent as 1, and -1 writes
         * nothing.
         */
        private fun waterfallLevelParam(paramName: String, waterfallLevel: Int): ParamMapBuilder {
               if (waterfallLevel != -1) {
                    info[paramName] = waterfallLevel + 1
               }
            return this
        }

        fun timeoutParam(timeoutParam: Int): ParamMapBuilder {
            info["timeout_param"] = timeoutParam
            return this
        }

        fun timeToShowParam(buffer: AdLoaderMetricsBuffer): ParamMapBuilder {
            info["time_to_show"] = timeDiff(buffer.loaderStartTime!!)
            return this
        }

        /**
         * This counts whole seconds elapsed since initialTime, truncated, so 2,500 ms gives 2.
         */
        private fun timeDiff(initialTime: Date): Long = (Date().time - initialTime.time) / 1000

        /**
         * An explicit reason always wins. Otherwise a loop count of 0 is reported as a partial
         * waterfall and any other count as a full one.
         */
        private fun buildReasonToMiss(reasonToMiss: String? = null, loopCount: Int): String = reasonToMiss ?: if (loopCount == 0) "no_fill_partial_waterfall" else "no_fill_full_waterfall"
    }

    /**
     * This turns a dotted version into one integer string by padding each part to three digits.
     * For example, 5.4.8 becomes "005004008", which parses to 5004008 and is returned as
     * "5004008".
     */
    fun getVersion() : String {
        val versionList = "5.4.8".split(".")
        // If the version does not have exactly three parts, the dotted string is returned
        // unchanged.
        return if (versionList.size != 3) {
            "5.4.8"
        } else {
            versionList.map {
                it.padStart(3, '0')
            }.joinToString("").toInt().toString()
        }
    }

}
