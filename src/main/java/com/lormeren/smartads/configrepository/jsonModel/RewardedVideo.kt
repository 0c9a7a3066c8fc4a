/*
 * Has the same four fields as NativeAds and Standard, yet is a separate type.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class RewardedVideo(
    val waterfall: Waterfall,
    val placements: List<Placement>,
    val globalTagList: List<GlobalTag>,
    val attributes: List<Attribute>
)
