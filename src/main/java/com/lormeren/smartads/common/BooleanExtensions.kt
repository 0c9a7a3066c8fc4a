package com.lormeren.smartads.common

/**
 * true is 1, false is 0.
 */
fun Boolean.toInt(): Int = if (this) 1 else 0
