// Stand-in for Yandex Mobile Ads' BannerAdSize (not the real SDK): a sticky banner as wide as the
// given width, its height picked from the width (50 dp below 468 dp, 60 dp below 728 dp, else 90 dp).
package com.yandex.mobile.ads.banner;

import android.content.Context;

public final class BannerAdSize {
    private final int widthDp;
    private final int heightDp;

    private BannerAdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static BannerAdSize stickySize(Context context, int widthDp) {
        if (widthDp <= 0) {
            throw new IllegalArgumentException("width must be positive: " + widthDp);
        }
        int heightDp = widthDp < 468 ? 50 : (widthDp < 728 ? 60 : 90);
        return new BannerAdSize(widthDp, heightDp);
    }

    public int getHeightInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(heightDp * density);
    }

    @Override
    public String toString() {
        return widthDp + "x" + heightDp + "dp";
    }
}
