/*
 * Holds the ad configuration for the standard, interstitial and rewarded ad types, along with the
 * config version and an environment flag. It can write everything to the debug log and can collect
 * tag values from all three types, grouped by network.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger
import java.util.EnumMap

data class AdModel(
    val configVersion: Int = 0,
    private val intranetEnvironmentIsQA: Boolean = false,
    val standardProperties: StandardPropertiesModel,
    val interstitialProperties: InterstitialPropertiesModel,
    val rewardedProperties: RewardedPropertiesModel
) {
    private val logger = Logger.getLogger("SmartAds", javaClass.simpleName)

    fun print() {
        logger.debug("----------------------------------------------------------------")
        logger.debug("Environment: %s", if (intranetEnvironmentIsQA) "QA" else "PRODUCTION")
        logger.debug("Version: " + configVersion)
        standardProperties.print(logger)
        interstitialProperties.print(logger)
        rewardedProperties.print(logger)
        logger.debug("----------------------------------------------------------------")
    }

    fun getGroupedNetworkTags(): EnumMap<NetworkModel, ArrayList<String>> {
        val enumMap = EnumMap<NetworkModel, ArrayList<String>>(NetworkModel::class.java)
        val fullConfigList = arrayListOf<NetworkConfigModel>().apply {
            addAll(standardProperties.globalTagList)
            addAll(interstitialProperties.globalTagList)
            addAll(rewardedProperties.globalTagList)
        }

        // The lists are joined in standard, interstitial, rewarded order, so each network's list
        // keeps that order and keeps duplicates. A network with no tags gets no key. For example,
        // standard A:x and rewarded A:y give A → [x, y].
        fullConfigList.forEach { configModel ->
            enumMap[configModel.network]?.add(configModel.getValue()) ?: run {
                enumMap[configModel.network] = arrayListOf(configModel.getValue())
            }
        }
        return enumMap
    }
}
