/*
 * Resolves the ad configuration through a fallback chain and delivers it as an AdModel. When
 * forceDeviceAdConfig is set, only the bundled local file is read. Otherwise the remote source is
 * tried first and a successful download is saved to the SharedPreferences cache. A remote failure
 * falls back to that cache, and a cache failure falls back to the local file. Every success path
 * goes through mapToAdModelAndRunCallback before the caller's callback runs.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.entity.AdModel
import com.lormeren.smartads.entity.AdModelMapper
import com.lormeren.smartads.helper.SmartAdsInformationHelper

/**
 * This class will be responsible for calling all of
 * the avaliable data sources, running it in a queue-like chain
 * strategy to try to find the valid configuration to be used
 * by the application.
 */
internal class ConfigRepository(val forceDeviceAdConfig: Boolean, val context: Context) {

    /**
     * Method that will start the routine to discover which configuration
     * will be loaded using a chained data sources strategy
     */
    fun retrieveAdDataConfiguration(onConfigurationRetrieved: (AdModel) -> Unit) {
        // Identifier, country and app version are gathered before branching, even though only the
        // remote source uses them.
        val applicationInfo = ApplicationInfo.getInstance()
        val applicationName = applicationInfo.appIdentifier
        val countryCode = SmartAdsInformationHelper.getCountry()
        val appVersion = SmartAdsInformationHelper.getAppVersion(context)
        if (forceDeviceAdConfig) {
            loadFromLocal(LocalConfigDataSource(context), onConfigurationRetrieved)
        } else {
            loadFromRemote(RemoteConfigDataSource(context, applicationName, countryCode, appVersion), onConfigurationRetrieved)
        }
    }

    private fun loadFromRemote(remoteConfigDataSource: RemoteConfigDataSource, onConfigurationRetrieved: (AdModel) -> Unit) {
        val cacheDataSource = SharedPreferencesConfigDataSource(context)
        // Caching happens before mapping, so a later remote failure can still fall back to this
        // last downloaded configuration.
        remoteConfigDataSource.loadConfiguration({ configData: ConfigData ->
            cacheDataSource.saveConfigData(configData)
            mapToAdModelAndRunCallback(configData, onConfigurationRetrieved)
        }, { loadFromCache(cacheDataSource, onConfigurationRetrieved) })
    }

    /**
     * End of the chain: if the local file fails, the failure lambda is empty and
     * onConfigurationRetrieved is never called.
     */
    private fun loadFromLocal(localConfigDataSource: LocalConfigDataSource, onConfigurationRetrieved: (AdModel) -> Unit) {
        localConfigDataSource.loadConfiguration({ configData: ConfigData ->
            mapToAdModelAndRunCallback(configData, onConfigurationRetrieved)
        }, { })
    }

    private fun loadFromCache(cacheConfigDataSource: SharedPreferencesConfigDataSource, onConfigurationRetrieved: (AdModel) -> Unit) {
        val localConfigDataSource = LocalConfigDataSource(context)
        cacheConfigDataSource.loadConfiguration({ configData: ConfigData ->
            mapToAdModelAndRunCallback(configData, onConfigurationRetrieved)
        }, { loadFromLocal(localConfigDataSource, onConfigurationRetrieved) })
    }

    /**
     * Converts the raw ConfigData with AdModelMapper, prints the resulting model, then hands it to
     * the caller.
     */
    private fun mapToAdModelAndRunCallback(configData: ConfigData, callbackFn: (AdModel) -> Unit) {
        val adDataConfigModel = AdModelMapper.fromConfigDataToAdModel(configData)
        adDataConfigModel.print()
        callbackFn(adDataConfigModel)
    }
}
