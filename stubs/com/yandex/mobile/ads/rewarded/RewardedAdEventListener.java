// Stand-in for Yandex Mobile Ads' RewardedAdEventListener (not the real SDK): events of a shown
// rewarded ad. The stand-in never shows one, so these are never called by it.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdRequestError;

public interface RewardedAdEventListener {
    void onAdShown();

    void onAdFailedToShow(AdRequestError error);

    void onAdDismissed();

    void onRewarded();
}
