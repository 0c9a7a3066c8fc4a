/*
 * Downloads the ad configuration from a remote endpoint and parses it into ConfigData.
 * loadConfiguration moves the work onto a background thread with AsyncTask.execute.
 * retrieveJsonFromURL issues the GET and screens the response.
 * tryToConvertJsonStringToAdDataConfigModel then turns the body into ConfigData or null. A non-200
 * status, a missing or empty body, or a parse failure all end in onFailure instead of an
 * exception.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import android.os.AsyncTask
import com.lormeren.appengine.http.HttpMethod
import com.lormeren.appengine.http.IRequestCallback
import com.lormeren.appengine.http.Request
import com.lormeren.appengine.http.Response
import com.lormeren.appengine.http.UrlLoader
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.isNullOrEmpty
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import org.json.JSONException
import java.net.HttpURLConnection
import java.net.URLDecoder

internal class RemoteConfigDataSource(
        val context: Context,
        application: String, countryCode: String, version: String
) : ConfigDataSource {

    private val logger: Logger = Logger.getLogger("SmartAds", javaClass.simpleName)

    /**
     * Built once at construction, with the application identifier as the last path segment plus
     * country and version query parameters.
     */
    private val CONFIG_JSON_FILE_URL = "https://banner-config.example/client-service/mobile/config/banner/v5/" +
            "$application?country=$countryCode&version=$version"

    override fun loadConfiguration(onSuccess: (ConfigData) -> Unit, onFailure: () -> Unit) {
        logger.debug("request: $CONFIG_JSON_FILE_URL")
        // The Runnable goes to AsyncTask's default serial executor, so the request is started off
        // the calling thread.
        AsyncTask.execute {
            retrieveJsonFromURL({ jsonStrFromURL ->
                val configData: ConfigData? = tryToConvertJsonStringToAdDataConfigModel(jsonStrFromURL)
                // A null result means parsing failed, which routes to onFailure just like a
                // network error.
                if (configData != null) {
                    onSuccess(configData)
                } else {
                    onFailure()
                }
            }, { onFailure() })
        }
    }

    /**
     * Will be responsible for retrieving a valid JSON to be
     * converted to the local data models (SmartAdsConfigData)
     */
    internal fun retrieveJsonFromURL(onRequestSuccess: (String) -> Unit,
                                     onRequestError: () -> Unit) {
        val request = Request(HttpMethod.GET, CONFIG_JSON_FILE_URL)
        val urlLoader = UrlLoader(request)
        urlLoader.hasDataEncrypted = true
        urlLoader.execute(object : IRequestCallback {
            override fun onResponse(response: Response) {
                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // goes to onRequestError.
                if (response.httpStatus != HttpURLConnection.HTTP_OK) {
                    logger.error("[CONFIG] HTTP Response error status: ${response.httpStatus}")
                    onRequestError()
                } else {
                    val jsonResponse: String? = response.body
                    if (jsonResponse != null) {
                        logger.debug("[CONFIG] SmartAds remote configuration")

                        // The percent-replaced, URL-decoded form is used only for logging; the raw
                        // body is what gets passed on.
                        val decodedResponse = replaceSinglePercent(jsonResponse)

                        logger.verbose(URLDecoder.decode(decodedResponse, "UTF-8"))

                        // A non-null body can still be empty, and empty text is rejected here
                        // rather than left to the parser.
                        if (isNullOrEmpty(jsonResponse)) {
                            logger.error("[CONFIG] The response body is null or empty")
                            onRequestError()
                        } else {
                            onRequestSuccess(jsonResponse)
                        }
                    } else {
                        logger.error("[CONFIG] The response body is null")
                        onRequestError()
                    }
                }
            }
        })
    }

    /**
     * Swallows every exception after logging it and returns null, so the caller chooses between
     * onSuccess and onFailure.
     */
    internal fun tryToConvertJsonStringToAdDataConfigModel(jsonToBeConverted: String): ConfigData? {
        var configData: ConfigData? = null
        try {
            configData = GsonHelper.fromJson(jsonToBeConverted, ConfigData::class.java)
        } catch (e: JSONException) {
            logger.error("[CONFIG] Error while trying to load remote configuration: ${e.message}")
        } catch (e: Exception) {
            e.printStackTrace()
            logger.error("[CONFIG] Unknown error while trying to load remote configuration: ${e.message}")
        }
        return configData
    }


}
