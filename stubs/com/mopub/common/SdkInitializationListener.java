// Stand-in for the MoPub SDK's start-up completion listener (no network).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
