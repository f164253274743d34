/*
 * Handles menu choices and share results for the billing dialog captured at construction. onResult
 * maps a choice index to a reload, a technical report, a rewarded ad or a purchase path, and
 * always ends by refreshing that dialog. onShareResult shows a toast when the share fails and
 * otherwise opens an error dialog with any non-empty text.
 */
package billing;

import adevents.RewardedAdEventListener;
import app.ads.AdController;
import app.airquality.AirActivityListener;
import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;
import app.dialog.ErrorDialog;
import app.dialog.OnResultListener;
import app.dialog.ShareCallback;

import android.text.TextUtils;
import android.widget.Toast;

import com.galrarel.airquality.AirApplication;
import com.yandex.mobile.ads.rewarded.RewardedAd;

public final class BillingDialogListener implements OnResultListener, ShareCallback {

    public final BillingDialog dialog;

    public BillingDialogListener(BillingDialog billingDialog) {
        this.dialog = billingDialog;
    }

    @Override
    public void onResult(int choice) {
        BillingDialog billingDialog = BillingDialog.instance;
        BillingDialog billingDialog2 = this.dialog;
        if (choice == 0) {
            PurchaseLoader.getInstance().reload(billingDialog2.getContext(), false);
        } else if (choice == 1) {
            AppLog.sendTechnicalReport(BsvActivity.current, "From billing", null);
        } else if (choice != 2 || !billingDialog2.adsAvailable || billingDialog2.adsHolder == null) {
            // The purchase path starts at 3 when the ad entry exists and at 2 without it; for
            // example, adsAvailable false with choice 2 sets rewardPending.
            if (choice >= (billingDialog2.adsAvailable ? 3 : 2)) {
                billingDialog2.rewardPending = true;
                PurchaseLoader.getInstance();
            }
        } else {
            AdController ads = billingDialog2.adsHolder;
            // Set before the ad shows, so the next refresh that finds a purchase closes the
            // dialog.
            billingDialog2.rewardPending = true;
            BsvActivity currentActivity = BsvActivity.current;
            AirActivityListener rewardListener = new AirActivityListener(currentActivity);
            RewardedAd rewardedAd = ads.rewardedAd;
            // The ad shows only when there is both a loaded ad and a current activity; otherwise
            // the failure goes to the listener through DialogNav.setResult.
            if (rewardedAd != null && currentActivity != null) {
                try {
                    rewardedAd.setAdEventListener(new RewardedAdEventListener(7, ads, rewardListener, false));
                    ads.rewardedAd.show(currentActivity);
                    AppLog.trace(AppLog.identify(ads, "YandexAds"), "runRewardedAds ");
                } catch (Throwable error) {
                    AppLog.traceError(AppLog.identify(ads, "YandexAds"), "runRewardedAds ", error);
                }
            } else {
                DialogNav.setResult(false, null, "runRewardedAds failed: mRewardedAd == null ", AppLog.identify(ads, "YandexAds"), rewardListener);
            }
        }
        billingDialog2.refresh();
    }

    @Override
    public void onShareResult(String title, String text, boolean hasError) {
        BillingDialog billingDialog = BillingDialog.instance;
        BillingDialog billingDialog2 = this.dialog;
        if (hasError) {
            Toast.makeText(billingDialog2.getContext(), AirApplication.loadString(2131886178), 1).show();
            // A failed share also sets rewardPending, so a later refresh that finds a purchase
            // dismisses the dialog.
            billingDialog2.rewardPending = true;
        } else if (!TextUtils.isEmpty(text)) {
            ErrorDialog.create(BsvActivity.current, text);
        }
    }
}
