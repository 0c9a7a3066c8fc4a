/*
 * Adapts an AppLovin banner to MoPub's custom banner event so MoPub mediation can show it.
 * loadBanner picks a size from the screen diagonal, obtains an SDK instance and builds an
 * AppLovinAdView. It then wires listeners that forward clicks, load results and fullscreen
 * expand/collapse events to the MoPub listener. A non-empty zone from the server extras sends the
 * request through reflective zone-based loading; otherwise the ad is requested by size alone. The
 * view is kept in a field so onInvalidate can destroy it, and the load listener reads the zone and
 * adView fields, so both must be set before any request starts.
 */
package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.standard.StandardMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class MoPubAppLovinStandardCustomEvent extends CustomEventBanner
{
    private static final Logger logger = Logger.getLogger("SmartAds", MoPubAppLovinStandardCustomEvent.class.getName());

    /**
     * Mediation parameter read from the server extras; null or empty selects size-based loading
     * instead of zone loading.
     */
    private String zone;
    private AppLovinSdk sdk;
    private AppLovinAdView adView;

    public MoPubAppLovinStandardCustomEvent()
    {
        logger.verbose("instance created");
    }

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        logger.verbose("loadBanner - [serverExtras = %s]", serverExtras);

        // The activity comes from the app-wide manager rather than the context argument and is
        // used only to measure the screen.
        final Activity activity = AdTypeManager.Companion.getInstance().getActivity();
        AppLovinAdSize size = findBetterAdSize(activity);
        if (size != null)
        {
            // The sdk field must be assigned before the request, because loadNextAd reads it
            // rather than taking it as an argument.
            sdk = retrieveSdk(serverExtras, context);
            adView = new AppLovinAdView(sdk, size, context);
            zone = serverExtras.get(NetworkModel.APPLOVIN.getParamTagMediation());

            adView.setAdDisplayListener(new AppLovinAdDisplayListener()
            {
                public void adDisplayed(final AppLovinAd ad)
                {
                    logger.verbose("adDisplayed");
                }

                public void adHidden(final AppLovinAd ad)
                {
                    logger.verbose("adHidden");
                }
            });

            adView.setAdClickListener(new AppLovinAdClickListener()
            {
                public void adClicked(final AppLovinAd ad)
                {
                    logger.verbose("adClicked");
                    // A click is reported to MoPub both as a click and as leaving the application.
                    customEventBannerListener.onBannerClicked();
                    customEventBannerListener.onLeaveApplication();
                }
            });

            // The dynamic proxy implements the event listener interface at runtime and routes each
            // call by method name to the MoPub listener.
            adView.setAdViewEventListener((AppLovinAdViewEventListener) AppLovinAdViewEventListenerProxy.newInstance(customEventBannerListener));

            final AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener()
            {
                @Override
                public void adReceived(final AppLovinAd ad)
                {
                    logger.verbose("adReceived");

                    // Records which mediator, network and zone served this banner before it is
                    // handed over.
                    StandardMediationInfo.INSTANCE.setInfo(NetworkModel.MOPUB, NetworkModel.APPLOVIN, zone);

                    // The ad is rendered into the view before onBannerLoaded, so MoPub receives a
                    // view that already holds content.
                    adView.renderAd(ad);

                    customEventBannerListener.onBannerLoaded(adView);
                }

                @Override
                public void failedToReceiveAd(final int errorCode)
                {
                    logger.verbose("failedToReceivedAd - [errorCode = %d]", errorCode);
                    customEventBannerListener.onBannerFailed(toMoPubErrorCode(errorCode));
                }
            };

            // TextUtils.isEmpty treats a null zone and an empty string alike.
            if (!TextUtils.isEmpty(zone))
            {
                loadNextAd(zone, loadListener, customEventBannerListener);
            }
            else
            {
                sdk.getAdService().loadNextAd(size, loadListener);
            }
        }
        else
        {
            logger.error("Unable to request AppLovin banner");
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private AppLovinAdSize findBetterAdSize(Activity activity)
    {
        AppLovinAdSize adSize;

        // A screen of 8 inches or more gets the leaderboard size: a 10.1-inch tablet gets LEADER,
        // while a 6-inch phone gets BANNER.
        if (ScreenMetrics.screenSizeInInches(activity) >= 8)
        {
            adSize = AppLovinAdSize.LEADER;
        }
        else
        {
            adSize = AppLovinAdSize.BANNER;
        }

        return adSize;
    }

    /**
     * Translates four known AppLovin codes one to one; any other code, including unknown ones,
     * becomes UNSPECIFIED.
     */
    private static MoPubErrorCode toMoPubErrorCode(final int applovinErrorCode)
    {
        if (applovinErrorCode == AppLovinErrorCodes.NO_FILL)
        {
            return MoPubErrorCode.NETWORK_NO_FILL;
        }
        else if (applovinErrorCode == AppLovinErrorCodes.UNSPECIFIED_ERROR)
        {
            return MoPubErrorCode.NETWORK_INVALID_STATE;
        }
        else if (applovinErrorCode == AppLovinErrorCodes.NO_NETWORK)
        {
            return MoPubErrorCode.NO_CONNECTION;
        }
        else if (applovinErrorCode == AppLovinErrorCodes.FETCH_AD_TIMEOUT)
        {
            return MoPubErrorCode.NETWORK_TIMEOUT;
        }
        else
        {
            return MoPubErrorCode.UNSPECIFIED;
        }
    }

    /**
     * Uses the SDK key from the server extras when present, otherwise the default SDK instance.
     */
    static AppLovinSdk retrieveSdk(final Map<String, String> serverExtras, final Context context)
    {
        // A null extras map is tolerated and falls through to the default instance.
        final String sdkKey = serverExtras != null ? serverExtras.get("sdk_key") : null;

        // A keyed instance is created with a fresh default settings object each time.
        return !TextUtils.isEmpty(sdkKey) ? AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context) : AppLovinSdk.getInstance(context);
    }

    /**
     * Any Throwable from the lookup or the call, including an exception thrown inside the target
     * method, is reported to MoPub as a configuration error, and the load listener is then never
     * called.
     */
    private void loadNextAd(final String zoneId, AppLovinAdLoadListener listener, final CustomEventBannerListener customEventBannerListener)
    {
        try
        {
            // Called by reflection because the zone API may be missing from the SDK version in use
            Method methodRef = sdk.getAdService().getClass().getMethod("loadNextAdForZoneId", String.class, AppLovinAdLoadListener.class);
            methodRef.invoke(sdk.getAdService(), zoneId, listener);
        }
        catch (Throwable exception)
        {
            logger.verbose("Unable to load ad for zone: " + zoneId + "...");
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate()
    {
        // adView is null when loadBanner never built a view.
        if (adView != null)
        {
            adView.destroy();
        }
    }

    /**
     * Invocation handler behind the dynamic event-listener proxy; it holds only the MoPub listener
     * it forwards to.
     */
    private static final class AppLovinAdViewEventListenerProxy implements InvocationHandler
    {
        private final CustomEventBannerListener customEventBannerListener;

        private static Object newInstance(CustomEventBannerListener customEventBannerListener)
        {
            // The proxy is defined in the interface's own class loader and implements that single
            // interface.
            return Proxy.newProxyInstance(AppLovinAdViewEventListener.class.getClassLoader(), new Class[]{AppLovinAdViewEventListener.class}, new AppLovinAdViewEventListenerProxy(customEventBannerListener));
        }

        private AppLovinAdViewEventListenerProxy(CustomEventBannerListener customEventBannerListener)
        {
            this.customEventBannerListener = customEventBannerListener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // Dispatch uses the method name only; the arguments are ignored.
            String name = method.getName();

            if ("adOpenedFullscreen".equals(name))
            {
                logger.verbose("adOpenedFullscreen");
                customEventBannerListener.onBannerExpanded();
            }
            else if ("adClosedFullscreen".equals(name))
            {
                logger.verbose("adClosedFullscreen");
                customEventBannerListener.onBannerCollapsed();
            }
            else if ("adLeftApplication".equals(name))
            {
                // Only logged here, because leaving the application is already reported from the
                // click listener.
                logger.verbose("adLeftApplication");
            }
            else if ("adFailedToDisplay".equals(name))
            {
                // Display failures are not forwarded
            }

            // Every handled method is treated as returning nothing, so null is returned for all of
            // them.
            return null;
        }
    }
}
