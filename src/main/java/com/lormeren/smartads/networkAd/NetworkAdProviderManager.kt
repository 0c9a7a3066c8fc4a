/*
 * Starts every ad SDK and tracks which networks have reported finishing. initializeAdNetworks
 * first sets every tracked network to false. It then runs each initializer in turn on the UI
 * thread. Each initializer calls setInitializationAsFinished for its networks, either at once or
 * from the SDK's completion callback. Once no entry is still false, the status map is cleared.
 * Consent changes made after startup go through updateProvidersGDPRConsent.
 */
package com.lormeren.smartads.networkAd

import android.app.Activity
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AudienceNetworkAds
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouter
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.ironsource.mediationsdk.IronSource
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.unity3d.ads.metadata.MetaData
import java.util.EnumMap

object NetworkAdProviderManager {

    private val logger = Logger.getLogger("SmartAds", NetworkAdProviderManager::class.java.simpleName)
    private var providerInitializationListener: (() -> Unit)? = null
    /**
     * Holds one finished flag per network. Only keys added by populateNetworksInitializationStatus
     * are tracked, and the map is emptied once all of them are true.
     */
    private val networksInitializationStatus = EnumMap<NetworkModel, Boolean>(NetworkModel::class.java)

    // region Interface
    fun initializeAdNetworks(activity: Activity, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean,
                             tags: EnumMap<NetworkModel, ArrayList<String>>, onProvidersInitialized: () -> Unit) {
        providerInitializationListener = onProvidersInitialized
        // Must run before any initializer, because setInitializationAsFinished ignores networks
        // that are missing from the map.
        populateNetworksInitializationStatus()

        runOnUIThread {
            initializeMoPub(activity, tags[NetworkModel.MOPUB], needsGDPRConsent, hasGDPRConsent)
            initializeAppLovin(activity, needsGDPRConsent, hasGDPRConsent)
            initializeFAN(activity)
            initializeGoogleAds(activity)
            initializeIronSource(activity, tags[NetworkModel.IRON_SOURCE], needsGDPRConsent, hasGDPRConsent)
            initializeUnityAds(activity, tags[NetworkModel.UNITY_ADS], needsGDPRConsent, hasGDPRConsent)
            // Runs right after the initializer calls return, not when the asynchronous SDK
            // callbacks fire, so some networks may still be initializing at this point.
            onProvidersInitialized()
        }
    }

    /**
     * Sends the new consent only to IronSource, AppLovin and UnityAds. MoPub, Google and Audience
     * Network are not updated here.
     */
    fun updateProvidersGDPRConsent(activity: Activity, hasGDPRConsent: Boolean) {
        logger.debug("Updating 'hasGDPRConsent' to $hasGDPRConsent")

        // IronSource
        IronSource.setConsent(hasGDPRConsent)

        // AppLovin
        AppLovinPrivacySettings.setHasUserConsent(hasGDPRConsent, activity)

        // UnityAds
        val metaData = MetaData(activity)
        metaData["gdpr.consent"] = hasGDPRConsent
        // The value set on the MetaData only takes effect through commit.
        metaData.commit()
    }
    // endregion

    // region NetworksInitialization
    private fun populateNetworksInitializationStatus() {
        // Tracks eight networks. For example, VUNGLE is tracked here but no initializer in this
        // object marks it finished.
        networksInitializationStatus[NetworkModel.APPLOVIN] = false
        networksInitializationStatus[NetworkModel.ADMOB] = false
        networksInitializationStatus[NetworkModel.ADX] = false
        networksInitializationStatus[NetworkModel.MOPUB] = false
        networksInitializationStatus[NetworkModel.AUDIENCE_NETWORK] = false
        networksInitializationStatus[NetworkModel.IRON_SOURCE] = false
        networksInitializationStatus[NetworkModel.UNITY_ADS] = false
        networksInitializationStatus[NetworkModel.VUNGLE] = false
    }

    internal fun setInitializationAsFinished(network: NetworkModel) {
        // Ignores untracked networks, which includes every call made after the map has been
        // cleared.
        if (!networksInitializationStatus.containsKey(network)) return

        // Updates the network initialization status
        networksInitializationStatus[network] = true

        // Clears the status map once every network has been initialized
        callListenerIfInitializationFinished()
    }

