/*
 * Turns the callbacks of one shown rewarded ad into a single result for resultListener through
 * DialogNav.setResult, logging under a tag derived from owner. The rewarded flag ties the
 * callbacks together: onRewarded sets it and reports success, and onAdDismissed checks it so that
 * a close after a reward is only logged. Both ending callbacks first call releaseAd, so the
 * owner's slot is emptied and a new load begins before any failure is reported.
 */
package adevents;

import app.ads.AdController;
import app.dialog.AppLog;
import app.dialog.DialogNav;
import app.dialog.ShareCallback;

import com.yandex.mobile.ads.common.AdRequestError;

/**
 * Events of a shown rewarded ad. Kind 7 is the "watch an ad instead of paying" path of the billing
 * dialogs: the reward is passed to the result listener as a successful result (which grants the
 * reward time), a failure or a close without reward as a failed one. The shown ad is used up, so
 * the controller drops it and loads the next one.
 */
public final class RewardedAdEventListener implements com.yandex.mobile.ads.rewarded.RewardedAdEventListener {
    public final int kind;
    public final AdController owner;
    public final ShareCallback resultListener;
    /** Set once the reward arrived, so closing the ad afterwards is not reported as a failure. */
    public boolean rewarded;

    public RewardedAdEventListener(int kind, AdController owner, ShareCallback resultListener, boolean rewarded) {
        this.kind = kind;
        this.owner = owner;
        this.resultListener = resultListener;
        this.rewarded = rewarded;
    }

    public String getTag() {
        return AppLog.identify(owner, "YandexAds");
    }

    @Override
    public void onAdShown() {
        AppLog.trace(getTag(), "rewarded onAdShown kind=" + kind);
    }

    @Override
    public void onAdFailedToShow(AdRequestError error) {
        // A null error still produces a failure message, with the text "null" in place of the
        // error.
        String text = error == null ? "null" : error.toString();
        releaseAd();
        DialogNav.setResult(false, null, "rewarded onAdFailedToShow " + AppLog.truncate(15000, text), getTag(), resultListener);
    }

    @Override
    public void onAdDismissed() {
        releaseAd();
        if (!rewarded) {
            DialogNav.setResult(false, null, "rewarded onAdDismissed without reward", getTag(), resultListener);
        } else {
            AppLog.trace(getTag(), "rewarded onAdDismissed");
        }
    }

    @Override
    public void onRewarded() {
        // A second reward callback returns here, so resultListener gets at most one success from
        // this listener; an instance built with rewarded already true never reports success and
        // treats a close as normal.
        if (rewarded) {
            return;
        }
        rewarded = true;
        DialogNav.setResult(true, "rewarded", null, getTag(), resultListener);
    }

    /** The shown ad cannot be shown again: drop it and request the next one. */
    public void releaseAd() {
        // Without an owner nothing is cleared or reloaded, but the calling callback still reports
        // its result.
        if (owner == null) {
            return;
        }
        // The slot is cleared before the new load starts, and an exception from loadRewardedAd is
        // only logged, so the calling callback still goes on to report its result.
        owner.rewardedAd = null;
        try {
            owner.loadRewardedAd();
        } catch (Throwable error) {
            AppLog.traceError(getTag(), "loadRewardedAd", error);
        }
    }
}
