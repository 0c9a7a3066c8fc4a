/*
 * Holds one ad type's parsed configuration (network tags, placement definitions, per-network
 * request counters, satisfaction policies, attributes and an optional waterfall). The list getters
 * below rebuild a new list from these collections on every read, so nothing is cached and later
 * changes to the sources show up. print writes the whole configuration to a debug logger through
 * the two private helpers.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy

abstract class AdPropertiesModel(val adType: AdTypeModel,
                                 val globalTagList: List<NetworkConfigModel>,
                                 val placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
                                 val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
                                 satisfactionPolicies: List<SatisfactionPolicy>,
                                 attributes: List<AttributeModel<*>>,
                                 val waterfallModel: WaterfallModel?) {
    /**
     * This and attributes are var, so they can be replaced after construction while the other
     * properties stay fixed.
     */
    var satisfactionPolicies: List<SatisfactionPolicy> = satisfactionPolicies

    var attributes: List<AttributeModel<*>> = attributes

    fun print(logger: Logger = Logger.getLogger("SmartAds", javaClass.name)) {
        logger.debug("%s", adType.logValue.toUpperCase())
        printList(logger, attributes, "atributes")
        // With no waterfall, an empty list is passed so the WATERFALL header still logs with a
        // count of 0.
        printList(logger, waterfallModel?.attributes ?: mutableListOf<AttributeModel<*>>(), "waterfall")
        printList(logger, globalTagList, "tags")
        printMap(logger, placementsDefinitionsMap, "placements")
    }

    private fun printMap(logger: Logger, map: Map<*, *>, mapName: String) {
        // A map of 3 placements logs "PLACEMENTS (3):" followed by one indented line per entry,
        // built from each entry's toString.
        logger.debug("\t" + mapName.toUpperCase() + " (" + map.size + "):")
        map.forEach { key: Any?, value: Any? -> logger.debug("\t\t $key (" + value + ")") }
    }

    private fun printList(logger: Logger, list: List<*>, listName: String) {
        logger.debug("\t" + listName.toUpperCase() + " (" + list.size + "):")
        list.iterator().forEach { logger.debug("\t\t $it") }
    }

    /**
     * Values come back URL-decoded in globalTagList order, so index i matches netWorks[i].
     */
    val tags: List<String> get() {
        val list: MutableList<String> = mutableListOf<String>()
        globalTagList.iterator().forEach { list.add(it.getValue()) }
        return list
    }

    /**
     * Takes each entry's network.jsonName in globalTagList order, so it lines up index by index
     * with tags.
     */
    val netWorks: List<String> get() {
        val list: MutableList<String> = mutableListOf<String>()
        globalTagList.iterator().forEach { list.add(it.network.jsonName) }
        return list
    }

    /**
     * Tags without a rewardedType are skipped, so this list can be shorter than tags and its
     * indices need not line up.
     */
    val rewardedTypes: List<String> get() {
        val list: MutableList<String> = mutableListOf<String>()
        globalTagList.iterator().forEach { it.rewardedType?.let { list.add(it.eventValue) } }
        return list
    }

    /**
     * The key order is the map's own iteration order, which displayProbabilities relies on.
     */
    val placements: List<String> get() = placementsDefinitionsMap.keys.toList()
    /**
     * Iterates the same map as placements, so both lists line up index by index. toInt()
     * drops any fraction.
     */
    val displayProbabilities: List<Int> get() {
        val list: MutableList<Int> = mutableListOf<Int>()
        placementsDefinitionsMap.asIterable().iterator().forEach {
            list.add(it.value.displayProbability.toInt())
        }
        return list
    }
}