    /**
     * Does not call any listener. It only clears the map when no entry is still false. For
     * example, if ADMOB is true but ADX is still false, the map stays as it is.
     */
    private fun callListenerIfInitializationFinished() {
        val unfinishedNetworks = networksInitializationStatus.filter {
            it.value == false
        }
        if (unfinishedNetworks.isEmpty()) {
            networksInitializationStatus.clear()
        }
    }
    // endregion

    // region Initializers
    private fun getParameterFromFirstTag(tags: List<String>?, paramName: String, network: NetworkModel): String? {
        var parameterValue: String? = null

        if (tags != null) {
            try {
                if (tags.isEmpty()) {
                    logger.error("Could not initialize ${network.name}. $paramName is null")
                } else {
                    val tagKeyValue = URLHelper.decodeQueryString(tags.first())
                    parameterValue = tagKeyValue[paramName]
                }
            } catch (e: Exception) {
                logger.error("Could not parse ${network.name} $paramName [tags = $tags]")
            }
        }

        return parameterValue
    }

    internal fun initializeAppLovin(activity: Activity, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("Initializing AppLovin...")

        // AppLovin is marked finished only from the SDK's completion callback.
        AppLovinSdk.initializeSdk(activity) {
            setInitializationAsFinished(NetworkModel.APPLOVIN)
        }

        if (needsGDPRConsent) {
            AppLovinPrivacySettings.setHasUserConsent(hasGDPRConsent, activity)
        }
    }

    internal fun initializeFAN(activity: Activity) {
        val application = activity.application
        AudienceNetworkAds
                .initialize(application)

        AudienceNetworkAds.isInAdsProcess(application)

        // Marked finished right after initialize returns, not from a callback.
        setInitializationAsFinished(NetworkModel.AUDIENCE_NETWORK)
    }

    internal fun initializeGoogleAds(activity: Activity) {
        logger.verbose("Initializing AdMob and Adx...")

        // A single Google completion callback marks both ADMOB and ADX as finished.
        MobileAds.initialize(activity, OnInitializationCompleteListener {
            setInitializationAsFinished(NetworkModel.ADMOB)
            setInitializationAsFinished(NetworkModel.ADX)
        })
    }

    internal fun initializeIronSource(activity: Activity, tags: List<String>?, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("Initializing IronSource...")

        // The router is initialized only when the first tag yields an appKey.
        getParameterFromFirstTag(tags, "appKey", NetworkModel.IRON_SOURCE)?.let {
            IronSourceRouter.initAsInterstitial(activity, it, needsGDPRConsent, hasGDPRConsent)
        }

        // Marked finished whether or not an appKey was found.
        setInitializationAsFinished(NetworkModel.IRON_SOURCE)
    }

    internal fun initializeMoPub(activity: Activity, tags: List<String>?, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("Initializing MoPub...")

        if (tags != null) {
            if (tags.isNotEmpty()) {
                // The first tag is passed whole to SdkConfiguration.Builder, whereas IronSource
                // and UnityAds parse their tag for a parameter.
                val sdkConfiguration = SdkConfiguration.Builder(tags.iterator().next()).build()

                MoPub.initializeSdk(activity, sdkConfiguration) {
                    // Consent is applied inside the init callback, and only when a personal
                    // information manager is available.
                    if (needsGDPRConsent) {
                        val mopubPersonalInfoManager = MoPub.getPersonalInformationManager()
                        if (mopubPersonalInfoManager != null) {
                            if (hasGDPRConsent) {
                                mopubPersonalInfoManager.grantConsent()
                            } else {
                                mopubPersonalInfoManager.revokeConsent()
                            }
                        }
                    }
                    // When tags is non-null, MoPub is marked finished only here, after the SDK
                    // callback.
                    setInitializationAsFinished(NetworkModel.MOPUB)
                }
            }
        } else {
            // With null tags the SDK is not started, and MoPub is marked finished right away.
            setInitializationAsFinished(NetworkModel.MOPUB)
        }
    }

    internal fun initializeUnityAds(activity: Activity, tags: List<String>?, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("Initializing UnityAds...")

        getParameterFromFirstTag(tags, "gameId", NetworkModel.UNITY_ADS)?.let {
            UnityAdsRouter.init(activity, it, needsGDPRConsent, hasGDPRConsent)
        }

        // Marked finished whether or not a gameId was found.
        setInitializationAsFinished(NetworkModel.UNITY_ADS)
    }
    // endregion
}
