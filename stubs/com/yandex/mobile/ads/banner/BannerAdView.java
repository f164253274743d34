// Stand-in for Yandex Mobile Ads' BannerAdView (not the real SDK): an empty frame. loadAd always
// answers "no fill" through the banner listener on the main thread; it never shows an ad.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.MobileAds;

public class BannerAdView extends FrameLayout {
    private String adUnitId;
    private BannerAdSize adSize;
    private BannerAdEventListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which fetches and shows an ad, this never requests one and posts a no-fill
     * failure; it ignores the ad size.
     */
    public void loadAd(AdRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request == null");
        }
        final String unit = adUnitId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerAdEventListener l = listener;
                if (!destroyed && l != null) {
                    l.onAdFailedToLoad(MobileAds.noFill(unit));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
