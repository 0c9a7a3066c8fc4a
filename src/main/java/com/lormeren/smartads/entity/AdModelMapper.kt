/*
 * Converts the parsed JSON ConfigData into an AdModel by mapping the standard, fullscreen and
 * rewarded video sections to their property models. Each section goes through the same steps.
 * Global tags become NetworkConfigModels, active placements become a map keyed by name, and
 * attributes become typed AttributeModels. A waterfall model is built only when the waterfall has
 * a name. Request counter settings are read from the full tag values, and a copy of those values
 * without them is what gets stored. Only the fullscreen section also builds satisfaction policies
 * from waterfall attributes.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adloader.policy.BestAdPolicy
import com.lormeren.smartads.adloader.policy.NetworkProviderPolicy
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.adloader.policy.SatisfactoryLevelPolicy
import com.lormeren.smartads.configrepository.jsonModel.Attribute
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.configrepository.jsonModel.Fullscreen
import com.lormeren.smartads.configrepository.jsonModel.GlobalTag
import com.lormeren.smartads.configrepository.jsonModel.Placement
import com.lormeren.smartads.configrepository.jsonModel.RewardedVideo
import com.lormeren.smartads.configrepository.jsonModel.Standard
import com.lormeren.smartads.configrepository.jsonModel.ValidatorType
import com.lormeren.smartads.entity.AttributeModel.KnownAttributes
import com.lormeren.smartads.helper.URLHelper
import java.net.URLEncoder

object AdModelMapper {

    private val logger = Logger.getLogger("SmartAds", AdModelMapper::class.java.simpleName)

    internal fun fromConfigDataToAdModel(configData: ConfigData): AdModel {
        val standardProperties = configData.standard.fromStandardToAdModelProperties()
        val interstitialProperties = configData.fullscreen.fromFullscreenToAdModelProperties()
        val rewardedProperties = configData.rewardedVideo.fromRewardedVideoToAdModelProperties()

        return AdModel(
            configVersion = configData.configurationVersion,
            intranetEnvironmentIsQA = configData.environment == "QA",
            standardProperties = standardProperties,
            interstitialProperties = interstitialProperties,
            rewardedProperties = rewardedProperties
        )
    }

    private fun Standard.fromStandardToAdModelProperties(): StandardPropertiesModel {
        val globalTags = globalTagList.fromGlobalTagToNetworkConfigDataList()
        val placements = placements.fromPlacementsToDefinitionsMap()
        var waterfallModel: WaterfallModel? = null

        // When the waterfall has no name, its attributes are ignored and the properties get a null
        // waterfall model.
        this.waterfall.name?.let { name ->
            waterfallModel = WaterfallModel(name, this.waterfall.attributes.toAttributeModelList())
        }

        return StandardPropertiesModel(
            adType = AdTypeModel.STANDARD,
            globalTagList = globalTags.removeExtraConfig(),
            placementsDefinitionsMap = placements,
            attributes = attributes.toAttributeModelList(),
            networkRequestCounterConfigs = globalTags.buildNetworkRequestCounterConfigMap(),
            waterfallModel = waterfallModel
        )
    }

    private fun Fullscreen.fromFullscreenToAdModelProperties(): InterstitialPropertiesModel {
        val globalTags = globalTagList.fromGlobalTagToNetworkConfigDataList()
        val placements = placements.fromPlacementsToDefinitionsMap()
        var waterfallModel: WaterfallModel? = null

        this.waterfall.name?.let { name ->
            waterfallModel = WaterfallModel(name, this.waterfall.attributes.toAttributeModelList())
        }

        // Both policy inputs are read from the waterfall's attributes, not the section's own
        // attributes. A missing, mistyped or unparseable value falls back to the attribute's
        // default value.
        val mustShowAdNetworks = this.waterfall.attributes.getStringAttribute(
            KnownAttributes.MUST_SHOW_ADNETWORKS
        )
        val satisfactoryLevel = this.waterfall.attributes.getIntAttribute(
            KnownAttributes.SATISFACTORY_LEVEL
        )

        return InterstitialPropertiesModel(
            adType = AdTypeModel.INTERSTITIAL,
            globalTagList = globalTags.removeExtraConfig(),
            placementsDefinitionsMap = placements,
            networkRequestCounterConfigs = globalTags.buildNetworkRequestCounterConfigMap(),
            satisfactionPolicies = satisfactoryLevel.buildFullscreenPolicies(mustShowAdNetworks),
            attributes = attributes.toAttributeModelList(),
            waterfallModel = waterfallModel
        )
    }

    private fun RewardedVideo.fromRewardedVideoToAdModelProperties(): RewardedPropertiesModel {
        val globalTags = globalTagList.fromGlobalTagToNetworkConfigDataList()
        val placements = placements.fromPlacementsToDefinitionsMap()
        var waterfallModel: WaterfallModel? = null

        this.waterfall.name?.let { name ->
            waterfallModel = WaterfallModel(name, this.waterfall.attributes.toAttributeModelList())
        }

        return RewardedPropertiesModel(
            adType = AdTypeModel.REWARDED,
            globalTagList = globalTags.removeExtraConfig(),
            placementsDefinitionsMap = placements,
            networkRequestCounterConfigs = globalTags.buildNetworkRequestCounterConfigMap(),
            attributes = attributes.toAttributeModelList(),
            waterfallModel = waterfallModel
        )
    }

    private fun List<Placement>.fromPlacementsToDefinitionsMap(): HashMap<String, PlacementDefinitionModel> =
        hashMapOf<String, PlacementDefinitionModel>().apply {
            this@fromPlacementsToDefinitionsMap.forEach { placement ->
                if (placement.active) {
                    put(placement.name, placement.fromPlacementToPlacementDefinition())
                }
            }
        }

    private fun Placement.fromPlacementToPlacementDefinition(): PlacementDefinitionModel =
        PlacementDefinitionModel(
            isActive = this.active,
            placement = this.name,
            displayProbability = this.attributes.getIntAttribute(
                KnownAttributes.PROBABILITY
            )
        )


    private fun List<GlobalTag>.fromGlobalTagToNetworkConfigDataList() =
        arrayListOf<NetworkConfigModel>().apply {
            this@fromGlobalTagToNetworkConfigDataList.forEach { globalTag ->
                add(
                    NetworkConfigModel(
                        network = NetworkModel.valueOf(globalTag.network),
                        value = globalTag.value,
                        rewardedType = RewardedTypeModel.withTypeNameOrNull(globalTag.bannerType)
                    )
                )
            }
        }

    private fun List<NetworkConfigModel>.buildNetworkRequestCounterConfigMap() =
        hashMapOf<NetworkModel, RequestCounterModel>().apply {
            // Tags with no valid counter parameters add nothing. When several tags of one network
            // carry them, the last tag's settings win.
            this@buildNetworkRequestCounterConfigMap.forEach { tag ->
                tag.getValue().extractNetworkRequestCounterConfig()?.let {
                    set(tag.network, it)
                }
            }
        }


    private fun String.extractNetworkRequestCounterConfig(): RequestCounterModel? {
        try {
            val params = URLHelper.decodeQueryString(this)
            // Both keys must be present. A non-numeric value throws NumberFormatException, which
            // is logged below and yields null. For example, maxRequests "3" and cooldown "60" give
            // a counter of 3 requests with a 60-second cooldown.
            if (params["maxRequests"] != null && params["cooldown"] != null) {
                return RequestCounterModel().apply {
                    maxRequests = params["maxRequests"]!!.toInt()
                    cooldownInSec = params["cooldown"]!!.toInt()
                }
            }
        } catch (e: Exception) {
            logger.error(e.toString())
        }
        return null
    }

    private fun Int.buildFullscreenPolicies(mustShowAdNetworks: String): List<SatisfactionPolicy> {
        val policies = arrayListOf<SatisfactionPolicy>()
        // A satisfactory level of 0 selects the best-ad policy. Any other level, such as 3,
        // becomes SatisfactoryLevelPolicy(3). The level policy is always first, and a network
        // policy, when present, is appended second.
        policies.add(
            if (this == 0) BestAdPolicy()
            else SatisfactoryLevelPolicy(this)
        )
        mustShowAdNetworks.retrieveInterstitialMandatoryDisplayByNetwork()?.let {
            policies.add(it)
        }
        return policies
    }

    private fun String.retrieveInterstitialMandatoryDisplayByNetwork(): SatisfactionPolicy? {
        var policy: SatisfactionPolicy? = null
        // split always returns at least one element, for example [""] for an empty string. So the
        // check on the string itself is what skips an empty setting.
        val forceNetworkList = this.split(",")
        if (this.isNotEmpty() && forceNetworkList.isNotEmpty()) {
            policy = NetworkProviderPolicy(
                ArrayList<NetworkModel>().apply {
                    // Names are passed to withName exactly as split produced them. For example,
                    // "A,B" yields withName("A") and withName("B").
                    forceNetworkList.forEach {
                        add(
                            NetworkModel.withName(it)
                        )
                    }
                }
            )
        }
        return policy
    }

    private fun List<Attribute>.toAttributeModelList(): ArrayList<AttributeModel<*>> =
        ArrayList<AttributeModel<*>>().apply {
            this@toAttributeModelList.forEach {
                // NUMERIC values that do not parse as an Int are stored as null. For
                // BOOLEAN_VALUE, only an empty value or "1" is true, so "0", "true" or "yes"
                // become false.
                when (it.validatorType) {
                    ValidatorType.TEXT ->
                        add(AttributeModel(it.name, it.value))
                    ValidatorType.NUMERIC ->
                        add(AttributeModel(it.name, it.value.toIntOrNull()))
                    // An empty value counts as true
                    ValidatorType.BOOLEAN_VALUE ->
                        add(AttributeModel(it.name, it.value.isEmpty() || it.value == "1"))
                }
            }
        }

    private fun List<Attribute>.getIntAttribute(attribute: KnownAttributes): Int {
        return try {
            // The default is used both when the attribute is absent and when its validator type is
            // not NUMERIC. A present value that fails toInt throws and also ends in the default
            // through the catch below.
            getOptionalStringAttribute(attribute, ValidatorType.NUMERIC)?.toInt() ?: attribute.defaultValue as Int
        } catch (e: Exception) {
            logger.warn("Returning default value for attribute \"${attribute.paramName}\". Error message -> ${e.message}")
            attribute.defaultValue as Int
        }
    }

    private fun List<Attribute>.getStringAttribute(attribute: KnownAttributes): String {
        return try {
            // Same fallback as getIntAttribute, but no parsing is done, so the default is used
            // only when the attribute is absent or not TEXT.
            getOptionalStringAttribute(attribute, ValidatorType.TEXT) ?: attribute.defaultValue as String
        } catch (e: Exception) {
            logger.warn("Returning default value for attribute \"${attribute.paramName}\". Error message -> ${e.message}")
            attribute.defaultValue as String
        }
    }

    // Takes the first attribute with the given name; its value is used only if the validator type matches
    private fun List<Attribute>.getOptionalStringAttribute(
        attribute: KnownAttributes,
        validatorType: ValidatorType
    ): String? =
        try {
            // first throws NoSuchElementException when no attribute has the name. That exception
            // is caught and logged here, so callers only ever see null for a missing attribute.
            this.first {
                it.name == attribute.paramName
            }.let {
                if (validatorType == it.validatorType) it.value else null
            }
        } catch (e: Exception) {
            logger.warn(e.message)
            null
        }


    /**
     * Builds new models instead of changing the input, so the original tags keep their counter
     * parameters for buildNetworkRequestCounterConfigMap. The kept value is encoded again, since
     * NetworkConfigModel holds it encoded and decodes it on every read.
     */
    private fun List<NetworkConfigModel>.removeExtraConfig() =
        arrayListOf<NetworkConfigModel>().apply {
            this@removeExtraConfig.forEach { tag ->
                add(
                    NetworkConfigModel(
                        network = tag.network,
                        value = URLEncoder.encode(tag.getValue().removeNetworkRequestCounterConfig(), "UTF-8"),
                        rewardedType = tag.rewardedType
                    )
                )
            }
        }

    // Keeps only the part of the tag before the appended request counter parameters
    private fun String.removeNetworkRequestCounterConfig(): String {
        // For example, "abc&maxRequests=3&cooldown=60" splits into ["abc", "=3&cooldown=60"]. The
        // last non-empty index is 1, so take(2) keeps both pieces and [0] returns "abc". A value
        // without "&maxRequests" is returned unchanged.
        return if (contains("&maxRequests")) {
            this.split(Regex("&maxRequests")).run {
                take((indexOfLast { it.isNotEmpty() } + 1).takeIf { it >= 0 } ?: 0)
            }[0]
        } else this
    }
}
