/*
 * Converts between JSON text and objects using a lenient Gson created anew on each call.
 */
package com.lormeren.smartads.configrepository

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

internal object GsonHelper {

    @Throws(Exception::class)
    fun <T> fromJson(json: String, classOfT: Class<T>): T {
        val gson: Gson = GsonBuilder().setLenient().create()
        // org.json parses the text first, so malformed input throws JSONException before Gson
        // reads the re-serialized string.
        val jsonObject: JSONObject = JSONObject(json)
        return gson.fromJson(jsonObject.toString(), classOfT)
    }

    @Throws(Exception::class)
    fun toJson(src: Any): String {
        return GsonBuilder().setLenient().create().toJson(src)
    }
}
