/*
 * Reads the bundled fallback configuration from a raw resource chosen by screen size and parses it
 * into ConfigData. The text is checked and logged through org.json and then parsed by GsonHelper.
 * The result is reported through onSuccess. Any exception is logged and turned into onFailure, so
 * nothing is thrown to the caller.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.FileManager
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.helper.ScreenMetrics
import org.json.JSONException
import org.json.JSONObject
import java.io.FileNotFoundException
import java.net.URLDecoder

/**
 * Represents the loader that will be used to load a fallback
 * and local configuration data file.
 */
internal class LocalConfigDataSource(val context: Context) : ConfigDataSource {

    private val logger: Logger = Logger.getLogger("SmartAds", javaClass.simpleName)

    override fun loadConfiguration(onSuccess: (ConfigData) -> Unit, onFailure: () -> Unit) {
        try {
            val smartAdsJsonString = getSmartAdsJsonStringFromRaw()
            // The percent-replaced text is only parsed and logged, and Gson below reads the
            // untouched original; a JSONException while parsing this text still ends in onFailure.
            val decodedSavedJsonString = replaceSinglePercent(smartAdsJsonString)
            val jsonObject = JSONObject(decodedSavedJsonString)
            // Pretty-prints with an indent of 3 and URL-decodes the text only for the verbose log.
            logger.verbose(URLDecoder.decode(jsonObject.toString(3), "UTF-8"))
            val configData: ConfigData = GsonHelper.fromJson(smartAdsJsonString, ConfigData::class.java)
            onSuccess(configData)
        } catch (e: JSONException) {
            logger.error("[CONFIG] Error while trying to load cache configuration: " + e.message)
            onFailure()
        } catch (e: FileNotFoundException) {
            logger.error("[CONFIG] Error while trying to load cache configuration: " + e.message)
            onFailure()
        } catch (e: Exception) {
            logger.error("[CONFIG] Unknown error while trying to load cache configuration: " + e.message)
            onFailure()
        }
    }

    private fun getSmartAdsJsonStringFromRaw(): String {
        // Tablets read smart_ads_tablet and all other devices read smart_ads_phone, both looked up
        // in res/raw.
        val isTablet: Boolean = ScreenMetrics.isTablet(context)
        var fileName = "smart_ads_phone"
        if (isTablet) {
            fileName = "smart_ads_tablet"
        }

        logger.debug("[CONFIG] Loading local configuration from file '$fileName.json'")

        val rawResId = context.resources.getIdentifier(fileName, "raw", context.packageName)
        // getIdentifier returns 0 when no resource of that name exists, which becomes
        // FileNotFoundException and so onFailure.
        if (rawResId == 0) {
            throw FileNotFoundException("Missing $fileName json file. (raw)")
        }

        return FileManager.readRawTextFile(context, rawResId)
                ?: throw FileNotFoundException("Missing SmartAds json resource. (MUST be named smart_ads_phone and smart_ads_tablet")
    }

}
