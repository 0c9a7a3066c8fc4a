/*
 * Builds rewarded ad properties by passing its arguments to AdPropertiesModel unchanged, with an
 * empty list filling the fifth constructor slot; the counter configs come before the attributes
 * here.
 */
package com.lormeren.smartads.entity

class RewardedPropertiesModel(
    adType: AdTypeModel,
    globalTagList: List<NetworkConfigModel>,
    placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
    attributes: List<AttributeModel<*>>,
    waterfallModel: WaterfallModel?
) : AdPropertiesModel(adType, globalTagList, placementsDefinitionsMap, networkRequestCounterConfigs, listOf(), attributes, waterfallModel)
