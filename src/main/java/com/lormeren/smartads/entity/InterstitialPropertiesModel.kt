/*
 * Interstitial configuration that passes every constructor argument unchanged to AdPropertiesModel
 * and adds no members of its own, so it behaves exactly like the base class. adType is still taken
 * as a parameter, so the caller decides which AdTypeModel it carries.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.adloader.policy.SatisfactionPolicy

class InterstitialPropertiesModel(adType: AdTypeModel,
                                  globalTagList: List<NetworkConfigModel>,
                                  placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
                                  networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
                                  satisfactionPolicies: List<SatisfactionPolicy>,
                                  attributes: List<AttributeModel<*>>,
                                  waterfallModel: WaterfallModel?) : AdPropertiesModel(adType,
        globalTagList,
        placementsDefinitionsMap,
        networkRequestCounterConfigs,
        satisfactionPolicies,
        attributes,
        waterfallModel)
