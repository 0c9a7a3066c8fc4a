// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (the SDK's error codes).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    EXPIRED,
    INTERNAL_ERROR,
    NETWORK_INVALID_STATE,
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    NO_CONNECTION,
    NO_FILL,
    SERVER_ERROR,
    UNSPECIFIED,
    VIDEO_NOT_AVAILABLE,
    VIDEO_PLAYBACK_ERROR
}
