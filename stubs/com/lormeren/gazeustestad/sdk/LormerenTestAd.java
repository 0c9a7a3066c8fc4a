/*
 * Part of the stand-in for the Lormeren test-ad SDK (the LORMEREN_TEST network): the simulation shared
 * by LormerenTestAdStandard and LormerenTestAdInterstitial. It does its work for real from its
 * parameters, on the main looper and SystemClock (times are in seconds, probabilities in percent).
 */
package com.lormeren.gazeustestad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Random;
import java.util.function.Consumer;

abstract class LormerenTestAd<L> {

    /** Error code given to onAdFailedToLoad when the success draw fails. */
    static final int ERROR_NO_FILL = 3;

    final Activity activity;
    final String tag;
    private final long loadDelay;
    private final long expirationTime;
    final int dismissCallbackProbability;
    private final int loadSuccessProbability;
    final boolean loadCallbackShouldBeFired;
    final int presentationSuccessProbability;
    final boolean presentationCallbackShouldBeFired;
    private int skipLoad;
    private final boolean forceCache;
    private L listener;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    boolean loaded;
    private long loadedAt;

    LormerenTestAd(Activity activity, String tag, long loadDelay, long expirationTime, int dismissCallbackProbability,
                   int loadSuccessProbability, boolean loadCallbackShouldBeFired, int presentationSuccessProbability,
                   boolean presentationCallbackShouldBeFired, int skipLoad, boolean forceCache, L listener) {
        this.activity = activity;
        this.tag = tag;
        this.loadDelay = loadDelay;
        this.expirationTime = expirationTime;
        this.dismissCallbackProbability = dismissCallbackProbability;
        this.loadSuccessProbability = loadSuccessProbability;
        this.loadCallbackShouldBeFired = loadCallbackShouldBeFired;
        this.presentationSuccessProbability = presentationSuccessProbability;
        this.presentationCallbackShouldBeFired = presentationCallbackShouldBeFired;
        this.skipLoad = skipLoad;
        this.forceCache = forceCache;
        this.listener = listener;
    }

    /**
     * Answers after loadDelay seconds, or on the next main-looper turn when forceCache (served from
     * cache). skipLoad counts down per instance: the first skipLoad calls of load() on this object
     * never answer. SmartAds makes a new object for each load, so there skipLoad > 0 means a silent ad.
     */
    public void load() {
        if (skipLoad > 0) {
            skipLoad--;
            return;
        }
        handler.postDelayed(() -> {
            if (chance(loadSuccessProbability)) {
                loaded = true;
                loadedAt = SystemClock.elapsedRealtime();
                onLoadSucceeded();
            } else {
                onLoadFailed(ERROR_NO_FILL);
            }
        }, forceCache ? 0 : loadDelay * 1000);
    }

    /** Cancels every pending callback; the ad is no longer loaded. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        boolean wasLoaded = loaded;
        loaded = false;
        onDestroyed(wasLoaded);
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** True once expirationTime seconds have passed since the load succeeded. */
    public boolean isExpired() {
        return loaded && SystemClock.elapsedRealtime() - loadedAt >= expirationTime * 1000;
    }

    abstract void onLoadSucceeded();

    abstract void onLoadFailed(int errorCode);

    void onDestroyed(boolean wasLoaded) {
    }

    /** True with the given probability, in percent. */
    boolean chance(int percent) {
        return random.nextInt(100) < percent;
    }

    /** Calls the listener if one is set (it is cleared with setListener(null)). */
    void fire(Consumer<L> callback) {
        if (listener != null) {
            callback.accept(listener);
        }
    }
}
