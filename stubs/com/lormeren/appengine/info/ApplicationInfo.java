/*
 * Stand-in for the Lormeren appengine library's info.ApplicationInfo: the app identifier is the
 * running app's package name.
 */
package com.lormeren.appengine.info;

import android.app.ActivityThread;

public class ApplicationInfo {

    private static ApplicationInfo instance;

    public static synchronized ApplicationInfo getInstance() {
        if (instance == null) {
            instance = new ApplicationInfo();
        }
        return instance;
    }

    /**
     * Nothing hands this class a Context (ConfigRepository calls getInstance() with none), so the
     * running Application is taken from the framework's ActivityThread (present in android-all and
     * set up by Robolectric).
     */
    public String getAppIdentifier() {
        return ActivityThread.currentApplication().getPackageName();
    }
}
