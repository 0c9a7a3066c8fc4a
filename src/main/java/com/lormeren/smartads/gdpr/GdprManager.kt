package com.lormeren.smartads.gdpr

/**
 * The consent state the networks read when they build requests: needGdpr is whether GDPR
 * applies to the user, hasGdpr whether the user consented. AdTypeManager keeps them up to date.
 */
object GdprManager {
    var needGdpr = false
    var hasGdpr = false
}
