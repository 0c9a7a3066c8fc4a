/*
 * Stand-in for the Unity Ads SDK's MetaData (settings such as "gdpr.consent" handed to the SDK on
 * commit). The stand-in serves the same ads whatever is set, so values are accepted and have
 * nothing to change.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {

    public MetaData(Context context) {
    }

    /**
     * Also serves Kotlin's index assignment, metaData[key] = value.
     */
    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
