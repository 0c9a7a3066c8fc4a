// Stand-in for MoPub's com.mopub.common.LifecycleListener (activity lifecycle hooks of a custom event).
package com.mopub.common;

import android.app.Activity;

public interface LifecycleListener {
    void onCreate(Activity activity);

    void onResume(Activity activity);
}
