package com.lormeren.smartads.helper

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object URLHelper {

    /**
     * Decodes a "k=v&k2=v2" query into a map, URL-decoding keys and values as UTF-8. A part without
     * '=' (such as a bare ad unit id) is skipped, so "ca-app-pub-1/2&maxRequests=3" gives
     * {maxRequests=3}. A repeated key keeps its last value.
     */
    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun decodeQueryString(query: String): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        query.split("&").forEach { part ->
            val separator = part.indexOf('=')
            if (separator >= 0) {
                val key = URLDecoder.decode(part.substring(0, separator), "UTF-8")
                val value = URLDecoder.decode(part.substring(separator + 1), "UTF-8")
                params[key] = value
            }
        }
        return params
    }
}
