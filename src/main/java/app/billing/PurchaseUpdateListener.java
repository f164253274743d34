/*
 * Logs the results of purchase acknowledgements and handles purchase updates from the billing
 * client. Each purchase in an update goes to handlePurchase, the manager's query time is
 * refreshed, and a log text listing every purchase is stored in pendingPurchaseToken.
 */
package app.billing;

import app.dialog.AppLog;

import com.android.billingclient.api.Purchase;

import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

/**
 * @brief Listener to the updates that happen when purchases list was updated or when we're making a purchase
 */
public final class PurchaseUpdateListener implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    public final BillingManager billingManager;

    public PurchaseUpdateListener(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    public void onAcknowledgeResponse(BillingResult result) {
        String tag = AppLog.identify(billingManager, "BsvBilling5");
        String message = "onAcknowledgePurchaseResponse " + BillingManager.describeBillingResult(result);
        // Logged as an error only when the result is not OK.
        AppLog.traceMaybeError(tag, message, !BillingManager.isResultOk(result));
    }


    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        String message = "PurchasesUpdatedListener " + " " + BillingManager.describeBillingResult(result) + " size=" + (purchases == null ? -1 : purchases.size());

        AppLog.traceMaybeError(AppLog.identify(billingManager, "BsvBilling5"), message, !BillingManager.isResultOk(result));

        // A null list still stores the summary text, with size -1, and leaves the query time
        // unchanged.
        if (null != purchases) {
            billingManager.lastQueryTime = System.currentTimeMillis();
            for (Purchase purchase : purchases) {
                billingManager.handlePurchase(purchase, result);
                message += "\r\n" + BillingManager.describePurchase(purchase);
            }
        }
        // Each update overwrites the previous text.
        billingManager.pendingPurchaseToken = message;
    }

}
