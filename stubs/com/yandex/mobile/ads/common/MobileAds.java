// Stand-in for Yandex Mobile Ads' MobileAds (not the real SDK): keeps the user's consent value and
// reports initialisation as completed on the main thread. It never personalises or serves ads.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private static volatile boolean userConsent = false;

    private MobileAds() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    /**
     * The SDK sets itself up first; this stub only posts the completion callback.
     */
    public static void initialize(Context context, final InitializationListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationCompleted();
                }
            }
        });
    }

    public static AdRequestError noFill(String adUnitId) {
        return new AdRequestError(AdRequestError.NO_FILL, "No ad available for " + adUnitId + " (stand-in SDK serves no ads)");
    }
}
