/*
 * Receives events from both a rewarded ad loader and a banner view for one AdController. Both
 * interfaces share the failure callback, so mode tells the two sources apart. Rewarded results are
 * written back into the owner's rewardedAd and rewardedLoading fields, while banner events are
 * only logged.
 */
package app.ads;

import app.dialog.AppLog;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;

public final class AdEventListener implements RewardedAdLoadListener, BannerAdEventListener
{
    /**
     * Controller whose rewarded state these callbacks update and whose name tags every log line.
     */
    public final AdController owner;

    // 0 = rewarded ad loader, any other value = banner
    public final int mode;

    public AdEventListener(AdController owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAdClicked()
    {
        AppLog.trace(owner.getAdName(), "onAdClicked");
    }

    @Override
    public void onAdLoaded()
    {
        AppLog.trace(owner.getAdName(), "onAdLoaded " + owner);
    }

    /**
     * A null error is handled in both branches. A rewarded failure clears rewardedLoading but
     * keeps the loader, so loadAd still refuses and any retry has to go through loadRewardedAd.
     */
    @Override
    public final void onAdFailedToLoad(final AdRequestError adRequestError)
    {
        switch (mode)
        {
            case 0:
            {
                final CharSequence trace = AppLog.truncate(15000, adRequestError == null ? null : adRequestError.getDescription());
                owner.rewardedLoading = false;
                AppLog.traceError(owner.getAdName(), "initRewardedAd Failed " + trace, null);
                break;
            }
            default:
            {
                final CharSequence trace = adRequestError == null ? "null" : "code=" + adRequestError.getCode() + " desc=" + AppLog.truncate(15000, adRequestError.getDescription()) + " Error=" + AppLog.truncate(15000, adRequestError.toString());
                AppLog.trace(owner.getAdName(), "onAdFailedToLoad adRequestError=" + trace + " " + owner);
                break;
            }
        }
    }

    @Override
    public void onImpression(ImpressionData impressionData)
    {
        AppLog.trace(owner.getAdName(), "onImpression " + owner);
    }

    @Override
    public void onLeftApplication()
    {
        AppLog.trace(owner.getAdName(), "onLeftApplication " + owner);
    }

    @Override
    public void onReturnedToApplication()
    {
        AppLog.trace(owner.getAdName(), "onReturnedToApplication " + owner);
    }

    /**
     * Storing the ad lets isRewardedReady turn true; a null ad is stored as it is and keeps it
     * false.
     */
    @Override
    public void onAdLoaded(RewardedAd rewardedAd)
    {
        owner.rewardedAd = rewardedAd;
        owner.rewardedLoading = false;
        AppLog.trace(owner.getAdName(), "initRewardedAd OK rewardedAd=" + (rewardedAd == null ? "null" : "not null"));
    }
}
