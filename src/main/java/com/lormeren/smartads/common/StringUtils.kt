package com.lormeren.smartads.common

private val singlePercent = Regex("%(?![0-9a-fA-F]{2})")

/**
 * Escapes each '%' that does not start a "%XX" sequence as "%25", so the string survives
 * URLDecoder.decode, e.g. "50% off" becomes "50%25 off" and "a%20b" is left alone.
 */
fun replaceSinglePercent(s: String): String = s.replace(singlePercent, "%25")

fun isNullOrEmpty(value: String?): Boolean = value == null || value.isEmpty()
