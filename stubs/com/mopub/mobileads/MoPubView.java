// Stand-in for MoPub's com.mopub.mobileads.MoPubView (banner view; ad service without network):
// a load is answered on the main looper, a non-blank ad unit id fills and a blank one fails with NO_FILL.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    // Size of the stand-in banner once filled (the standard 320x50 banner).
    private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 50;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerAdListener bannerAdListener;
    private int adWidth;
    private int adHeight;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void loadAd() {
        final boolean fills = adUnitId != null && !adUnitId.trim().isEmpty();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A destroyed view answers nothing; the listener is read when the answer arrives.
                if (destroyed) {
                    return;
                }
                if (fills) {
                    adWidth = BANNER_WIDTH;
                    adHeight = BANNER_HEIGHT;
                    if (bannerAdListener != null) {
                        bannerAdListener.onBannerLoaded(MoPubView.this);
                    }
                } else if (bannerAdListener != null) {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
