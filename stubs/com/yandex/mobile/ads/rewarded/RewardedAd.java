// Stand-in for Yandex Mobile Ads' RewardedAd (not the real SDK): a loaded rewarded ad. The
// stand-in loader never loads one, so no ad is shown and no reward is ever given.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

public interface RewardedAd {
    void setAdEventListener(RewardedAdEventListener listener);

    void show(Activity activity);
}
