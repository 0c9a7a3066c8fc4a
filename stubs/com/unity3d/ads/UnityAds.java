/*
 * Stand-in for the Unity Ads SDK's UnityAds, for building and running SmartAds here: no network.
 * initialize with a non-blank game id initializes at once (there is nothing to fetch; the listener
 * has no call for it); a blank one is reported as INITIALIZE_FAILED on the main looper. Once
 * initialized, every non-blank placement is READY (its ad is cached), a blank one is NO_FILL.
 * show plays a ready placement once, posted on the main looper: WAITING and start, then finish
 * (COMPLETED), after which the placement is cached again: READY and onUnityAdsReady. A show
 * before initialization or of a placement that is not ready is reported as NOT_INITIALIZED or
 * SHOW_ERROR.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INIT_SANITY_CHECK_FAIL,
        INVALID_ARGUMENT,
        AD_BLOCKER_DETECTED,
        FILE_IO_ERROR,
        DEVICE_ID_ERROR,
        INTERNAL_ERROR,
        VIDEO_PLAYER_ERROR,
        SHOW_ERROR
    }

    public enum FinishState {
        COMPLETED, SKIPPED, ERROR
    }

    public enum PlacementState {
        READY, NOT_AVAILABLE, WAITING, NO_FILL
    }

    private static boolean initialized;
    private static IUnityAdsExtendedListener listener;
    /**
     * Placements whose ad is playing; each is cached again when its ad finishes.
     */
    private static final Set<String> showing = new HashSet<>();

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsExtendedListener listener) {
        UnityAds.listener = listener;
        if (gameId != null && !gameId.trim().isEmpty()) {
            initialized = true;
        } else {
            // No placement is concerned, so none is named.
            post(() -> listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, ""));
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    public static PlacementState getPlacementState(String placementId) {
        if (!initialized) {
            return PlacementState.NOT_AVAILABLE;
        }
        if (placementId == null || placementId.trim().isEmpty()) {
            return PlacementState.NO_FILL;
        }
        return showing.contains(placementId) ? PlacementState.WAITING : PlacementState.READY;
    }

    // The listener is read as each step runs, so the one given last hears it.

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            final UnityAdsError error = initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED;
            post(() -> {
                if (listener != null) {
                    listener.onUnityAdsError(error, placementId);
                }
            });
            return;
        }
        showing.add(placementId);
        post(() -> {
            if (listener != null) {
                listener.onUnityAdsPlacementStateChanged(placementId, PlacementState.READY, PlacementState.WAITING);
                listener.onUnityAdsStart(placementId);
            }
        });
        post(() -> {
            if (listener != null) {
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
            showing.remove(placementId);
            if (listener != null) {
                listener.onUnityAdsPlacementStateChanged(placementId, PlacementState.WAITING, PlacementState.READY);
                listener.onUnityAdsReady(placementId);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
