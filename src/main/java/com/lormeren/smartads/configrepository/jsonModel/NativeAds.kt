/*
 * Bundles one waterfall with lists of placements, global tags and attributes as an immutable
 * value.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class NativeAds(
    val waterfall: Waterfall,
    val placements: List<Placement>,
    val globalTagList: List<GlobalTag>,
    val attributes: List<Attribute>
)
