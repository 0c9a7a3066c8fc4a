/*
 * Stores the ad configuration as one JSON string in the app's default shared preferences and reads
 * it back. saveConfigData serializes a ConfigData with GsonHelper and writes it. loadConfiguration
 * reads the string, logs a readable copy, parses it with GsonHelper and then calls exactly one of
 * its two callbacks. A missing or empty stored string counts as no cached configuration.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import android.preference.PreferenceManager
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject

internal class SharedPreferencesConfigDataSource(val context: Context) : ConfigDataSource {
    private val logger = Logger.getLogger("SmartAds", javaClass.simpleName)
    /**
     * Save and load both use this key, so renaming it makes any previously saved configuration
     * unreachable.
     */
    private val SAVED_JSON_STRING_KEY = "ARSavedJsonStringKey"

    override fun loadConfiguration(
        onSuccess: (ConfigData) -> Unit,
        onFailure: () -> Unit
    ) {
        logger.verbose("[CONFIG] Loading cached configuration.")

        // This is null for both a missing key and an empty stored string, and either case leads to
        // onFailure.
        val jsonString = getJsonStringFromSharedPreferences()
        if (jsonString != null) {
            logger.verbose("[CONFIG] Cached configuration found.")

            // Only the log uses this decoded, indented copy; the raw jsonString is what gets
            // parsed below.
            logger.verbose(
                URLDecoder.decode(
                    JSONObject(replaceSinglePercent(jsonString)).toString(3),
                    "UTF-8"
                )
            )

            // Parse errors come back as null rather than being thrown, so onFailure covers them
            // too.
            val adDataConfig = tryToConvertJsonStringToAdDataConfigModel(jsonString)

            if (adDataConfig != null) {
                onSuccess(adDataConfig)
            } else {
                onFailure()
            }
        } else {
            logger.error("[CONFIG] Cached configuration wasn't found.")
            onFailure()
        }
    }

    private fun tryToConvertJsonStringToAdDataConfigModel(jsonString: String): ConfigData? {
        // This stays null when fromJson throws, and the caller reads that null as a failed load.
        var configData: ConfigData? = null
        println(jsonString)
        try {
            configData = GsonHelper.fromJson(jsonString, ConfigData::class.java)
        } catch (e: JSONException) {
            logger.error("[CONFIG] Error while trying to load sharedPreferences configuration: ${e.message}")
        } catch (e: Exception) {
            logger.error("[CONFIG] Unknown error while trying to load sharedPreferences configuration: ${e.message}")
        }

        return configData
    }

    private fun getJsonStringFromSharedPreferences(): String? {
        // The "" default lets a missing key fall into the same empty check as a stored empty
        // string.
        val value = PreferenceManager.getDefaultSharedPreferences(context).getString(SAVED_JSON_STRING_KEY, "")
        return if (!value.isNullOrEmpty()) {
            value
        } else {
            null
        }
    }

    private fun saveJsonString(jsonString: String) {
        logger.verbose("Saving json config")

        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putString(SAVED_JSON_STRING_KEY, jsonString)
        // apply updates the in-memory preferences at once, and the disk write finishes later in
        // the background.
        editor.apply()
    }

    /**
     * Saved with GsonHelper.toJson so loading with GsonHelper.fromJson reads the same format.
     */
    fun saveConfigData(configData: ConfigData) = saveJsonString(GsonHelper.toJson(configData))

}
