// Stand-in for Yandex Mobile Ads' RewardedAdLoadListener (not the real SDK): result of a rewarded
// ad request.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdRequestError;

public interface RewardedAdLoadListener {
    void onAdLoaded(RewardedAd rewardedAd);

    void onAdFailedToLoad(AdRequestError error);
}
