/*
 * Stand-in for the AppLovin SDK's AppLovinSdk, for building and running SmartAds here: no network;
 * start-up always completes, answered on the main looper; ads come from its AppLovinAdService.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {

    /**
     * Told once the SDK has started.
     */
    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    private static AppLovinSdk defaultInstance;
    private static final Map<String, AppLovinSdk> instancesByKey = new HashMap<>();

    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {
    }

    /**
     * The instance for the app's own SDK key; the same one on every call.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new AppLovinSdk();
        }
        return defaultInstance;
    }

    /**
     * One instance per SDK key.
     */
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instancesByKey.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            instancesByKey.put(sdkKey, sdk);
        }
        return sdk;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onSdkInitialized);
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
