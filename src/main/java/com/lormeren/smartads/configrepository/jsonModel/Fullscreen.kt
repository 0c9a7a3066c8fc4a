/*
 * Settings for the fullscreen format: a waterfall, placements, global tags and attributes.
 */
package com.lormeren.smartads.configrepository.jsonModel

internal data class Fullscreen(
    val waterfall: Waterfall,
    val placements: List<Placement>,
    val globalTagList: List<GlobalTag>,
    val attributes: List<Attribute>
)
