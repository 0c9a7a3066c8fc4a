package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the Google Mobile Ads SDK's PublisherAdView, for building and running SmartAds
 * here: it behaves as the AdView stand-in (no network; a load is answered on the main looper,
 * filled for a non-blank ad unit id and failed with AdRequest.ERROR_CODE_INVALID_REQUEST
 * otherwise), taking a PublisherAdRequest.
 */
public class PublisherAdView extends AdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * Accepted for the callers' sake; the stand-in serves no content, so no size is kept.
     */
    public void setAdSizes(AdSize... adSizes) {
    }

    public void loadAd(PublisherAdRequest adRequest) {
        super.loadAd(null);
    }
}
