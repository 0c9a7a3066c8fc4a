// Stand-in for MoPub's com.mopub.common.BaseLifecycleListener (a LifecycleListener that does nothing).
package com.mopub.common;

import android.app.Activity;

public class BaseLifecycleListener implements LifecycleListener {

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }
}
