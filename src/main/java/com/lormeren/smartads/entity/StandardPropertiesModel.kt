/*
 * Builds standard ad properties by forwarding to AdPropertiesModel with an empty list in the fifth
 * slot; here the attributes come before the counter configs.
 */
package com.lormeren.smartads.entity

class StandardPropertiesModel(
    adType: AdTypeModel,
    globalTagList: List<NetworkConfigModel>,
    placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
    attributes: List<AttributeModel<*>>,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
    waterfallModel: WaterfallModel?
) : AdPropertiesModel(adType, globalTagList, placementsDefinitionsMap, networkRequestCounterConfigs, listOf(), attributes, waterfallModel)
